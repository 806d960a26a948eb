/*
 * A Compose row that embeds a classic Android AdView through AndroidView: the view is built and
 * its ad request sent once, when the factory runs, and the view is destroyed when Compose releases
 * it.
 */
package lib.page.core.briefing.mrec

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import lib.page.core.R
import lib.page.core.ad.AdmobLoadErrorReporter

/**
 * A medium rectangle (300 x 250 dp) AdMob ad row of the briefing list, of the admob_mrec_key unit;
 * a failed load is reported and leaves the row empty.
 */
@Composable
fun MrecAdItem(modifier: Modifier) {
    // fillMaxWidth takes the list's full width and wrapContentWidth then centres the fixed 300 dp
    // slot in it, so in a 360 dp wide list the ad has 30 dp on each side.
    Box(modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) {
        // The factory runs once per view instance, not on each recomposition, so recomposing the
        // row does not send a new ad request.
        AndroidView(modifier = Modifier.size(300.dp, 250.dp), factory = { context ->
            val unit = context.getString(R.string.admob_mrec_key)
            AdView(context).apply {
                // The request's AdSize of 300 by 250 matches the 300 x 250 dp slot that the view
                // is given.
                loadAd(BannerAdRequest.Builder(unit, AdSize(300, 250)).build(), object : AdLoadCallback<BannerAd> {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // The report carries the format "BANNER", the placement "briefing_mrec"
                        // and the unit, which tells this failure apart from other ads' failures.
                        AdmobLoadErrorReporter.reportNetworkError("BANNER", "briefing_mrec", unit, adError)
                    }
                })
            }
        }, onRelease = { it.destroy() })
    }
}
