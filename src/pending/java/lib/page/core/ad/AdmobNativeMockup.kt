package lib.page.core.ad

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Locale
import lib.page.core.R
import lib.page.core.util.CLog
import org.json.JSONObject

/**
 * AdMob native 광고 mockup v2 전용 헬퍼.
 *
 * - 디바이스 override → Remote Config
 *   (`admob_native_mockup_v2` 우선, 미존재 시 `ad_configure` JSON 의 `admob_native_mockup_v2` 필드로 fallback)
 *   → 매 호출 시 평가.
 * - 활성 layout 파일명 / analytics variant 매핑을 단일 출처로 통합
 *
 * v2 활성 조건: 디바이스 override = "v2", 또는 (override 가 "v1" 이 아님)
 * × Remote Config 가 true/1/on/v2 중 하나.
 *
 * 기본값은 v1. v1 = `view_native_admob`,
 * v2 = `view_native_admob_v2`.
 */
object AdmobNativeMockup {

    private val enabledValues = setOf("true", "1", "on", "v2")

    /**
     * Null until the first applyVariant, so the first call always sets the user property.
     */
    @Volatile
    private var currentVariant: String? = null

    /** v2 활성 여부. 호출 시점 기준으로 평가 (caching 안 함). */
    fun isV2Enabled(): Boolean {
        // The device override beats Remote Config. Any other override value, including empty,
        // defers to Remote Config.
        return when (DebugAdConfig.nativeV2Override) {
            "v2" -> true
            "v1" -> false
            else -> isV2FromRemoteConfig()
        }
    }

    /** Remote Config 의 v2 플래그만 평가 (디바이스 override 무시).
     * 1) `admob_native_mockup_v2` (String) 우선
     * 2) 미존재 시 `ad_configure` JSON 의 `admob_native_mockup_v2` (Boolean) fallback */
    fun isV2FromRemoteConfig(): Boolean {
        return try {
            val remote = FirebaseRemoteConfig.getInstance()
            // Trimmed and lowercased, so " TRUE " enables v2. Any non-empty value outside
            // enabledValues returns false here, without reaching the ad_configure fallback.
            remote.getString("admob_native_mockup_v2").trim().lowercase(Locale.ROOT).let { s ->
                if (s.isNotEmpty()) return s in enabledValues
            }
            // fallback: ad_configure JSON 안의 boolean 필드
            remote.getString("ad_configure").takeIf { it.isNotEmpty() }
                ?.let { JSONObject(it).optBoolean("admob_native_mockup_v2", false) }
                ?: false
        } catch (_: Throwable) { false }
    }

    /** inflate 할 layout 리소스 ID. */
    fun getLayoutRes(isV2: Boolean): Int =
        if (isV2) R.layout.view_native_admob_v2 else R.layout.view_native_admob

    /** analytics 표준 식별자 ("v1" / "v2"). */
    fun getVariantName(isV2: Boolean): String = if (isV2) "v2" else "v1"

    /** variant 변경 시에만 user property 갱신 (중복 setUserProperty 방지). */
    fun applyVariant(context: Context, isV2: Boolean) {
        val variant = getVariantName(isV2)
        // Skips repeat calls with the same variant, so the user property is set only when it
        // changes.
        if (variant == currentVariant) return
        currentVariant = variant
        runCatching {
            FirebaseAnalytics.getInstance(context.applicationContext)
                .setUserProperty("admob_native_mockup", variant)
        }.onFailure { CLog.e("AdmobNativeMockup", "setUserProperty failed: ${it.message}") }
        // The log shows "-" when no override is set.
        CLog.d("AdmobNativeMockup", "variant=$variant (forced=${DebugAdConfig.nativeV2Override.ifEmpty { "-" }})")
    }

    /**
     * 미디어 콘텐츠 유무에 따라 MediaView 를 표시/숨김.
     *
     * 미디어가 없으면 MediaView 를 GONE 으로 두고, ad_app_icon 을 parent 좌측에 고정한 뒤
     * ad_body / ad_attribution 을 icon 우측에, ad_choices 를 parent 우측 끝에 배치한다.
     */
    fun applyIconLayout(adView: NativeAdView, hasMediaContent: Boolean) {
        // Returns without changes if the layout has no ad_media or its parent is not a
        // ConstraintLayout.
        val adMedia = adView.findViewById<View>(R.id.ad_media) ?: return
        val root = adMedia.parent as? ConstraintLayout ?: return
        adMedia.visibility = if (hasMediaContent) View.VISIBLE else View.GONE
        // With media, only visibility changes and the existing constraints stay as they are.
        if (hasMediaContent) return

        // Converts dp to px. For example, 4dp at density 2.625 is 10.5, which scaledPixels
        // truncates to 10px.
        val density = root.resources.displayMetrics.density
        val adIcon = R.id.ad_app_icon
        val adChoices = R.id.ad_choices
        ConstraintSet().apply {
            // Cloning keeps every existing constraint, so only the anchors listed below change.
            clone(root)
            // icon 은 parent 상하 기준 + 좌측 고정 (Start = parent Start).
            connect(adIcon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(adIcon, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(adIcon, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
            // ad_body + ad_attribution Start = ad_icon End + 4dp gap.
            intArrayOf(R.id.ad_body, R.id.ad_attribution).forEach { id ->
                connect(id, ConstraintSet.START, adIcon, ConstraintSet.END, scaledPixels(density, 4))
            }
            // ad_choices Start 해제 + End = parent End 로 고정.
            clear(adChoices, ConstraintSet.START)
            // Start is cleared first, so ad_choices is held by its End anchor alone.
            connect(adChoices, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }.applyTo(root)
    }

    /**
     * MediaView 가 실제 그릴 수 있는 미디어 콘텐츠가 있는지.
     *
     * - `aspectRatio > 0` → true
     * - 비디오 콘텐츠가 아니면 → false
     * - `hasVideoContent=true` 인데 `aspectRatio=0` 이면 `mainImage` 가 있을 때만 true.
     */
    fun hasDrawableMedia(nativeAd: NativeAd): Boolean {
        val mediaContent = nativeAd.mediaContent ?: return false
        // A 16:9 image or video gives about 1.78 and is drawable at once.
        if (mediaContent.aspectRatio > 0f) return true
        // A zero aspect ratio without video means nothing to draw.
        if (!mediaContent.hasVideoContent) return false
        // Video with a zero ratio still counts when a main image is available.
        if (mediaContent.mainImage != null) return true
        // The adapter name is used only for the log. A lookup failure shows as "-".
        val adapter = runCatching {
            nativeAd.responseInfo?.loadedAdSourceResponseInfo?.adapterClassName
        }.getOrNull()
        CLog.d("AdmobNativeMockup", "media undrawable: hasVideoContent=true but aspectRatio=0 & mainImage=null (adapter=${adapter ?: "-"})")
        return false
    }

    /** density + dp 값 → px 정수. */
    private fun scaledPixels(density: Float, dp: Int): Int = (dp * density).toInt()
}
