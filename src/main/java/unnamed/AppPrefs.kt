package unnamed

import lib.wordbit.data.user.SettingDataManager

/** The lock-screen preferences as the other version's screen receiver reads them, on this app's settings. */
object AppPrefs {
    /** This app has no lock-time window: the card shows at any time of day. */
    fun isLockTimeEnabled() = false

    fun getLockTimeRange() = ""

    /** The pause of the lock-screen card (the off-app due time). */
    fun getLockExpireTime() = SettingDataManager.getOnScreenExpireTime()

    fun setLockExpireTime(time: Long) = SettingDataManager.setOnScreenExpireTime(time)

    fun isPinLockEnabled() = SettingDataManager.isPincodeEnabled()

    fun getPinCode() = SettingDataManager.getPincode()
}
