package lib.page.core.util

/** The ad settings of the app's placements, as Remote Config gives them on a device. */
object FirebaseOpenAdConfig {
    /** The settings of one placement (name): its ad unit ids by key; a key left out takes the ad's default unit. */
    class KeysetModel(val name: String?, val keySet: Map<String, String?> = emptyMap())
}
