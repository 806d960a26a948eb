/*
 * Shows a themed dialog from the dialog_google_backup layout. It explains backup conditions and
 * offers to open the backup settings or to cancel. onCreate inflates the layout and binds every
 * view field. onAttachedToWindow then sets the title icon, click handlers and theme colours, which
 * requires onCreate to have run first so the lateinit fields are filled. The settings button calls
 * AppManager.openBackupSetting and then dismisses; cancel only dismisses.
 */
package lib.wordbit.setting.others

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import lib.page.core.util.onThrottleClick
import lib.wordbit.AppManager
import lib.wordbit.BaseDialog
import lib.wordbit.R
import lib.wordbit.ThemeManager

class DialogGoogleBackup : BaseDialog() {
    
    lateinit var bg: LinearLayout
    lateinit var layoutTitle: LinearLayout
    lateinit var iconTitle: ImageView
    lateinit var textTitle: TextView
    lateinit var textDesBackup: TextView
    lateinit var underline: View
    lateinit var titleBackupCondition: TextView
    lateinit var textDesBackupCondition1: TextView
    lateinit var textDesBackupCondition2: TextView
    lateinit var textDesBackupCondition3: TextView
    lateinit var buttonGoBackupSetting: Button
    lateinit var buttonCancel: Button
    
    /**
     * Every lateinit field is assigned here. Touching any of them before this runs throws an
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_google_backup)
        
        bg = findViewById(R.id.bg)
        layoutTitle = findViewById(R.id.layout_title)
        iconTitle = findViewById(R.id.icon_title)
        textTitle = findViewById(R.id.text_title)
        textDesBackup = findViewById(R.id.text_des_backup)
        underline = findViewById(R.id.underline)
        titleBackupCondition = findViewById(R.id.title_backup_condition)
        textDesBackupCondition1 = findViewById(R.id.text_des_backup_condition1)
        textDesBackupCondition2 = findViewById(R.id.text_des_backup_condition2)
        textDesBackupCondition3 = findViewById(R.id.text_des_backup_condition3)
        buttonGoBackupSetting = findViewById(R.id.button_go_backup_setting)
        buttonCancel = findViewById(R.id.button_cancel)
    }
    
    /**
     * Icon, clicks and colours are applied here rather than in onCreate. This runs each time the
     * dialog window is attached, so the theme colours are read again at that point.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyIcon()
        setupClicks()
        applyTheme()
    }
    
    private fun applyTheme() {
        bg.setBackgroundColor(ThemeManager.getDialogBackgroundColor())
        layoutTitle.setBackgroundColor(ThemeManager.getTitleBarColor())
        textDesBackup.setTextColor(ThemeManager.getTextColor())
        underline.setBackgroundColor(ThemeManager.getUnderlineColor())
        titleBackupCondition.setTextColor(ThemeManager.getTextColor())
        ThemeManager.applyButtonTheme(buttonGoBackupSetting)
        ThemeManager.applyButtonTheme(buttonCancel)
    }
    
    private fun applyIcon() {
        iconTitle.setImageResource(R.drawable.setting_backup)
    }
    
    private fun setupClicks() {
        // The settings screen is opened before this dialog is dismissed. Both handlers are
        // registered through onThrottleClick instead of a plain click listener.
        buttonGoBackupSetting.onThrottleClick { v: View ->
            AppManager.openBackupSetting()
            this.dismiss()
        }
        
        buttonCancel.onThrottleClick { v: View ->
            this.dismiss()
        }
    }
}
