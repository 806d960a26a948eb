/*
 * Gives dialog subclasses a shared frame, built through createView. createView removes the
 * platform title, makes the window background transparent, lets the dialog appear over the lock
 * screen and inflates one of two frame layouts chosen by ButtonStyle. The close button, and for
 * BUTTON2 also an OK button, dismiss the dialog unless the matching interceptor field is set and
 * returns false. setIcon and setTitle look up views through getView, so they only work once
 * createView's result has become the fragment's view.
 */
package lib.core.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import lib.core.base.R;
import lib.core.util.DrawableTinter;
import lib.core.util.Logger;

public abstract class BaseDialogFragment extends DialogFragment
{
    public interface OkInterceptor {
        boolean canDismissOnOk(View view);
    }
    public interface CloseInterceptor {
        boolean canDismissOnClose(View view);
    }

    /**
     * Both interceptors are optional: a null field means the button dismisses on every click, and
     * a non-null one can veto by returning false.
     */
    CloseInterceptor closeListener;
    OkInterceptor okListener;

    /**
     * BUTTON1 and BUTTON3 inflate the single-button frame, while BUTTON0 and BUTTON2 inflate the
     * two-button frame. Only BUTTON1 wires dialog_close_button, and only BUTTON2 wires an OK
     * handler.
     */
    public enum ButtonStyle { BUTTON0, BUTTON1, BUTTON2, BUTTON3 };
    protected void setIcon(int resourceId)
    {
        // Tinting is applied to a fresh instance built from the resource's constant state rather
        // than to the drawable that getDrawable returned.
        Drawable myIcon = getResources().getDrawable(resourceId).getConstantState().newDrawable();
        DrawableTinter.tint(getActivity(), R.color.dialog_title, myIcon);

        // getView() must be non-null here, or this line throws a NullPointerException.
        ImageView icon = (ImageView)getView().findViewById(android.R.id.icon);
        icon.setVisibility(View.VISIBLE);
        icon.setImageDrawable(myIcon);
    }

    protected void setTitle(String title)
    {
        TextView t = (TextView)getView().findViewById(android.R.id.title);
        t.setText(title);
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, ButtonStyle style)
    {
        // 기본 타이틀 제거
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets the inflated frame draw its own shape without the
        // default dialog panel behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These flags let the dialog show over the lock screen and dismiss a non-secure keyguard.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Example: BUTTON3 inflates dialog_frame_button1 but is not BUTTON1, so below it looks up
        // dialog_close_button_text. That id therefore has to exist in both frames, or
        // setOnClickListener is called on null.
        View root = inflater.inflate((style == ButtonStyle.BUTTON1 || style == ButtonStyle.BUTTON3) ? R.layout.dialog_frame_button1 : R.layout.dialog_frame_button2, container, false);

        if(style == ButtonStyle.BUTTON1){
            View closeButton = root.findViewById(R.id.dialog_close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("category => setOnClickClose1");
                    // Dismisses when no interceptor is set or when the interceptor approves. The
                    // two debug logs bracket that decision.
                    if(closeListener == null || closeListener.canDismissOnClose(v)) {
                        Logger.debug("category => setOnClickClose2");
                        dismiss();
                    }
                }
            });
        } else {
            View closeButton = root.findViewById(R.id.dialog_close_button_text);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("category => setOnClickClose1");
                    if(closeListener == null || closeListener.canDismissOnClose(v)) {
                        Logger.debug("category => setOnClickClose2");
                        dismiss();
                    }
                }
            });
        }
        if(style == ButtonStyle.BUTTON2) {
            View okButton = root.findViewById(R.id.dialog_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same veto rule as the close button, but checked through okListener.
                    if(okListener == null || okListener.canDismissOnOk(v)) {
                        dismiss();
                    }
                }
            });
        }

        // Example: a 1080x1920 visible frame gives BUTTON1 a minimum of 864x1536. BUTTON3 gets
        // only the 864 width and keeps its natural height.
        if (style== ButtonStyle.BUTTON1) {
            Rect rect= new Rect();
            Window window= getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            root.setMinimumWidth ((int)(rect.width()*0.8f));
            root.setMinimumHeight ((int)(rect.height()*0.8f));
        }

        if (style== ButtonStyle.BUTTON3) {
            Rect rect= new Rect();
            Window window= getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            root.setMinimumWidth ((int)(rect.width()*0.8f));
        }

        return root;
    }

    public void showDialog(FragmentManager fragmentManager)
    {
        // The runtime class name becomes the fragment tag, so each subclass is added under its own
        // tag.
        super.show(fragmentManager, getClass().getName());
    }

    /** The lookup that AndroidAnnotations' {@code HasViews} asks of the generated subclasses. */
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Returns null instead of throwing when the view has not been created yet or has already
        // been destroyed.
        return getView() == null ? null : (T) getView().findViewById(id);
    }
}
