/*
 * Narrows AdMob load failures to HTTP-rejected network errors and sends each new one to
 * Crashlytics once for as long as this object lives, with the app package, app version and ad SDK
 * version added. Package and SDK data are looked up lazily on the first report and become empty
 * strings if the lookup throws.
 */
package lib.page.core.ad

import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.ConcurrentHashMap
import lib.page.core.BaseApplication2
import lib.page.core.util.CLog

/**
 * AdMob 광고 로드 오류를 Firebase Crashlytics로 기록.
 *
 * 네트워크 오류이면서 HTTP 4xx (400/403) 응답으로 거절된 케이스만 기록한다.
 * 동일 (adUnitId + HTTP code + format) 조합은 1회만 기록한다.
 */
object AdmobLoadErrorReporter {

    /**
     * Matches only when the message starts with HttpError(responseCode=400 or 403 followed by a
     * word boundary, so 401 or 4030 are rejected; group 1 captures the code.
     */
    private val httpErrorPattern = Regex("""^HttpError\(responseCode=(40[03])\b""")
    /**
     * Thread-safe set; add returning false marks a key that was already reported.
     */
    private val reportedKeys = ConcurrentHashMap.newKeySet<String>()

    private val packageInfo: Pair<String, String> by lazy {
        runCatching {
            val context: Context = BaseApplication2.getAppContext()
            val packageName = context.packageName
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            @Suppress("DEPRECATION")
            val versionCode = packageInfo.versionCode
            // For versionName "1.2" and versionCode 34 this gives "1.2 (34)"; a null versionName
            // prints as "null".
            packageName to "$versionName ($versionCode)"
        }.getOrDefault("" to "")
    }

    private val sdkVersion: String by lazy {
        runCatching {
            val version = MobileAds.getVersion()
            "${version.majorVersion}.${version.minorVersion}.${version.microVersion}"
        }.getOrDefault("")
    }

    @JvmStatic
    fun reportNetworkError(
        format: String,
        placement: String?,
        adUnitId: String?,
        error: LoadAdError,
    ) {
        if (error.code != LoadAdError.ErrorCode.NETWORK_ERROR) return

        // A null message is matched as an empty string and so is never reported.
        val match = httpErrorPattern.find(error.message ?: "") ?: return
        val httpCode = match.groupValues[1]

        val safeAdUnitId = adUnitId ?: ""
        // Example: unit "u1", code "403", format "REWARDED" gives "u1|403|REWARDED"; a null unit
        // id leaves the first part empty.
        val dedupKey = "$safeAdUnitId|$httpCode|$format"
        if (!reportedKeys.add(dedupKey)) return

        val (packageName, packageVersion) = packageInfo
        // Only the message text is capped at 300 characters; the dedup key keeps the full id.
        val truncatedAdUnitId = safeAdUnitId.take(300)

        val errorMsg = "[HTTP $httpCode] adUnitId: $truncatedAdUnitId, " +
            "package: $packageName, version: $packageVersion, admobSdk: $sdkVersion, " +
            "code: ${error.code}, message: ${error.message} (format=$format, placement=${placement ?: ""})"
        CLog.e("JDOE_ADMOB", "Crashlytics 기록: $errorMsg")

        // A failure while building or recording is swallowed, and the key stays in reportedKeys,
        // so that error is not tried again.
        runCatching {
            val exception = AdmobAdUnitRejectedException(errorMsg)
            // 스택 트레이스에서 앱 패키지(lib.page.core) 프레임만 남기고 리포터 자신의 프레임은 제거
            val filtered = exception.stackTrace.filter {
                it.className.startsWith("lib.page.core") &&
                    !it.className.startsWith(AdmobLoadErrorReporter::class.java.name)
            }
            // If no frame passes the filter, the original trace is kept instead of an empty one.
            if (filtered.isNotEmpty()) {
                exception.stackTrace = filtered.toTypedArray()
            }
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }
}
