package lib.page.core.util

import androidx.fragment.app.DialogFragment

/** The AndroidX dialog fragment that the briefing and wordbit dialogs build their views on. */
open class BaseCoreDialogFragment : DialogFragment()
