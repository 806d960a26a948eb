package lib.wordbit.popup

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import lib.wordbit.R

/**
 * The loading dialog of a long job: a top message naming the step in progress, a progress bar and
 * a message. A job of several steps starts at its first step, and each new top message moves the
 * bar one step on; a job of no steps gets a running bar. Back cancels it; a tap outside does not.
 */
class DialogLoading(context: Context) : Dialog(context) {
    private val topMessage: TextView
    private val message: TextView
    private val progress: ProgressBar
    private var stepCount = 0

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading_steps)
        setCanceledOnTouchOutside(false)
        topMessage = findViewById<TextView>(R.id.text_loading_top)!!
        message = findViewById<TextView>(R.id.text_loading_message)!!
        progress = findViewById<ProgressBar>(R.id.progress_loading)!!
    }

    fun setup(message: String, stepCount: Int) {
        this.stepCount = stepCount
        progress.isIndeterminate = stepCount <= 0
        progress.max = stepCount.coerceAtLeast(1)
        progress.progress = 1
        setMessage(message)
    }

    fun setMessage(message: String) {
        this.message.text = message
    }

    fun setTopMessage(message: String) {
        if (progress.progress < stepCount) {
            progress.progress += 1
        }
        topMessage.text = message
        topMessage.visibility = View.VISIBLE
    }

    /** Dismisses the dialog if it still shows. */
    fun close() {
        if (isShowing) dismiss()
    }
}
