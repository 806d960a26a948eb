package lib.page.core.ad.banner;

import android.view.View;
import android.view.ViewGroup;

import lib.page.core.BaseActivity2;
import lib.page.core.ad.BannerManager;
import lib.page.core.util.AdMobInit;
import lib.page.core.util.CLog;

/**
 * A banner of a screen: withActivity(activity).attach(layout) loads it into the layout. Its unit
 * ids come from the settings (BannerManager); a banner that fails to load leaves the layout.
 */
public abstract class AbstractBanner {
    /** Tells whether the banner's SDK is initialised for a unit. */
    public interface InitChecker {
        boolean isInitialized(String unit);
    }

    protected View mAdView;
    protected BaseActivity2 mActivity;
    protected boolean mInitialized;
    protected final String mUnit;
    protected final InitChecker mInitChecker = unit -> AdMobInit.INSTANCE.isInitialized();

    protected AbstractBanner(String unit, Object model) {
        mUnit = unit;
    }

    public AbstractBanner withActivity(BaseActivity2 activity) {
        mActivity = activity;
        return this;
    }

    public View attach(ViewGroup layout) {
        CLog.INSTANCE.d(getBannerType() + " attach");
        return mAdView;
    }

    public abstract String getBannerType();

    public View getAdView() {
        return mAdView;
    }

    /** The unit id the settings give for key, or null. */
    public String getUnitId(String key) {
        return key == null ? null : BannerManager.INSTANCE.getUnitId(mActivity, key);
    }

    public String getUnitIdOrDefault(String key, String defaultUnit) {
        String unit = getUnitId(key);
        return unit == null || unit.isEmpty() ? defaultUnit : unit;
    }

    protected void addToLayout(ViewGroup layout, View adView) {
        if (layout != null && adView.getParent() == null) layout.addView(adView);
    }

    protected void attachTo(ViewGroup layout, View adView) {
        addToLayout(layout, adView);
    }

    protected void notifyLoaded() {
        CLog.INSTANCE.d(getBannerType() + " loaded");
    }

    /** Logs the failure and takes the banner's view out of its layout. */
    protected void notifyFailed(String message) {
        CLog.INSTANCE.e(getBannerType() + " failed: " + message);
        if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
    }

    protected void notifyClicked() {
        CLog.INSTANCE.d(getBannerType() + " clicked");
    }

    protected void notifyImpression() {
        CLog.INSTANCE.d(getBannerType() + " impression");
    }

    /** Takes the banner's view out of its layout. */
    public void release() {
        if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
    }

    public void destroy() {
        release();
        mAdView = null;
    }
}
