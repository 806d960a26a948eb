package lib.page.core.ad

import android.content.Context
import lib.core.util.PrefUtil
import lib.page.core.ad.banner.AbstractBanner
import lib.page.core.ad.banner.BannerYandex
import lib.page.core.ad.banner.UnlockBannerAdmob
import lib.page.core.util.FirebaseOpenAdConfig

/** The banners' settings. */
object BannerManager {
    /** The preference that turns on the hidden debug ad picker. */
    fun getDebugAdPickerKey() = "debug_ad_picker_enabled"

    /** The ad unit id of a banner setting (key), from the app's string of that name (Remote Config's on a device); null when unset. */
    fun getUnitId(context: Context, key: String): String? {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }

    /** A new bottom banner: AdMob's, or Yandex's when the hidden debug ad picker has chosen it. */
    fun createBanner(): AbstractBanner =
        if (PrefUtil.getString(DebugAdPickerBottomSheet.NETWORK_KEY, "") == "yandex") {
            BannerYandex("yandex_banner_unit_id", FirebaseOpenAdConfig.KeysetModel("yandex"))
        } else {
            UnlockBannerAdmob()
        }
}
