package net.lannovik.entw;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;

/**
 * The main screen's state: the current theme, this install's user and the preferences. The
 * running instance is what the other screens ask for through {@link #getInstance()}.
 */
public class AppState extends FragmentActivity {
    private static AppState instance;

    PrefsManager_ prefsManager;
    public String userId;
    public String userKey;
    /** The theme's name and its style, as the dialogs take them. */
    public Pair<String, Integer> themePair;
    public Pair<String, Integer> currentTheme;

    public static AppState getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        String name = prefsManager.themeSetting();
        int style = getResources().getIdentifier(name.replace('.', '_'), "style", getPackageName());
        if (style == 0) {
            name = "AppTheme.Main.blue";
            style = R.style.AppTheme_Main_blue;
        }
        currentTheme = themePair = new Pair<>(name, style);
        setTheme(style);
        super.onCreate(savedInstanceState);
    }

    public String getThemeName() {
        return currentTheme.first;
    }

    public String getThemeSetting() {
        return prefsManager.themeSetting();
    }

    /** The lookup that AndroidAnnotations' {@code HasViews} asks of MainActivity_. */
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    void afterViews() {
        loadInBackground();
    }

    /** Runs on a background thread in MainActivity_. */
    void loadInBackground() {
        userKey = prefsManager.userKey();
        userId = userKey;
    }
}
