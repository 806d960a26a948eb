/*
 * Builds and shows a code-only dialog that lists three backup slots (numbered 1 to 3) and lets the
 * user either pick a slot to save into or tap a filled slot to restore from it. showBackupDialog
 * lays out each row from the matching backup entry and wires its clicks. In save mode the rows
 * share one selected-slot holder and a list of rebind closures. Any row tap updates the holder and
 * reruns every closure through bindSlotView, so only the chosen row shows the filled marker and
 * thick accent border. Buttons and restore rows dismiss the dialog through a reference that is
 * filled only after the dialog is built.
 */
package lib.wordbit.setting.others

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.format.Formatter
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import java.text.DateFormat
import java.util.ArrayList
import java.util.Date

import kotlin.jvm.internal.Ref

import lib.wordbit.R
import lib.wordbit.ThemeManager
import lib.wordbit.utils.DriveBackupHistory

object BackupSlotsDialog {

    /**
     * allowBackup switches between save mode, with selectable rows and a save button, and restore
     * mode, where only filled rows react. onBackup and onRestore receive a 1-based slot number.
     */
    fun showBackupDialog(
        context: Context,
        backups: List<DriveBackupHistory.BackupEntry>,
        allowBackup: Boolean,
        onBackup: (Int) -> Unit,
        onRestore: (Int) -> Unit,
    ) {
        val isDarkTheme = ThemeManager.isDarkTheme()
        val textColor = if (isDarkTheme) Color.WHITE else Color.rgb(28, 36, 48)
        val subTextColor = if (isDarkTheme) Color.rgb(190, 198, 210) else Color.rgb(83, 96, 114)
        val cAcc = if (isDarkTheme) Color.rgb(158, 193, 255) else Color.rgb(37, 88, 178)

        // Truncates rather than rounds: at density 2.625, dp(14) gives 36.75 and returns 36.
        fun dp(value: Int): Int {
            val density = context.resources.displayMetrics.density
            return (value * density).toInt()
        }

        val bodyScroll = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(4), dp(16), dp(4))
        }

        val hint = context.getString(
            if (allowBackup) R.string.msg_backup_slots_hint else R.string.msg_backup_slots_restore_hint
        )

        bodyScroll.addView(createTextView(context, hint, 13f, subTextColor, false))

        // The buttons and row listeners are created before the AlertDialog exists, so they read it
        // through this holder. It is filled just before show(), and clicks can only arrive once
        // the dialog is on screen.
        val dialogRef = Ref.ObjectRef<AlertDialog?>()

        fun createButton(textRes: Int, onClick: () -> Unit): Button {
            return Button(context).apply {
                setText(textRes)
                isAllCaps = false
                textSize = 16f
                gravity = Gravity.CENTER
                setPadding(dp(8), 0, dp(8), 0)
                minHeight = 0
                setMinimumHeight(0)
                stateListAnimator = null
                elevation = 0f
                ThemeManager.applyDialogButtonTheme(this)
                setOnClickListener {
                    // The dialog is dismissed before the caller's callback runs, so a callback
                    // that opens new UI does so after this dialog is gone.
                    dialogRef.element!!.dismiss()
                    onClick()
                }
            }
        }

        // First slot that holds no backup yet, otherwise slot 1
        val startSlot = run block@{
            var firstEmpty: Int? = null
            for (slot in 1..3) {
                if (backups.isEmpty()) {
                    firstEmpty = slot
                    break
                }
                val emptySlot = backups.none { entry -> entry.slot == slot }
                if (emptySlot) {
                    firstEmpty = slot
                    break
                }
            }
            // With entries for slots 1 and 3, the loop stops at 2. With all three slots filled,
            // firstEmpty stays null and selection starts on slot 1.
            firstEmpty ?: 1
        }
        // Shared by every row listener, every rebind closure and the save button, so all of them
        // see the same current choice.
        val selectedSlot = Ref.IntRef()
        selectedSlot.element = startSlot

        // Holds one rebind closure per row, and only in save mode. Running them all repaints every
        // row after the selection changes.
        val arrayList = ArrayList<() -> Unit>()
        val slotCount = 3

        for (index in 0 until slotCount) {
            // Entries are matched by their 1-based slot field. If two entries share a slot, the
            // first wins, and entries whose slot is outside 1 to 3 never show.
            val entry = backups.firstOrNull { it.slot == index + 1 }
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(12), dp(7), dp(12), dp(7))
                val dp14 = dp(14).toFloat()
                val bg = GradientDrawable().apply {
                    cornerRadius = dp14
                    setColor(
                        if (isDarkTheme) Color.rgb(38, 44, 54) else Color.rgb(246, 248, 252)
                    )
                    setStroke(
                        dp(1),
                        if (isDarkTheme) Color.rgb(73, 83, 100) else Color.rgb(220, 226, 237)
                    )
                }
                background = bg
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    topMargin = dp(6)
                }
            }

            val slotIdx = index + 1
            val tvSlot = createTextView(
                context,
                context.getString(R.string.txt_backup_slot, slotIdx),
                13f,
                textColor = cAcc,
                bold = true,
            )
            row.addView(tvSlot)

            if (allowBackup) {
                arrayList += {
                    bindSlotView(tvSlot, selectedSlot, index, context, row, cAcc, isDarkTheme)
                }
                row.isFocusable = true
                row.setOnClickListener {
                    selectedSlot.element = slotIdx
                    arrayList.forEach { it() }
                }
            } else if (entry != null) {
                row.isFocusable = true
                row.setOnClickListener {
                    dialogRef.element!!.dismiss()
                    onRestore(slotIdx)
                }
            }

            if (entry != null) {
                // The timestamp is read as epoch milliseconds. Zero or negative values show the
                // unknown-date text instead.
                val dateStr = if (entry.timestamp > 0L) {
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                        .format(Date(entry.timestamp))
                } else {
                    context.getString(R.string.txt_backup_date_unknown)
                }
                val tvDate = createTextView(context, dateStr, 15f, textColor, true)
                row.addView(tvDate)

                val size = Formatter.formatShortFileSize(context, entry.size)
                // Null, empty or whitespace-only device names fall back to the unknown-device
                // text.
                val device = entry.device.takeUnless { it.isNullOrBlank() } ?: context.getString(R.string.txt_backup_device_unknown)
                val meta = "$size  ·  ${device}"
                val tvMeta = createTextView(context, meta, 13f, subTextColor, false)
                row.addView(tvMeta)
            } else {
                val tvEmpty = createTextView(context, context.getString(R.string.txt_backup_slot_empty), 14f, subTextColor, false)
                row.addView(tvEmpty)
            }

            bodyScroll.addView(row)
        }

        // Paints the initial marker and border for startSlot before any tap. In restore mode the
        // list is empty and nothing happens.
        arrayList.forEach { it() }

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ThemeManager.getDialogBackgroundColor())
        }

        container.addView(createTextView(
            context,
            context.getString(R.string.title_backup_slots),
            17f,
            Color.WHITE,
            true
        ).apply {
            gravity = Gravity.CENTER
            setPadding(dp(16), dp(10), dp(16), dp(10))
            setBackgroundColor(ThemeManager.getTitleBarColor())
        }, LinearLayout.LayoutParams(-1, -2))

        container.addView(ScrollView(context).apply { addView(bodyScroll) },
            LinearLayout.LayoutParams(-1, -2, 1f))

        container.addView(LinearLayout(context).apply {
            baselineAligned = false
            addView(createButton(R.string.cancel, BackupSlotsDialog::doNothing),
                LinearLayout.LayoutParams(0, dp(50), 1f))
            if (allowBackup) {
                addView(View(context).apply {
                    setBackgroundColor(context.getColor(R.color.divider_button_light))
                }, LinearLayout.LayoutParams(maxOf(1, (context.resources.displayMetrics.density * 0.5f).toInt()), dp(50)))
                addView(createButton(R.string.txt_backup_save_selected) {
                    // Reads the holder when tapped, so it passes whichever slot was last selected,
                    // not startSlot.
                    onBackup(selectedSlot.element)
                }, LinearLayout.LayoutParams(0, dp(50), 1f))
            }
        })

        dialogRef.element = AlertDialog.Builder(context).setView(container).create()
        dialogRef.element!!.show()
    }

    private fun bindSlotView(
        slotNumView: TextView,
        selectedSlot: Ref.IntRef,
        slotIndex: Int,
        context: Context,
        row: LinearLayout,
        cAcc: Int,
        isDarkTheme: Boolean,
    ) {
        val slotNum = slotIndex + 1
        // This one comparison decides the marker text, the stroke width, the stroke colour and the
        // selected state together.
        val selected = selectedSlot.element == slotNum
        val marker = if (selected) "●  " else "○  "
        slotNumView.text = marker + context.getString(R.string.txt_backup_slot, slotNum)

        // This relies on the row background being the GradientDrawable set while the row was
        // built. Restroking it changes the border in place without replacing the drawable.
        val bg = row.background as GradientDrawable
        val dp1 = context.dpToPx(1)
        val dp2 = context.dpToPx(2)
        val strokePx = if (selectedSlot.element == slotNum) dp2 else dp1
        val accent = if (selectedSlot.element == slotNum) cAcc
            else if (isDarkTheme) Color.rgb(73, 83, 100)
            else Color.rgb(220, 226, 237)
        // Unselected rows get back the same 1dp neutral stroke used at creation, so deselecting
        // restores the original look.
        bg.setStroke(strokePx, accent)

        row.isSelected = selectedSlot.element == slotNum
    }

    /**
     * Passed as the cancel action, because createButton already dismisses the dialog before
     * running its callback.
     */
    fun doNothing() = Unit

    private fun createTextView(
        context: Context,
        text: String,
        size: Float,
        textColor: Int,
        bold: Boolean = false,
    ): TextView {
        return TextView(context).apply {
            this.text = text
            this.textSize = size
            this.setTextColor(textColor)
            if (bold) {
                setTypeface(typeface, Typeface.BOLD)
            }
            // Adds 1dp above and below each label to space the stacked lines in a row.
            setPadding(0, context.dpToPx(1), 0, context.dpToPx(1))
        }
    }

    private fun Context.dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }
}
