package lib.wordbit.monitoring

import java.util.Calendar

/** Times of day in minutes since midnight, for the lock-time window ("HH:mm-HH:mm"). */
object LockTimeUtil {
    @JvmStatic
    fun nowMinutes(): Long = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60L + it.get(Calendar.MINUTE) }

    /** "HH:mm" in minutes; a time that can't be read is the start (0) or the end (24:00) of the day. */
    @JvmStatic
    fun parseTime(time: String, isStart: Boolean): Long {
        val parts = time.split(":").mapNotNull { it.trim().toLongOrNull() }
        return if (parts.size == 2) parts[0] * 60 + parts[1] else if (isStart) 0L else 24 * 60L
    }
}
