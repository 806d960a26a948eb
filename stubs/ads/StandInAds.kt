package ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shared by the ad SDK stand-ins (Google Mobile Ads' next-gen SDK, Yandex, Lorrera: ad services,
 * not rebuilt here): the plain labelled box an ad shows, its full-screen form with a close button,
 * and a test's own switch that makes the next load fail.
 */
object StandInAds {
    private var failure: String? = null

    /** Makes the next load of any stand-in ad fail as a network error with this message (for tests). */
    @JvmStatic
    fun failNextLoad(message: String) {
        failure = message
    }

    /** The failure a test asked for, once; null when the load succeeds. */
    @JvmStatic
    fun takeFailure(): String? = failure.also { failure = null }

    @JvmStatic
    fun box(context: Context, label: String) = TextView(context).apply {
        text = label
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.parseColor("#FFE082"))
    }

    /** Shows a full-screen box with a close button; onClosed runs when it is closed. */
    @JvmStatic
    fun showFullScreen(activity: Activity, label: String, onClosed: Runnable) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(box(activity, label), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(Button(activity).apply {
                text = "Close"
                setOnClickListener { dialog.dismiss() }
            })
        })
        dialog.setOnDismissListener { onClosed.run() }
        dialog.show()
    }
}
