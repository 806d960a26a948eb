package unnamed

/**
 * Stand-in for the licence manager of the other version of the app, whose licence can't be had
 * here: the user's agreement to the lock-screen use is never given, so the check always refuses.
 */
object LicenseManager {
    fun isAgreed() = false
}
