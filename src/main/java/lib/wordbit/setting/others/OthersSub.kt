/*
 * Drives the "others" section of the settings screen: it fills each row's icon and texts, applies
 * theme colours, and wires the taps to dialogs, edit screens, pincode setup, a full data reset and
 * a Google Drive backup or restore. A Drive tap goes through one of three result launchers into
 * handleDriveSignIn, which checks the account and the Drive file scope. It then calls
 * showBackupSlots, which lists the backup history on the IO dispatcher and opens a slot picker or
 * a restore confirmation. Confirming runs the upload or restore through DriveServiceHelper. The
 * Drive paths share syncJob, which stops a second operation from starting, and loadingDialog,
 * whose dismissal cancels that job. initialize registers the launchers, so it must run while the
 * activity is being created, before it reaches STARTED.
 */
package lib.wordbit.setting.others

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.StyleSpan
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.BaseActivity2
import lib.page.core.BaseApplication2
import lib.core.util.PrefUtil
import lib.page.core.ad.BannerManager
import lib.page.core.ad.DebugAdPickerBottomSheet
import lib.page.core.util.CLog
import lib.page.core.util.onThrottleClick
import lib.wordbit.AppComponent
import lib.wordbit.R
import alib.wordcommon.theme.ThemeManager
import lib.wordbit.aichat.AiExplainActivity
import alib.wordcommon.helper.DailyRecord
import alib.wordcommon.data.KnownWordStore
import alib.wordcommon.data.SettingsHelper
import alib.wordcommon.data.FavoriteStore
import alib.wordcommon.data.WrongAnswerStore
import lib.wordbit.data.user.EditedItems
import lib.wordbit.data.user.SettingDataManager
import lib.wordbit.databinding.ActivitySetting2Binding
import alib.wordcommon.util.PreferenceUtils
import lib.wordbit.popup.DialogLoading
import lib.wordbit.popup.DialogTwoButton
import lib.wordbit.popup.Popup
import lib.wordbit.setting.SettingActivity2
import lib.wordbit.utils.DriveBackupEvents
import lib.wordbit.utils.DriveBackupHistory
import lib.wordbit.utils.DriveServiceHelper

/**
 * Binds the "others" section of the settings screen. binding.root.context is cast to
 * AppCompatActivity throughout, to SettingActivity2 for resetUi and restore, and to BaseActivity2
 * for resetAllData, so the binding must belong to a SettingActivity2.
 */
class OthersSub(val binding: ActivitySetting2Binding) {
    /**
     * Rebuilt on every backup or restore tap, with options asking for the email and the Drive file
     * scope; only its sign-in intent is used.
     */
    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * The coroutine of the current listing, upload or restore. showBackupSlots, showBackupConfirm
     * and both confirm listeners return early while it is active, so those paths never start a
     * second Drive job. It is cleared by exceptionHandler or by the finally blocks, and cancelled
     * when the loading dialog is dismissed.
     */
    var syncJob: Job? = null

    /**
     * Replaced by each showLoading call, so the progress listener and the completion code always
     * act on the most recently shown dialog.
     */
    private var loadingDialog: DialogLoading? = null
    /**
     * The launchers are lateinit and are assigned in registerActivityLaunchers; launching one
     * before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var backupSignLauncher: ActivityResultLauncher<Intent>
    lateinit var syncSignLauncher: ActivityResultLauncher<Intent>
    /**
     * Serves both flows with a single callback, so isBackupMode has to be set before each launch
     * to tell handleDriveSignIn whether to resume a backup or a restore.
     */
    lateinit var drivePermissionLauncher: ActivityResultLauncher<Intent>


    /**
     * Row contents are bound first and the theme is applied last. The launchers are registered
     * here because AndroidX rejects registerForActivityResult once the activity has reached
     * STARTED.
     */
    fun initialize(activity: Activity) {
        bindClickListeners()

        bindFavoriteItem()
        bindWrongAnswersItem()
        bindAiHistoryItem()
        bindOffAppItem()
        bindOffAlarmItem()
        bindDeleteHistoryItem()
        bindPincodeItem()
        bindGoogleBackupItem()
        bindGoogleSyncItem()
        registerActivityLaunchers()

        applyItemThemes()
    }

    private val backupRequestCode = 123
    private val restoreRequestCode = 124

    /**
     * Installed on the IO jobs. An uncaught throwable is logged with its stack trace and the
     * syncJob reference is dropped, so the failed job does not linger as the current operation.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            CLog.e(Log.getStackTraceString(throwable))
            syncJob = null
        }

    /**
     * Passed to uploadBackup and restoreBackup, which may call it from the IO dispatcher. It
     * switches to lifecycleScope, which runs on the main thread, before touching the dialog.
     * isTopMessage picks the top line or the body line of the dialog.
     */
    val uploadStateListener: (String, Boolean) -> Unit = { stateText: String, isTopMessage: Boolean ->

        CLog.w("uploadStateListener : $stateText")
        (binding.root.context as AppCompatActivity).lifecycleScope.launch {
            if (isTopMessage == false) {
                loadingDialog?.setMessage(stateText)
            } else {
                loadingDialog?.setTopMessage(stateText)
            }

        }

    }
    /**
     * Records which flow asked for the extra Drive permission and is read by the
     * drivePermissionLauncher callback. Both Drive click handlers set it before launching.
     */
    private var isBackupMode = true

