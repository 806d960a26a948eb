/*
 * Runs the Drive backup and restore of SettingActivity2_ end to end against a DriveServer that
 * keeps its files in a temporary folder. Each test opens the screen through reopen and taps rows
 * through tap, which also answers a pending sign-in request with RESULT_OK. It waits for dialog
 * fragments with shown and confirms them with confirm. backUpTo chains the slot choice, the
 * confirmation, the upload toast and a wait for OthersSub's sync job to clear, reading that job by
 * reflection. The next Drive action relies on that last wait. The @After closes all screens and
 * stops the server.
 */
package net.lannovik.entw;

import static net.lannovik.entw.QuizTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import dalvik.system.ZipPathValidator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.util.PreferenceUtils;
import lib.wordbit.AppComponent;
import lib.wordbit.data.user.SettingDataManager;
import lib.wordbit.databinding.ActivitySetting2Binding;
import lib.wordbit.popup.DialogLoading;
import lib.wordbit.setting.others.OthersSub;
import lib.wordbit.setting.SettingActivity2_;
import lib.wordbit.utils.DriveBackupHistory;
import lib.wordbit.utils.ZipUtil;
import net.lannovik.service.LockScreenService;
import server.DriveServer;

/** The Drive backup of settings screen 2, through the Drive client and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The server's storage: files and their .json metadata land here, and the legacy test rewrites
     * that metadata directly.
     */
    private File driveFolder;
    /**
     * Started on the port parsed from R.string.drive_server_url, so the URL the app is configured
     * with reaches it.
     */
    private DriveServer drive;
    private SettingActivity2_ screen;
    /**
     * Bound to the screen's root view R.id.bg, so reopen must rebind it whenever screen changes;
     * otherwise its rows belong to the old activity.
     */
    private ActivitySetting2Binding rows;

    @Before
    public void open() throws Exception {
        // The guide is marked as seen before any screen starts.
        Screens.pastTheGuide(context).commit();
        driveFolder = Files.createTempDirectory("drive").toFile();
        drive = new DriveServer(driveFolder,
                Uri.parse(context.getString(R.string.drive_server_url)).getPort());
        reopen();
    }

    private void reopen() {
        // A fresh activity is started so its rows show what is stored now, such as the counts
        // after a restore.
        screen = Screens.start(SettingActivity2_.class, SettingActivity2_.intent(context));
        rows = ActivitySetting2Binding.bind(screen.findViewById(R.id.bg));
    }

    private String dontKnowCount() {
        return ((TextView) screen.findViewById(R.id.textview_learnlevel_dontknow)).getText().toString();
    }

    @After
    public void close() {
        Screens.closeAll();
        drive.stop();
    }

    /** Taps the row; the first time, the Google sign-in comes back signed in. */
    private void tap(View row) {
        // Past the rows' double-tap guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row.performClick();
        // Only an activity started for a result is answered, with the request intent itself
        // returned as the data. When no such start is pending, the null is skipped.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        if (signIn != null) shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
    }

    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        // When several fragments of the type exist, reduce keeps the last one in the manager's
        // list.
        return type.cast(screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).reduce((a, b) -> b).get());
    }

    private void confirm() throws InterruptedException {
        DialogFragment confirm = shown(lib.wordbit.popup.DialogTwoButton.class);
        confirm.requireView().findViewById(R.id.btn_done).performClick();
    }

    private void backUpTo(int slot) throws Exception {
        tap(rows.itemGoogleBackup.getRoot());
        AlertDialog slots = (AlertDialog) shown(lib.wordbit.setting.others.DialogSelectBackupSlot.class).requireDialog();
        // List positions are zero-based: for slot 2 the click goes to position 1.
        slots.getListView().performItemClick(null, slot - 1, slot - 1);
        slots.getButton(Dialog.BUTTON_POSITIVE).performClick();
        confirm();
        // The upload finishes asynchronously, so the test polls until the completion toast is the
        // latest one.
        waitFor(() -> context.getString(R.string.msg_upload_completed).equals(ShadowToast.getTextOfLatestToast()));
        // The section takes one Drive job at a time: the next starts once this one has let go.
        OthersSub others = others();
        waitFor(() -> others.getSyncJob() == null);
    }

    private OthersSub others() throws ReflectiveOperationException {
        // mOthersSub is private, so it is read by reflection from SettingActivity2, the class
        // whose field screen holds.
        Field field = lib.wordbit.setting.SettingActivity2.class.getDeclaredField("mOthersSub");
        field.setAccessible(true);
        return (OthersSub) field.get(screen);
    }

    @Test
    public void aBackupToSlotTwoBringsTheWordsAndSettingsBackAfterAResetWithTheRestoreDate() throws Exception {
        // Word 1, "borrow", is bookmarked and recorded so that the don't-know count reads 1, and
        // position -1 is set; the restore is later checked for bringing all three back.
        FavoriteStore.getInstance().insert(0, "borrow", 1, 1);
        RecordLoader.record(context, 1, 1, "borrow", "");
        PreferenceUtils.setPosition(context, -1);
        reopen();
        tap(rows.itemOffApp.getRoot());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        backUpTo(2);
        // After a backup, the backup row's summary is filled in.
        assertFalse(rows.itemGoogleBackup.textItemSettingSummary.getText().toString().isEmpty());

        assertEquals("1", dontKnowCount());
        // Deleting the history clears the bookmark and drops the count to 0 before the restore, so
        // anything seen afterwards came back from Drive.
        rows.itemDeleteHistory.getRoot().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        waitFor(() -> !FavoriteStore.getInstance().contains(1) && "0".equals(dontKnowCount()));
        // As on a new device, the settings are gone too.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();

        // The sync row starts the restore from Drive.
        tap(rows.itemGoogleSync.getRoot());
        confirm();
        // The restore closes the word storage to replace its file: the bookmarks are read once it is done.
        OthersSub others = others();
        waitFor(() -> others.getSyncJob() == null);
        assertTrue(FavoriteStore.getInstance().contains(1));
        // The screen is reopened so that its rows read the restored data.
        reopen();
        assertEquals("1", dontKnowCount());
        assertEquals(PreferenceUtils.getLastSyncDate(), rows.itemGoogleSync.textItemSettingSummary.getText().toString());
        assertTrue(rows.itemGoogleSync.textItemSettingSummary.isShown());
        assertEquals(context.getResources().getStringArray(R.array.setting_onscreen_expire_time_entries)[0],
                rows.itemOffApp.textItemSettingSummary.getText().toString());
        assertEquals(-1, PreferenceUtils.getPosition(context));
        // The service is created and earlier started activities are cleared, so the activity
        // checked after the screen-on broadcast is the one that broadcast led to.
        Robolectric.buildService(LockScreenService.class).create();
        shadowOf(screen.getApplication()).clearNextStartedActivities();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity_.class.getName(), shadowOf(screen.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondBackupToASlotReplacesItsBackupAndAnotherSlotKeepsItsOwn() throws Exception {
        // Two backups to slot 2 and then one to slot 1 leave two entries, with slot 1 listed
        // first.
        backUpTo(2);
        backUpTo(2);
        backUpTo(1);
        List<DriveBackupHistory.BackupEntry> backups =
                SettingDataManager.INSTANCE.getDriveServiceHelper(context).getBackupEntries();
        assertEquals(2, backups.size());
        assertEquals(Integer.valueOf(1), backups.get(0).getSlot());
        assertEquals(Integer.valueOf(2), backups.get(1).getSlot());
        // No loading dialog may still be showing once the jobs have ended.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof DialogLoading && d.isShowing()));
    }

    @Test
    public void aBackupThatCannotReachDriveSaysThereIsNoConnection() throws Exception {
        tap(rows.itemGoogleBackup.getRoot());
        AlertDialog slots = (AlertDialog) shown(lib.wordbit.setting.others.DialogSelectBackupSlot.class).requireDialog();
        // The server stops only after the slot dialog is up, so the failure happens at upload time
        // rather than while the dialog loads.
        drive.stop();
        slots.getButton(Dialog.BUTTON_POSITIVE).performClick();
        confirm();
        // The null checks let the poll keep retrying while no dialog, or no text_des view, exists
        // yet.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_des) != null
                && context.getString(R.string.msg_backup_network_failed).equals(
                        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_des)).getText().toString()));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof DialogLoading && d.isShowing()));
    }

    @Test
    public void restoringALegacyBackupPutsTheZipPathCheckBack() throws Exception {
        backUpTo(1);
        // The backup under the one name that older versions gave it on Drive: a legacy backup.
        for (File metadata : driveFolder.listFiles((folder, name) -> name.endsWith(".json"))) {
            JSONObject file = new JSONObject(new String(Files.readAllBytes(metadata.toPath())));
            if (file.getString("name").endsWith(".wb")) {
                Files.write(metadata.toPath(), file.put("name", AppComponent.getAppInfo().getName() + "_backup.wb").toString().getBytes());
            }
        }
        tap(rows.itemGoogleSync.getRoot());
        confirm();
        OthersSub others = others();
        waitFor(() -> others.getSyncJob() == null);
        assertFalse(PreferenceUtils.getLastSyncDate().isEmpty());
        // isClear returning false shows that a zip path validation callback is set again after the
        // restore.
        assertFalse(ZipPathValidator.isClear());
    }

    @Test(expected = IOException.class)
    public void aBackupWithoutTheWordDatabaseIsRejected() throws Exception {
        // The archive holds only user-content.json and no word database, so validateBackup has to
        // throw the IOException the expected attribute asks for.
        File archive = File.createTempFile("backup", ".wb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("user-content.json"));
            zip.write("{}".getBytes());
        }
        new ZipUtil().validateBackup(archive);
    }
}
