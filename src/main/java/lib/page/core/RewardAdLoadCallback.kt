/*
 * Takes the result of loading one rewarded ad unit and applies it to an activity on the UI thread.
 * On success the ad is stored in the activity's rewardedAd, then the optional listener is told it
 * is ready. On failure the error is logged and passed to AdmobLoadErrorReporter with format
 * REWARDED, and rewardedAd is set to null so an earlier ad is not kept.
 */
package lib.page.core

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd
import lib.page.core.ad.AdmobLoadErrorReporter
import lib.page.core.util.CLog

class RewardAdLoadCallback(
    private val adUnitId: String,
    private val activity: BaseActivity2,
    private val listener: BaseActivity2.RewardReadyListener?,
) : AdLoadCallback<RewardedAd> {

    override fun onAdLoaded(ad: RewardedAd) {
        // It's recommended to perform UI operations on the main thread.
        activity.runOnUiThread {
            setRewardedAd(activity, ad, listener)
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        CLog.e("JDOE_ADMOB", "adUnitId: $adUnitId, code: ${adError.code}, message: ${adError.message}")
        // Placement is null here, so the reporter writes it as an empty placement.
        AdmobLoadErrorReporter.reportNetworkError(
            format = "REWARDED",
            placement = null,
            adUnitId = adUnitId,
            error = adError,
        )

        // It's recommended to perform UI operations on the main thread.
        activity.runOnUiThread {
            clearRewardedAd(adError, activity)
        }
    }

    companion object {
        private fun setRewardedAd(
            activity: BaseActivity2,
            ad: RewardedAd,
            listener: BaseActivity2.RewardReadyListener?,
        ) {
            CLog.d("JDOE_R_AD", "Ad was loaded.")
            // The ad is stored before the listener fires, so onRewardReady can already read
            // activity.rewardedAd.
            activity.rewardedAd = ad
            listener?.onRewardReady()
        }

        private fun clearRewardedAd(
            error: LoadAdError?,
            activity: BaseActivity2,
        ) {
            CLog.d("JDOE_R_AD", error?.toString())
            activity.rewardedAd = null
        }
    }
}
