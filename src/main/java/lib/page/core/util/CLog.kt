package lib.page.core.util

import android.util.Log

/** The briefing and wordbit libraries' log: android.util.Log under one tag, or the caller's tag. */
object CLog {
    private const val TAG = "CLog"

    fun d(msg: String?) { Log.d(TAG, msg.toString()) }
    fun d(tag: String, msg: String?) { Log.d(tag, msg.toString()) }
    fun i(msg: String?) { Log.i(TAG, msg.toString()) }
    fun v(msg: String?) { Log.v(TAG, msg.toString()) }
    fun w(msg: String?) { Log.w(TAG, msg.toString()) }
    fun w(tag: String, msg: String?) { Log.w(tag, msg.toString()) }
    fun e(msg: String?) { Log.e(TAG, msg.toString()) }
    fun e(tag: String, msg: String?) { Log.e(tag, msg.toString()) }
}
