package net.lannovik.entw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import server.DriveServer;
import server.NewsServer;
import server.SearchServer;
import server.StoreServer;
import java.io.FileOutputStream;

/**
 * The start command (see README): opens an activity of the manifest as the host launches it, prints
 * the texts its screen shows and writes a PNG of the screen. Not part of the normal test run.
 * System properties: {@code activity} (class name, default MainActivity_), {@code extras}
 * ({@code key=value;key=value}, whole numbers and true/false typed), {@code prefs} (preferences set
 * before the start, in the same form), {@code png} (output path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The pairs of a system property, key=value;key=value, whole numbers and true/false typed. */
    private static Bundle pairs(String property) {
        Bundle values = new Bundle();
        for (String pair : System.getProperty(property, "").split(";")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (value.matches("-?\\d+")) values.putInt(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) values.putBoolean(key, Boolean.parseBoolean(value));
            else values.putString(key, value);
        }
        return values;
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", MainActivity_.class.getName());
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        Bundle prefValues = pairs("prefs");
        for (String key : prefValues.keySet()) {
            Object value = prefValues.get(key);
            if (value instanceof Integer) prefs.putInt(key, (Integer) value);
            else if (value instanceof Boolean) prefs.putBoolean(key, (Boolean) value);
            else prefs.putString(key, (String) value);
        }
        prefs.commit();
        intent.putExtras(pairs("extras"));
        // The replacements of the servers that can't be had, at the addresses of their settings.
        SearchServer search = new SearchServer(RuntimeEnvironment.getApplication(),
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.search_server_url)).getPort());
        StoreServer store = new StoreServer(
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.store_page_url)).getPort());
        DriveServer drive = new DriveServer(java.nio.file.Files.createTempDirectory("drive").toFile(),
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.drive_server_url)).getPort());
        NewsServer news = new NewsServer(new File("stubs/server/briefing-news.json"),
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.briefing_news_url)).getPort());
        // A screen of the word app is opened from the main screen, whose state it reads (AppState):
        // the main screen is started first, as the user would have it.
        if (!name.equals(MainActivity_.class.getName()) && !name.equals(GuideActivity.class.getName())) {
            launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), MainActivity_.class.getName()));
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        Activity activity = launch(intent);
        // An activity that finishes at once and starts another hands over to it, as on a device.
        Intent next;
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("== " + activity.getClass().getName() + " started " + next.getComponent().getClassName());
            activity = launch(next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== PNG: " + png);
        search.stop();
        store.stop();
        drive.stop();
        news.stop();
    }

    private static Activity launch(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewRootForTest) {
            for (SemanticsNode node : Screens.composeNodes(view)) {
                if (!Screens.composeText(node).isEmpty()) System.out.println(Screens.composeText(node));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
