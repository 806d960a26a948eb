package lib.page.core

import androidx.appcompat.app.AppCompatActivity
import lib.page.core.user.UserRepository

/** The AppCompat base of the briefing and wordbit screens, with the user's memos. */
open class BaseActivity2 : AppCompatActivity() {
    val userRepository = UserRepository()
}
