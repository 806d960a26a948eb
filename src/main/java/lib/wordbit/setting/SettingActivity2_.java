/*
 * Sets the settings layout and, through an AndroidAnnotations view notifier, finds the views and
 * builds the sections each time the content view changes. onCreate registers this activity with
 * its own notifier, then sets the layout; the setContentView override fires the notifier, which
 * calls onViewChanged, which fills the fields and runs initView.
 */
package lib.wordbit.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import lib.wordbit.R;
import lib.wordbit.databinding.ActivitySetting2Binding;
import lib.wordbit.setting.general.GeneralSettingSub;
import lib.wordbit.setting.others.OthersSub;
import lib.wordbit.setting.pronunciation.PronunciationSettingSub;
import unnamed.AppInfoSettingSub;
import unnamed.SupportSettingSub;

/**
 * Wires the views, the sections and the close button of activity_setting2 into SettingActivity2.
 * SettingActivity2 uses them as soon as its base's onCreate returns, so the layout is set, and
 * they are bound, before super.onCreate.
 */
public final class SettingActivity2_ extends SettingActivity2 implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public static Intent intent(Context context) {
        return new Intent(context, SettingActivity2_.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in viewNotifier as the current notifier makes the registration land on it;
        // putting the previous one back leaves other notifiers' registrations as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_setting2);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the content is set, so onViewChanged finds the new
        // views; calling any of them again creates every section anew.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view of another type fails where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bg = hasViews.internalFindViewById(R.id.bg);
        scroll = hasViews.internalFindViewById(R.id.scroll);
        button_close = hasViews.internalFindViewById(R.id.button_close);
        mLearnInfoSub = new LearnInfoSub();
        mSelectMode = new SelectModeSub();
        mSupportSub = new SupportSettingSub();
        mGeneralSub = new GeneralSettingSub();
        mPronunciationSub = new PronunciationSettingSub();
        // OthersSub binds from bg, so bg must be found before this line.
        mOthersSub = new OthersSub(ActivitySetting2Binding.bind(bg));
        mAppInfoSub = new AppInfoSettingSub();
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity2_.this.onClickButtonClose();
            }
        });
        // Runs last, once every view and section field is assigned.
        initView();
    }
}
