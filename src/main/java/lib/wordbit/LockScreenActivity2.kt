package lib.wordbit

import android.os.Bundle
import android.view.WindowManager
import lib.page.core.BaseActivity2

/** A wordbit screen that shows over the lock screen, like the app's other lock-screen screens. */
open class LockScreenActivity2 : BaseActivity2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
    }
}
