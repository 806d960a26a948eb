package lib.page.core.ad

/** The banners' settings. */
object BannerManager {
    /** The preference that turns on the hidden debug ad picker. */
    fun getDebugAdPickerKey() = "debug_ad_picker_enabled"
}