    /**
     * Themes the header, then each row. Every apply method follows the same pattern: root and
     * title go through ThemeManager, then the summary colour and the divider colour are set.
     */
    private fun applyItemThemes() {
        ThemeManager.setHeaderTheme(binding.headerOthers)

        applyAiHistoryTheme()
        applyFavoriteTheme()
        applyWrongAnswersTheme()
        applyOffAppTheme()
        applyOffAlarmTheme()
        applyDeleteHistoryTheme()
        applyPincodeTheme()
        applyGoogleBackupTheme()
        applyGoogleSyncTheme()
    }

    private fun applyGoogleSyncTheme() {
        ThemeManager.setItemTheme(
            binding.itemGoogleSync.root,
            binding.itemGoogleSync.textItemSettingTitle
        )
        binding.itemGoogleSync.textItemSettingSummary.setTextColor(ThemeManager.getSummaryTextColor())
        binding.itemGoogleSync.underline.setBackgroundColor(ThemeManager.getUnderlineColor())
    }

    private fun applyGoogleBackupTheme() {
        ThemeManager.setItemTheme(
            binding.itemGoogleBackup.root,
            binding.itemGoogleBackup.textItemSettingTitle
        )
        binding.itemGoogleBackup.textItemSettingSummary.setTextColor(ThemeManager.getSummaryTextColor())
        binding.itemGoogleBackup.underline.setBackgroundColor(ThemeManager.getUnderlineColor())
    }

    private fun applyPincodeTheme() {
        // Uses the same condition as bindPincodeItem, which hides this row when pincodes are
        // unsupported, so a hidden row is never themed.
        if (AppComponent.getAppConfig().isPincodeSupported()) {
            ThemeManager.setItemTheme(
                binding.itemPincodeSetting.root,
                binding.itemPincodeSetting.textItemSettingTitle
            )
            binding.itemPincodeSetting.textItemSettingSummary.setTextColor(ThemeManager.getSummaryTextColor())
            // The pincode row is the only one with a visible toggle, so it is the only one whose
            // toggle drawable follows the theme.
            binding.itemPincodeSetting.checkItemSettingToggle.setButtonDrawable(
                ThemeManager.getToggleButtonDrawable()
            )
            binding.itemPincodeSetting.underline.setBackgroundColor(ThemeManager.getUnderlineColor())
        }
    }

    private fun applyDeleteHistoryTheme() {
        ThemeManager.setItemTheme(
            binding.itemDeleteHistory.root,
            binding.itemDeleteHistory.textItemSettingTitle
        )
        binding.itemDeleteHistory.textItemSettingSummary.setTextColor(ThemeManager.getSummaryTextColor())
        binding.itemDeleteHistory.underline.setBackgroundColor(ThemeManager.getUnderlineColor())
    }

    private fun applyOffAlarmTheme() {
        ThemeManager.setItemTheme(
            binding.itemOffForAlarm.root,
            binding.itemOffForAlarm.textItemSettingTitle
        )
        binding.itemOffForAlarm.textItemSettingSummary.setTextColor(ThemeManager.getSummaryTextColor())
        binding.itemOffForAlarm.underline.setBackgroundColor(ThemeManager.getUnderlineColor())
    }

    private fun applyOffAppTheme() {
        ThemeManager.setItemTheme(
            binding.itemOffApp.root,
            binding.itemOffApp.textItemSettingTitle
        )
        binding.itemOffApp.textItemSettingSummary.setTextColor(ThemeManager.getSummaryTextColor())
        binding.itemOffApp.underline.setBackgroundColor(ThemeManager.getUnderlineColor())
    }

    private fun applyWrongAnswersTheme() {
        ThemeManager.setItemTheme(
            binding.itemWrongAnswers.root,
            binding.itemWrongAnswers.textItemSettingTitle
        )
        binding.itemWrongAnswers.textItemSettingSummary.setTextColor(ThemeManager.getSummaryTextColor())
        binding.itemWrongAnswers.underline.setBackgroundColor(ThemeManager.getUnderlineColor())
    }

    private fun applyFavoriteTheme() {
        ThemeManager.setItemTheme(
            binding.itemFavorite.root,
            binding.itemFavorite.textItemSettingTitle
        )
        binding.itemFavorite.textItemSettingSummary.setTextColor(ThemeManager.getSummaryTextColor())
        binding.itemFavorite.underline.setBackgroundColor(ThemeManager.getUnderlineColor())
    }

    private fun applyAiHistoryTheme() {
        ThemeManager.setItemTheme(
            binding.itemAiHistory.root,
            binding.itemAiHistory.textItemSettingTitle
        )
        binding.itemAiHistory.textItemSettingSummary.setTextColor(ThemeManager.getSummaryTextColor())
        binding.itemAiHistory.underline.setBackgroundColor(ThemeManager.getUnderlineColor())
    }

