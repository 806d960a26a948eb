package lib.page.core

import androidx.appcompat.app.AppCompatActivity

/** The AppCompat base of the briefing and wordbit screens. */
open class BaseActivity2 : AppCompatActivity()
