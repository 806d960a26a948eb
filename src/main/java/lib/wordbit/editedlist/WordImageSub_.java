package lib.wordbit.editedlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import lib.wordbit.data.Item2;

/** The picture of the item popup's item, over its texts: the item's main image, when it has one, kept small. */
public final class WordImageSub_ {
    private final Context context;

    private WordImageSub_(Context context) {
        this.context = context;
    }

    public static WordImageSub_ getInstance_(Context context, Object rootFragment) {
        return new WordImageSub_(context);
    }

    void show(LinearLayout container, Item2 item) {
        container.removeAllViews();
        boolean hasImage = !TextUtils.isEmpty(item.mainImage);
        container.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (!hasImage) return;
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        // Low enough that the word under it shows in the popup without a scroll.
        image.setMaxHeight(Math.round(120 * context.getResources().getDisplayMetrics().density));
        container.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Glide.with(context).load(item.mainImage).fitCenter().into(image);
    }
}
