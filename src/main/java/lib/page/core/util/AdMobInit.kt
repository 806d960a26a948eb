package lib.page.core.util

import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** Initialises Google Mobile Ads once for the app; the ads wait for it. */
object AdMobInit {
    @Volatile
    var isInitialized = false
        private set

    /** Initialises the SDK if it is not yet; false when it does not finish within 10 s. */
    suspend fun ensureInitialized(context: Context): Boolean {
        if (isInitialized) return true
        return withTimeoutOrNull(10_000) {
            suspendCancellableCoroutine { done ->
                MobileAds.initialize(context.applicationContext) {
                    isInitialized = true
                    if (done.isActive) done.resume(true)
                }
            }
        } ?: false
    }
}
