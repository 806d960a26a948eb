/*
 * Shows a full-size, top-anchored dialog holding a native express ad with a close control.
 * onCreateView applies the app language, sizes the transparent root to the activity's visible
 * frame, keeps the root in contentView and records that an ad is showing. onActivityCreated then
 * themes the close icon and dismisses at once when the ad view has no unit id; otherwise it starts
 * an ad request with muted video. The close control stays disabled until the ad loads, a failed
 * load dismisses the dialog, and a pause of the host also dismisses it.
 */
package net.lannovik.dialog;

import alib.wordcommon.data.SettingsHelper;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

import lib.core.util.LocaleHelper;
import net.lannovik.config.AppSettings;
import net.lannovik.entw.AppState;
import net.lannovik.entw.R;

public class NativeAdDialogFragment extends DialogFragment
{
    /**
     * Set in onCreateView and read in onActivityCreated, which runs afterwards; cleared in
     * onDestroyView.
     */
    private View contentView = null;

    public static NativeAdDialogFragment newInstance()
    {
        NativeAdDialogFragment dialog = new NativeAdDialogFragment();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Applied before inflation so the ad layout's strings use the chosen app language.
        LocaleHelper.apply(getActivity(), AppSettings.getLanguage());

        getDialog().getWindow().setGravity(Gravity.TOP);

        Rect displayFrame= new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayFrame);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View rootView = inflater.inflate(R.layout.activity_ad, container, false);

        rootView.setBackgroundColor(Color.TRANSPARENT);
        // The minimum size equals the visible display frame, so the root covers the whole area
        // left free by the system bars.
        rootView.setMinimumWidth ((int)(displayFrame.width()));
        rootView.setMinimumHeight ((int)(displayFrame.height()));

        contentView = rootView;

        // Marked here as showing; PopupPushActivity sets the same setting back to false.
        SettingsHelper.setAdShowing(getActivity(), true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        adView = (NativeExpressAdView) contentView.findViewById(R.id.adView);
        final RelativeLayout closeButton = (RelativeLayout) contentView.findViewById(R.id.ad_close);
        closeButton.setOnClickListener(v -> dismiss());
        // Disabled so the user cannot dismiss before an ad arrives; onAdLoaded enables it again.
        closeButton.setEnabled(false);

        ImageView closeIcon = (ImageView)contentView.findViewById(R.id.ad_close_exit);

        // Fallback name used when AppState cannot supply a theme; the empty catch keeps this
        // fallback.
        String themeName = "AppTheme.Main.blue";
        try {
            themeName = AppState.getInstance().getThemeName();
        } catch (Exception e) {
        }

        closeIcon.setBackgroundDrawable( getResources().getDrawable(alib.wordcommon.R.drawable.tutorial_close_button));
        // Any of the five black theme names switches to the dark close icon. Every other name
        // keeps the default icon set just above.
        if (themeName.equals("AppTheme.Main.blackgold") || themeName.equals("AppTheme.Main.blackpink")
        || themeName.equals("AppTheme.Main.blackblue") || themeName.equals("AppTheme.Main.blackmint") || themeName.equals("AppTheme.Main.blackgray"))
        {
            closeIcon.setBackgroundDrawable( getResources().getDrawable(alib.wordcommon.R.drawable.tutorial_close_button_bk));
        }

        // Without an ad unit id there is nothing to load, so the dialog closes before any listener
        // or request is set up.
        if (adView.getAdUnitId() == null || adView.getAdUnitId().equals(""))
        {
            dismiss();

            return;
        }


        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        adView.setVideoOptions(videoOptions);
        videoController = adView.getVideoController();
        // The lifecycle callback only logs the end of playback.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                Log.e(TAG, "Video playback is finished.");
                super.onVideoEnd();
            }
        });

        // Set an AdListener for the AdView, so the dialog can react when an ad has finished
        // loading.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (videoController.hasVideoContent()) {
                    Log.e(TAG, "Received an ad that contains a video asset.");
                } else {
                    Log.e(TAG, "Received an ad that does not contain a video asset.");
                }

                // Enabled once the ad loads, whether or not it carries video.
                closeButton.setEnabled(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The state-loss variant is used because this callback can arrive after the host
                // has saved its state.
                dismissAllowingStateLoss();
            }
        });

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }


    NativeExpressAdView adView;
    VideoController videoController;
    private static String TAG = "EXAMPLE";

    @Override
    public void onPause()
    {
        super.onPause();
        // Any pause of the host closes the ad dialog, so it is not shown again when the host
        // returns.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView()
    {
        if (adView != null) {
            // destroy releases the ad view; clearing both fields lets the views be collected while
            // the fragment object lives on.
            adView.destroy();
            adView = null;
        }
        contentView = null;
        super.onDestroyView();
    }

    public void showDialog(FragmentManager fragmentManager)
    {
        // The class name serves as the fragment tag.
        super.show(fragmentManager, getClass().getName());
    }


}
