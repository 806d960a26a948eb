package lib.wordbit.setting.others

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import lib.wordbit.R
import lib.wordbit.utils.DriveBackupHistory

/**
 * Picks the Drive backup slot (1 to the slot count) to save to: one row per slot, with its summary
 * when one is given, and a save button that reports the slot checked.
 */
class DialogSelectBackupSlot : DialogFragment() {
    /** Told the slot chosen and whether its backup is to be overwritten. */
    var onSlotSelected: ((slot: Int, overwrite: Boolean) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val summaries = args.getStringArray(ARG_SUMMARIES) ?: emptyArray()
        val labels = Array(args.getInt(ARG_MAX_SLOTS).coerceAtLeast(1)) {
            summaries.getOrNull(it) ?: getString(R.string.txt_backup_slot, it + 1)
        }
        var checked = 0
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.title_backup_slots)
            .setSingleChoiceItems(labels, checked) { _, which -> checked = which }
            .setPositiveButton(R.string.txt_backup_save_selected) { _, _ ->
                onSlotSelected?.invoke(checked + 1, args.getBoolean(ARG_FORCE_OVERWRITE))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ARG_SUMMARIES = "slot_summaries"
        private const val ARG_MAX_SLOTS = "max_slots"
        private const val ARG_FORCE_OVERWRITE = "force_overwrite"

        /**
         * Without [forceOverwrite] a choice is reported as no overwrite: the upload itself finds a
         * backup already in the slot. [latestSuccess], the newest backup that succeeded, is not
         * shown.
         */
        fun newInstance(
            latestSuccess: DriveBackupHistory.BackupEntry?,
            slotSummaries: Array<String>,
            maxSlots: Int,
            forceOverwrite: Boolean?
        ): DialogSelectBackupSlot = DialogSelectBackupSlot().apply {
            arguments = Bundle().apply {
                putStringArray(ARG_SUMMARIES, slotSummaries)
                putInt(ARG_MAX_SLOTS, maxSlots)
                putBoolean(ARG_FORCE_OVERWRITE, forceOverwrite == true)
            }
        }
    }
}
