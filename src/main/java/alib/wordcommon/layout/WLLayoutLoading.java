/*
 * Builds a full-size loading screen. bind inflates a layout that fills this RelativeLayout and
 * keeps its container and image in a public holder. applyTheme, which needs bind to have run, then
 * sets a dark or light background color and loading image.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class WLLayoutLoading extends RelativeLayout {
    private Context context;
    public LoadingHolder views;
    private View rootView;

    public WLLayoutLoading(Context context) {
        this(context, null);
    }

    public WLLayoutLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WLLayoutLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bind(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context.getApplicationContext());
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.layout_loading, null, false);
        // MATCH_PARENT in both directions so the loading cover fills this view; without a parent
        // at inflation, the XML root params would otherwise be lost.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.rootView = rootView;
        this.addView(this.rootView);

        views = new LoadingHolder(this.rootView);
    }

    /**
     * Background color and loading image are set together in each branch, so the image always
     * matches the backdrop for the current theme.
     */
    public void applyTheme() {
        if (ThemeManager.isDarkTheme(context)) {
            views.container.setBackgroundColor(Color.parseColor("#212121"));
            views.loadingImage.setImageResource(R.drawable.loading_bk);
        } else {
            views.container.setBackgroundColor(Color.parseColor("#f5f5f5"));
            views.loadingImage.setImageResource(R.drawable.loading_lit);
        }
    }

    public class LoadingHolder {
        public RelativeLayout container;
        public ImageView loadingImage;

        LoadingHolder(View rootView) {
            container = (RelativeLayout) rootView.findViewById(R.id.container);
            loadingImage = (ImageView) rootView.findViewById(R.id.container_layout_loading_imageview_loading_in_main);
        }
    }
}
