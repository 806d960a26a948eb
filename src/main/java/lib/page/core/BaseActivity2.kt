package lib.page.core

import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import lib.core.util.StatusBarUtils
import lib.page.core.user.UserRepository

/**
 * The AppCompat base of the briefing and wordbit screens, with the user's memos, the system bar
 * colours and the screens' ads. The ads are stand-ins until the library's ad wrappers come in: a
 * banner or a native ad is a plain labelled box.
 */
open class BaseActivity2 : AppCompatActivity() {
    val userRepository = UserRepository()

    /** The keys of the full-screen native ads loaded and not shown yet. */
    private val preloadedAds = mutableSetOf<String>()

    /** Colours the status and navigation bars; isLightStatusBar draws their icons light, for a dark colour. */
    fun setSystemBarColors(statusBarColor: Int, isLightStatusBar: Boolean) {
        StatusBarUtils.setColor(this, statusBarColor)
        window.navigationBarColor = statusBarColor
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isLightStatusBar
            isAppearanceLightNavigationBars = !isLightStatusBar
        }
    }

    /**
     * Lays the banner view (bannerId) at the bottom of parent and the content (contentId) above it,
     * and loads a banner into it; with show false the banner is gone and the content fills parent.
     */
    fun updateBannerBottom(parent: ConstraintLayout, bannerId: Int, contentId: Int, show: Boolean) {
        val banner = ViewCompat.requireViewById<ViewGroup>(parent, bannerId)
        banner.visibility = if (show) View.VISIBLE else View.GONE
        ConstraintSet().apply {
            clone(parent)
            connect(bannerId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(contentId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            if (show) connect(contentId, ConstraintSet.BOTTOM, bannerId, ConstraintSet.TOP)
            else connect(contentId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(parent)
        }
        // The banner loads after the layout, as an ad network answers.
        if (show && banner.childCount == 0) banner.post {
            banner.addView(adBox("Ad · banner"), ViewGroup.LayoutParams.MATCH_PARENT, (50 * resources.displayMetrics.density).toInt())
        }
    }

    /** Loads the full-screen native ad of key, for a later showNativeAd(key). */
    fun preloadAd(key: String) {
        preloadedAds += key
    }

    /**
     * Shows the full-screen native ad preloaded for gptKey and calls onClosed when the user closes
     * it; with none loaded there is nothing to show and onClosed is called at once.
     */
    fun showNativeAd(gptKey: String, onClosed: (() -> Unit)? = null) {
        if (!preloadedAds.remove(gptKey)) {
            onClosed?.invoke()
            return
        }
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(adBox("Ad · $gptKey"), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(Button(context).apply {
                setText(R.string.close)
                setOnClickListener { dialog.dismiss() }
            })
        })
        dialog.setOnDismissListener { onClosed?.invoke() }
        dialog.show()
    }

    private fun adBox(label: String) = TextView(this).apply {
        text = label
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.parseColor("#FFE082"))
    }
}