    private fun bindClickListeners() {
        binding.itemOffApp.root.onThrottleClick {
            val dialog = DialogOffApp()
            // Once the dialog reports a change, the summary is rebuilt from the stored expiry, so
            // the row shows the new time at once.
            dialog.setOnChangedListener {
                binding.itemOffApp.textItemSettingSummary.text = getOnScreenExpireSummary()
            }
            dialog.show()
        }

        binding.itemOffForAlarm.root.onThrottleClick {
            val dialog = DialogOffForAlarm()
            dialog.setOnChangedListener {
                val summary = getOffAlarmSummary()
                binding.itemOffForAlarm.textItemSettingSummary.text = summary
                // getOffAlarmSummary returns an empty string when the alarm-off option is
                // disabled, which hides the summary line. TextUtils.isEmpty also treats null as
                // empty.
                binding.itemOffForAlarm.textItemSettingSummary.isVisible = !TextUtils.isEmpty(summary)
            }
            dialog.show()
        }

        binding.itemGoogleBackup.root.onThrottleClick {
            // The "open" event is logged before any sign-in step, so it is counted even if the
            // user later cancels.
            DriveBackupEvents.logDriveEvent("backup", "open")
            CLog.d("gmgml", "Build.BRAND   :   ${Build.BRAND}")
            // Google Sign-In 설정
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.file")) // Google Drive 파일 접근 스코프 요청
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.file")) // Google Drive 파일 접근 스코프 요청
                .build()

            // There are three branches. If SettingDataManager reports no Google sign-in, the full
            // sign-in runs through backupSignLauncher. If an account exists but lacks the Drive
            // file scope, only that scope is requested through the shared permission launcher.
            // Otherwise the backup flow starts directly.
            mGoogleSignInClient = GoogleSignIn.getClient(binding.root.context, gso)
            if (SettingDataManager.isGoogleSignedIn(binding.root.context.applicationContext) == false) {
                val signInIntent = mGoogleSignInClient.signInIntent // Google Sign-In 시작
                backupSignLauncher.launch(signInIntent)
            } else {
                val account =
                    GoogleSignIn.getLastSignedInAccount(binding.root.context.applicationContext)

                if (!GoogleSignIn.hasPermissions(
                        account,
                        Scope("https://www.googleapis.com/auth/drive.file")
                    )
                ) {
                    // Drive 권한만 추가로 요청
                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Scope("https://www.googleapis.com/auth/drive.file"))
                        .build()
                    val gsc =
                        GoogleSignIn.getClient(binding.root.context as AppCompatActivity, gso)

                    val signInIntent = gsc.signInIntent

                    // Must be set before the launch, because the shared callback reads it when the
                    // result comes back.
                    isBackupMode = true
                    drivePermissionLauncher.launch(signInIntent)
                } else {
                    startBackupFlow()
                }
            }


        }
        // Mirrors the backup handler, but uses syncSignLauncher and sets isBackupMode to false, so
        // every branch ends in the restore flow.
        binding.itemGoogleSync.root.onThrottleClick {
            DriveBackupEvents.logDriveEvent("restore", "open")
            // Google Sign-In 설정
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.file")) // Google Drive 파일 접근 스코프 요청
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.file")) // Google Drive 파일 접근 스코프 요청
                .build()

            mGoogleSignInClient = GoogleSignIn.getClient(binding.root.context, gso)
            if (SettingDataManager.isGoogleSignedIn(binding.root.context.applicationContext) == false) {
                val signInIntent = mGoogleSignInClient.signInIntent // Google Sign-In 시작
                syncSignLauncher.launch(signInIntent)
            } else {
                val account =
                    GoogleSignIn.getLastSignedInAccount(binding.root.context.applicationContext)

                if (!GoogleSignIn.hasPermissions(
                        account,
                        Scope("https://www.googleapis.com/auth/drive.file")
                    )
                ) {
                    // Drive 권한만 추가로 요청
                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Scope("https://www.googleapis.com/auth/drive.file"))
                        .build()
                    val gsc =
                        GoogleSignIn.getClient(binding.root.context as AppCompatActivity, gso)

                    val signInIntent = gsc.signInIntent

                    isBackupMode = false
                    drivePermissionLauncher.launch(signInIntent)
                } else {
                    startRestoreFlow()
                }
            }


        }
        binding.itemDeleteHistory.root.onThrottleClick {
            // The confirm popup is handed a ResetAllDataListener built with this OthersSub.
            Popup.showConfirm(
                R.drawable.setting_delete,
                R.string.setting_reset_progress_dialog_title,
                R.string.setting_reset_all_data_dialog_description,
                ResetAllDataListener(this)
            )
        }

        // The first long press only stores the debug ad picker flag, and later long presses open
        // the picker sheet. Returning false leaves the long click unconsumed.
        binding.itemDeleteHistory.root.setOnLongClickListener {
            val bannerManager = BannerManager
            if (PrefUtil.getBoolean(bannerManager.getDebugAdPickerKey(), false).not()) {
                PrefUtil.putBoolean(bannerManager.getDebugAdPickerKey(), true)
            } else {
                DebugAdPickerBottomSheet.showPicker(binding.root.context)
            }
            return@setOnLongClickListener false
        }

        binding.itemPincodeSetting.root.onThrottleClick {
            // When a pincode is enabled, a tap turns it off at once by clearing the stored code
            // and the flag and unchecking the toggle. When none is set, it goes to the overlay
            // permission check before setup.
            if (isPincodeSet()) {
                SettingDataManager.setPincode("")
                SettingDataManager.setPincodeEnabled(false)
                binding.itemPincodeSetting.checkItemSettingToggle.isChecked = false
            } else {
                requestOverlayPermission()
            }
        }

        binding.itemFavorite.root.onThrottleClick {
            // Both rows open the same edit screen and differ only in the level id they pass.
            openEditLevelScreen(EditedItems.Level.getFavoriteLevel())
        }

        binding.itemWrongAnswers.root.onThrottleClick {
            openEditLevelScreen(level = EditedItems.Level.getWrongAnswersLevel())
        }

    }

    private fun bindPincodeItem() {
        if (AppComponent.getAppConfig().isPincodeSupported()) {
            binding.itemPincodeSetting.imageItemSettingIcon.setImageResource(R.drawable.setting_passcode)
            binding.itemPincodeSetting.textItemSettingTitle.setText(R.string.title_set_pincode)
            binding.itemPincodeSetting.textItemSettingSummary.setText(R.string.des_set_pincode)
            binding.itemPincodeSetting.checkItemSettingToggle.isVisible = true
            // The toggle mirrors the enabled flag from SettingDataManager at bind time.
            binding.itemPincodeSetting.checkItemSettingToggle.isChecked = isPincodeSet()
        } else {
            binding.itemPincodeSetting.root.isVisible = false
        }
    }

    private fun bindDeleteHistoryItem() {
        binding.itemDeleteHistory.imageItemSettingIcon.setImageResource(R.drawable.setting_delete)
        binding.itemDeleteHistory.textItemSettingTitle.setText(R.string.setting_reset_progress_title)
        binding.itemDeleteHistory.textItemSettingSummary.setText(R.string.setting_reset_progress_description)
    }

    fun isPincodeSet(): Boolean {
        // Reads only the enabled flag, not whether a code is stored.
        return SettingDataManager.isPincodeEnabled()
    }

    private fun requestOverlayPermission() {
        // Settings.canDrawOverlays reports whether the app may draw over other apps. Without that
        // permission, AppComponent is asked to request it with request code 10001; otherwise
        // pincode setup starts directly.
        if (!Settings.canDrawOverlays(BaseApplication2.getInstance())) {
            AppComponent.requestOverlayPermission(10001)
        } else {
            AppComponent.startPincodeSetting()
        }
    }

    private fun registerActivityLaunchers() {
        // Each callback passes only the result data on, and the result code is not inspected. A
        // cancelled or failed sign-in shows up as the ApiException that handleDriveSignIn catches.
        backupSignLauncher =
            (binding.root.context as AppCompatActivity).registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                handleDriveSignIn(it.data, true)
            }
        syncSignLauncher =
            (binding.root.context as AppCompatActivity).registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                handleDriveSignIn(it.data, false)
            }
        drivePermissionLauncher =
            (binding.root.context as AppCompatActivity).registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                handleDriveSignIn(it.data, isBackupMode)
            }
    }


    private fun bindGoogleSyncItem() {
        binding.itemGoogleSync.imageItemSettingIcon.setImageResource(R.drawable.ic_backup_download)
        binding.itemGoogleSync.textItemSettingTitle.setText(R.string.title_google_backup_import)
        binding.itemGoogleSync.textItemSettingSummary.isVisible = false

        // The last sync date is shown as stored, and the summary stays hidden when that string is
        // empty.
        if (PreferenceUtils.getLastSyncDate() != "") {
            binding.itemGoogleSync.textItemSettingSummary.text = "" + PreferenceUtils.getLastSyncDate()
            binding.itemGoogleSync.textItemSettingSummary.isVisible = true
        } else {
            binding.itemGoogleSync.textItemSettingSummary.isVisible = false
        }


    }

    private fun bindGoogleBackupItem() {
        binding.itemGoogleBackup.imageItemSettingIcon.setImageResource(R.drawable.setting_backup)
        binding.itemGoogleBackup.textItemSettingTitle.setText(R.string.title_google_backup)

        updateBackupSummary()

    }

    /**
     * Called when the row is bound and again after a successful upload, so the row shows whatever
     * last backup date PreferenceUtils holds at that moment.
     */
    private fun updateBackupSummary() {
        val summary = PreferenceUtils.getLastBackupDate()
        binding.itemGoogleBackup.textItemSettingSummary.apply {
            text = summary
            // An empty date hides the summary rather than leaving a blank line.
            isVisible = summary.isNotEmpty()
        }
    }

    private fun bindFavoriteItem() {
        binding.itemFavorite.imageItemSettingIcon.setImageResource(R.drawable.setting_bookmark)
        binding.itemFavorite.textItemSettingTitle.setText(R.string.setting_favorite_setting_title)
        // Favorite, wrong answers and AI history have no summary, so the line is hidden.
        binding.itemFavorite.textItemSettingSummary.isVisible = false
    }

    private fun bindWrongAnswersItem() {
        binding.itemWrongAnswers.imageItemSettingIcon.setImageResource(R.drawable.setting_wronganswers)
        binding.itemWrongAnswers.textItemSettingTitle.setText(R.string.setting_done_setting_title)
        binding.itemWrongAnswers.textItemSettingSummary.isVisible = false
    }

    private fun bindAiHistoryItem() {
        binding.itemAiHistory.imageItemSettingIcon.setImageResource(R.drawable.setting_ai_icon)
        binding.itemAiHistory.textItemSettingTitle.setText(R.string.str_ai_history_title)
        binding.itemAiHistory.textItemSettingSummary.isVisible = false
        binding.itemAiHistory.root.onThrottleClick {
            // Starts AiExplainActivity from the activity context with no extras.
            val intent = Intent(binding.root.context, AiExplainActivity::class.java)
            binding.root.context.startActivity(intent)
        }
    }

    private fun bindOffAppItem() {
        binding.itemOffApp.imageItemSettingIcon.setImageResource(R.drawable.setting_off_icon)
        binding.itemOffApp.textItemSettingTitle.setText(R.string.setting_onscreen_expire_time_title)
        binding.itemOffApp.textItemSettingSummary.text = getOnScreenExpireSummary()

    }

    private fun bindOffAlarmItem() {
        binding.itemOffForAlarm.imageItemSettingIcon.setImageResource(R.drawable.setting_clock_icon)
        binding.itemOffForAlarm.textItemSettingTitle.setText(R.string.setting_turn_off_alarm_title)

        val summary = getOffAlarmSummary()
        if (!TextUtils.isEmpty(summary)) {
            binding.itemOffForAlarm.textItemSettingSummary.isVisible = true
            binding.itemOffForAlarm.textItemSettingSummary.text = summary
        } else {
            binding.itemOffForAlarm.textItemSettingSummary.isVisible = false
        }
    }


    private fun getOffAlarmSummary(): String? {
        // The stored summary is returned only while alarm-off is enabled; otherwise the result is
        // an empty string. The return type is nullable, and callers test it with
        // TextUtils.isEmpty.
        val summary = SettingDataManager.getAlarmOffSummary()
        return if (!SettingDataManager.isAlarmOffEnabled()) {
            ""
        } else summary
    }


    private fun getOnScreenExpireSummary(): String {
        // Three cases. If settingTime is 0 or less, the first entry of the expire-time array is
        // returned. If it is ahead of now, a relative date-time string is placed into the guide
        // message. If it is already past, an empty string is returned. For example, with now =
        // 1,000,000 and settingTime = 1,600,000 the middle branch runs; with settingTime = 999,999
        // the result is empty.
        val settingTime = SettingDataManager.getOnScreenExpireTime()
        val nowTime = System.currentTimeMillis()
        return if (settingTime > 0L) {
            if (settingTime > nowTime) {
                val timeForDiff =
                    DateUtils.getRelativeDateTimeString(
                        BaseApplication2.getInstance(), settingTime, DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME
                    ).toString()
                binding.root.context.resources.getString(
                    R.string.format_guide_message_for_relative_time,
                    timeForDiff
                )
            } else {
                ""
            }
        } else {
            binding.root.context.resources.getStringArray(R.array.setting_onscreen_expire_time_entries)[0]
        }
    }

    private fun openEditLevelScreen(level: Int) {
        // A level of -1 opens nothing. Otherwise the level goes to the edit activity under the
        // "edit_level" key.
        if (level == -1) return
        val bundle = Bundle().apply {
            putInt("edit_level", level)
        }
        AppComponent.startEditActivity(bundle)
    }

    /**
     * Runs in this order: take the account from the result intent, check the Drive file scope,
     * then log the auth result. Every failure logs its reason and returns before any Drive work.
     * Cancellation shows no toast; a missing scope, a failed sign-in and any other exception each
     * show an error toast.
     */
    private fun handleDriveSignIn(data: Intent?, allowBackup: Boolean) {
        val eventType =
            if (allowBackup) "backup" else "restore"

        try {
            // getResult(ApiException::class.java) throws the ApiException carried by a failed or
            // cancelled sign-in task, which the first catch handles.
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(
                ApiException::class.java
            )
            val granted = GoogleSignIn.hasPermissions(
                account,
                Scope("https://www.googleapis.com/auth/drive.file")
            )
            if (!granted) {
                DriveBackupEvents.logAuthEvent(
                    eventType,
                    "failure",
                    "permission_missing"
                )
                showDriveSignInError(R.string.msg_drive_permission_required)
                return
            }
            DriveBackupEvents.logAuthEvent(
                eventType,
                "success",
                "none"
            )
        } catch (exception: ApiException) {
            val isCancel =
                exception.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED || exception.statusCode == CommonStatusCodes.CANCELED
            DriveBackupEvents.logAuthEvent(
                eventType,
                if (isCancel) "cancelled" else "failure",
                if (isCancel) "cancelled" else "sign_in_failed",
                exception.statusCode
            )
            if (!isCancel) {
                showDriveSignInError(R.string.msg_drive_sign_in_failed)
            }
            return
        } catch (exception: Exception) {
            DriveBackupEvents.logAuthEvent(
                eventType,
                "failure",
                "unexpected_error"
            )
            showDriveSignInError(R.string.msg_drive_sign_in_failed)
            return
        }

        val activity = binding.root.context as AppCompatActivity
        // The result can arrive before the activity is resumed again. Waiting for RESUMED lets the
        // dialog fragments be shown safely. Each pair of branches ends in showBackupSlots with the
        // same flag, because startBackupFlow and startRestoreFlow only delegate to it.
        activity.lifecycleScope.launchWhenResumed {
            if (allowBackup) {
                if (SettingDataManager.isGoogleSignedIn(activity.applicationContext) == false) {
                    startBackupFlow()
                } else {
                    showBackupSlots(true)
                }
            } else {
                if (SettingDataManager.isGoogleSignedIn(activity.applicationContext) == false) {
                    startRestoreFlow()
                } else {
                    showBackupSlots(false)
                }
            }
        }
    }

    private fun showDriveSignInError(message: Int) {
        val activity = binding.root.context as AppCompatActivity
        // Deferred to RESUMED for the same reason as the flow above, so the toast appears once the
        // sign-in screen has closed.
        activity.lifecycleScope.launchWhenResumed {
            Toast.makeText(activity, activity.getString(message), Toast.LENGTH_SHORT).show()
        }
    }


    private fun showBackupSlots(allowBackup: Boolean) {
        // Returns when a Drive job is still active, or when no DriveServiceHelper can be obtained.
        // In the second case no loading dialog is shown and nothing happens.
        if (syncJob?.isActive == true) {
            return
        }
        // resetUi is defined on SettingActivity2, so this path needs that activity.
        val context = binding.root.context as SettingActivity2
        val application = context.applicationContext
        val googleDriveService = SettingDataManager.getDriveServiceHelper(application) ?: return
        // The dismiss listener added by showLoading reads syncJob only when the dialog is
        // dismissed, so it finds the job assigned on the next line.
        showLoading(context.getString(R.string.txt_prepare_data), 1)
        syncJob = context.lifecycleScope.launch(
            Dispatchers.IO + exceptionHandler
        ) {
            var recentBackup: DriveBackupHistory.BackupEntry? = null
            // Starts as an empty history, so the slot picker still gets a maxSlots value if
            // loading fails partway; in that case localFallback sends the UI to resetUi anyway.
            var backupHistory: DriveBackupHistory.BackupHistory = DriveBackupHistory.BackupHistory()
            var localFallback = false
            runCatching {
                googleDriveService.prepareDirectories()
                backupHistory = googleDriveService.loadBackupHistory()
                // The entry offered for restore is the one reported as latestEntry. If it
                // is null, restore just resets the UI.
                recentBackup = backupHistory.latestEntry
            }.onFailure {
                // Any failure while preparing directories or loading history leads to a UI reset
                // instead of a dialog, and the stack trace is logged.
                localFallback = true
                CLog.e(Log.getStackTraceString(it))
            }

            withContext(Dispatchers.Main) {
                // The listing is over: its loading dialog closes, without the dismiss cancelling the job.
                loadingDialog?.setOnDismissListener(null)
                loadingDialog?.dismiss()
                when {
                    localFallback -> {
                        context.resetUi()
                    }

                    else -> {
                        if (allowBackup) {
                            // The picker gets no latest entry, no slot summaries and no forced
                            // overwrite, only maxSlots from the loaded history. The chosen slot
                            // and overwrite flag go on to showBackupConfirm.
                            DialogSelectBackupSlot.newInstance(
                                latestSuccess = null,
                                slotSummaries = emptyArray(),
                                maxSlots = backupHistory.maxSlots,
                                forceOverwrite = null
                            ).apply {
                                onSlotSelected = { slot, overwrite ->
                                    showBackupConfirm(slot, overwrite)
                                }
                            }.show(context.supportFragmentManager, null)
                        } else {
                            val latestBackup = recentBackup
                            if (latestBackup == null) {
                                context.resetUi()
                            } else {
                                showRestoreConfirm(
                                    googleDriveService,
                                    latestBackup,
                                    context.getString(
                                        R.string.txt_remove_last_backup,
                                        latestBackup.createdAtDisplay.ifEmpty { PreferenceUtils.getLastBackupDate() }
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the confirmation for one slot, for example "<backup title> · <slot 2 text>". The body
     * lists seven items and a note on the history limit. The upload starts only when the user
     * confirms.
     */
    private fun showBackupConfirm(slot: Int, overwrite: Boolean) {
        if (syncJob?.isActive == true) {
            return
        }

        val message = binding.root.context.getString(R.string.txt_data_backup) +
                " · " +
                binding.root.context.getString(R.string.txt_backup_slot, slot)
        val detail = binding.root.context.getString(R.string.txt_backup_google) +
                "\n- ${binding.root.context.getString(R.string.txt_backup_google_1)}" +
                "\n- ${binding.root.context.getString(R.string.txt_backup_google_2)}" +
                "\n- ${binding.root.context.getString(R.string.txt_backup_google_3)}" +
                "\n- ${binding.root.context.getString(R.string.txt_backup_google_4)}" +
                "\n- ${binding.root.context.getString(R.string.txt_backup_google_5)}" +
                "\n- ${binding.root.context.getString(R.string.txt_backup_google_6)}" +
                "\n- ${binding.root.context.getString(R.string.txt_backup_google_7)}" +
                "\n\n" + binding.root.context.getString(R.string.msg_backup_history_limit)
        val dialog = DialogTwoButton.newInstance(message, detail)
        // Shown only when a signed-in account with an email exists: the email on one line, then
        // the last backup date.
        GoogleSignIn.getLastSignedInAccount(binding.root.context)?.email?.let {
            SpannableStringBuilder(
                it + "\n" +
                        binding.root.context.getString(R.string.txt_last_backup) +
                        " - " +
                        PreferenceUtils.getLastBackupDate()
            ).apply {
                // The bold span covers characters 0 to the email length, so only the email is
                // bold. With a 17-character email, characters 0 to 16 are bold and the newline and
                // date stay regular. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of
                // the span.
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    it.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }.let { s: SpannableStringBuilder ->
                dialog.addExtraSpan(s)
            }
        }
        dialog.setOnCancelAction {
            DriveBackupEvents.logDriveEvent("backup", "confirm_cancelled", slot, overwrite)
        }
        dialog.addListener {
            // Checked again at confirm time, because another Drive job may have started while the
            // dialog was open.
            if (syncJob?.isActive == true) {
                return@addListener
            }
            // Three steps are announced here; the upload reports its progress through
            // uploadStateListener.
            showLoading(binding.root.context.getString(R.string.txt_organizing_data), 3)
            val uploadService = SettingDataManager.getDriveServiceHelper(binding.root.context.applicationContext)
            if (uploadService != null && binding.root.context is AppCompatActivity) {
                syncJob = (binding.root.context as AppCompatActivity).lifecycleScope.launch(
                    Dispatchers.IO + exceptionHandler
                ) {
                    try {
                        // Runs on the IO dispatcher. A null result counts as a failed upload and
                        // any other result as success; only success logs "create_success" and
                        // refreshes the backup summary.
                        val resultAny = uploadService.uploadBackup(binding.root.context as SettingActivity2, slot, uploadStateListener, null)
                        withContext(Dispatchers.Main) {
                            loadingDialog?.dismiss()
                            if (resultAny != null) {
                                DriveBackupEvents.logDriveEvent("backup", "create_success", slot, overwrite)
                                updateBackupSummary()
                                Toast.makeText(
                                    binding.root.context,
                                    binding.root.context.getString(R.string.msg_upload_completed),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    binding.root.context,
                                    binding.root.context.getString(R.string.msg_upload_failed),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } catch (exception: Exception) {
                        CLog.e(Log.getStackTraceString(exception))
                        withContext(Dispatchers.Main) {
                            // Every exception from the upload is logged and then handed, on the
                            // main thread, to BackupFailureNotifier together with this OthersSub.
                            BackupFailureNotifier(this@OthersSub, exception).run()
                        }
                    } finally {
                        // Runs on every outcome, so a later confirmation is not blocked by this
                        // finished job.
                        syncJob = null
                    }
                }
            }
        }

        // The dialog is shown, and "confirm_shown" logged, only when the context is an
        // AppCompatActivity.
        if (binding.root.context is AppCompatActivity) {
            dialog.show((binding.root.context as AppCompatActivity).supportFragmentManager, null)
            DriveBackupEvents.logDriveEvent("backup", "confirm_shown", slot, overwrite)
        }

    }

    /**
     * Asks whether to restore the given history entry. msg comes from showBackupSlots and names
     * that entry's date. Confirming runs restoreBackup for exactly this entry.
     */
    private fun showRestoreConfirm(
        uploadService: DriveServiceHelper,
        backup: DriveBackupHistory.BackupEntry,
        msg: String
    ) {
        val dialog = DialogTwoButton.newInstance(
            binding.root.context.getString(R.string.txt_sync_data), binding.root.context.getString(
                R.string.txt_sync_google
            ) + "\n- ${binding.root.context.getString(R.string.txt_backup_google_1)}" + "\n- ${
                binding.root.context.getString(R.string.txt_backup_google_2)
            }" + "\n- ${binding.root.context.getString(R.string.txt_backup_google_3)}" + "\n- ${
                binding.root.context.getString(R.string.txt_backup_google_4)
            }" + "\n- ${binding.root.context.getString(R.string.txt_backup_google_5)}" + "\n- ${
                binding.root.context.getString(R.string.txt_backup_google_6)
            }" + "\n- ${binding.root.context.getString(R.string.txt_backup_google_7)}"
        )

        // Same layout as the backup confirmation: the email in bold followed by msg. It is skipped
        // when no signed-in email exists.
        GoogleSignIn.getLastSignedInAccount(binding.root.context)?.email?.let {


            val spanSb = SpannableStringBuilder(
                it + "\n" + msg
            ).apply {

                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    it.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            dialog.addExtraSpan(spanSb)
        }

        dialog.setOnCancelAction {
            DriveBackupEvents.logDriveEvent("restore", "confirm_cancelled", backup.slot)
        }

        dialog.addListener {
            if (syncJob?.isActive == true) {
                return@addListener
            }
            // resetWhenDismiss is true, so dismissing this dialog, whether the user does it or the
            // code below does, also calls resetUi on the activity.
            showLoading(binding.root.context.getString(R.string.txt_prepare_data), 3, true)
            syncJob = (binding.root.context as AppCompatActivity).lifecycleScope.launch(
                Dispatchers.IO + exceptionHandler
            ) {
                try {
                    val result = uploadService.restoreBackup(backup, binding.root.context as SettingActivity2, uploadStateListener, null)
                    // Called whenever restoreBackup returns, whether or not the result is null.
                    PreferenceUtils.onDataRestored()
                    withContext(Dispatchers.Main) {
                        // A null result only adds a failure toast; the dialog is dismissed in both
                        // cases.
                        if (result == null) {
                            Toast.makeText(
                                binding.root.context,
                                binding.root.context.getString(R.string.msg_download_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        loadingDialog?.dismiss()
                    }
                } catch (exception: Exception) {
                    CLog.e(Log.getStackTraceString(exception))
                    withContext(Dispatchers.Main) {
                        BackupFailureNotifier(this@OthersSub, exception).run()
                    }
                } finally {
                    // Clears the job reference on every outcome, as in the upload path.
                    syncJob = null
                }

            }


        }
        (binding.root.context as SettingActivity2).let {
            dialog.show(
                it.supportFragmentManager, null
            )
            // "confirm_shown" is logged with the slot of the entry being offered.
            DriveBackupEvents.logDriveEvent("restore", "confirm_shown", backup.slot)
        }

    }

    fun getLoadingDialog() = loadingDialog

    fun dismissLoading() {
        // Goes through DialogLoading.close rather than dismiss.
        loadingDialog?.close()
    }

    /**
     * Each call replaces loadingDialog. Dismissing the dialog, whether the user does it or code
     * does, cancels whatever syncJob is running. With resetWhenDismiss it also resets the
     * SettingActivity2 UI.
     */
    internal fun showLoading(message: String, stepCount: Int, resetWhenDismiss: Boolean = false) {
        // stepCount is passed straight to the dialog: 0 for the data reset, 1 for loading the
        // history, 3 for upload and restore.
        loadingDialog = DialogLoading(binding.root.context).also { it.setup(message, stepCount) }
        loadingDialog?.show()
        loadingDialog?.setOnDismissListener {
            CLog.e("onDismiss")
            (binding.root.context as AppCompatActivity).lifecycleScope.launch {
                syncJob?.cancel()
            }
            if (resetWhenDismiss) {
                (binding.root.context as SettingActivity2).resetUi()
            }
        }
    }

    /**
     * Runs on the IO dispatcher. It first shows the loading dialog on the main thread with
     * resetWhenDismiss, so the final dismiss resets the UI. It then clears progress, the three
     * item stores, the user data and the daily record, calls prepareRestoredData, and dismisses
     * the dialog on the main thread.
     */
    fun resetAllData() {
        (binding.root.context as BaseActivity2).lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                showLoading(binding.root.context.getString(R.string.txt_delete_all_data), 0, true)
            }

            //DataManager 초기화
            SettingsHelper.resetProgress(binding.root.context)
            // Each store is passed its own allItems, which empties it.
            for (store in listOf(FavoriteStore.getInstance(), WrongAnswerStore.getInstance(), KnownWordStore.getInstance())) store.remove(store.allItems)
            (binding.root.context as BaseActivity2).userRepository.clearUserData()
            DailyRecord.getInstance().reset()

            (binding.root.context as SettingActivity2).prepareRestoredData()
            withContext(Dispatchers.Main) {
                loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Entry point used by the backup tap and by handleDriveSignIn. It only opens the slot listing
     * in backup mode.
     */
    fun startBackupFlow() {
        showBackupSlots(true)
    }

    /**
     * Restore counterpart of startBackupFlow, also reached from the tap handler and from
     * handleDriveSignIn.
     */
    fun startRestoreFlow() {
        showBackupSlots(false)
    }

    companion object {
        /** The summaries, for the select listeners of this package. */
        internal fun getOnScreenExpireSummaryOf(sub: OthersSub) = sub.getOnScreenExpireSummary()
        internal fun getOffAlarmSummaryOf(sub: OthersSub) = sub.getOffAlarmSummary()
    }
}
