/*
 * Runs a seven-page tutorial in a ViewPager, with previous, next and close controls. Each page is
 * a GuideFragment built from its index and the last index. The page listener stores the current
 * page, hides previous on page 0 and hides next on page 6 and above. Closing, or the fragment's
 * TutorialListener callback, turns the guide off, sets the launch state to 1 and opens the main
 * screen.
 */
package net.lannovik.entw;

import alib.wordcommon.data.SettingsHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import lib.core.util.Logger;
import net.lannovik.fragment.GuideFragment;

public class GuideActivity extends FragmentActivity implements GuideFragment.TutorialListener
{
    private GuidePagerAdapter pagerAdapter;
    private ViewPager pager;
    private int currentPage = 0;
    /**
     * Returned as the adapter count, so pages run from 0 to 6 and the last index passed to each
     * fragment is 6.
     */
    private int pageCount = 7;
    private RelativeLayout prevButton, nextButton, closeButton;
    private static GuideActivity instance = null;

    protected void trackScreen(String screenName)
    {
        if (screenName != null && screenName.equals("")) {

        }
    }

    public static GuideActivity getInstance() {
        if ( instance == null) {
            instance = new GuideActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Lets the guide show over the lock screen and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_guide_common);

        // From here on, getInstance returns this activity.
        instance = this;

        this.pager = (ViewPager)findViewById(R.id.pager);
        this.pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        this.pager.setAdapter(pagerAdapter);

        this.pager.setOnPageChangeListener(pageChangeListener);

        prevButton = (RelativeLayout) findViewById(R.id.guide_prev);
        nextButton = (RelativeLayout) findViewById(R.id.guide_next);
        closeButton = (RelativeLayout) findViewById(R.id.guide_close);

        nextButton.setOnClickListener(v -> MoveNext(v));
        prevButton.setOnClickListener(v -> MovePrevious(v));
        closeButton.setOnClickListener(v -> onTutorialFinished());

        // Page 0 is shown first and onPageSelected does not fire for it, so previous is hidden
        // here to match the page-0 state.
        prevButton.setVisibility(View.GONE);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrollStateChanged(int pageState)
        {

        }

        @Override
        public void onPageScrolled(int pageNumber, float pageOffset, int pageOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int nextPageNumber) {
            Logger.debug ("onPageSelected : " + nextPageNumber);
            currentPage = nextPageNumber;

            // Example: page 0 hides previous and shows next, pages 1 to 5 show both, and page 6
            // (the last of seven) shows previous and hides next.
            if(currentPage == 0)
            {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }
            else if(currentPage == 1)
            {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            else if(currentPage == 2)
            {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            else if(currentPage == 3)
            {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            else if(currentPage == 4)
            {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            else if(currentPage == 5)
            {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            else
            {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            }

            showIntroduction(nextPageNumber);
        }
    };

    public void MoveNext(View v)
    {
        // ViewPager clamps the index to the valid range, so next on the last page or previous on
        // the first leaves the page unchanged.
        int next = pager.getCurrentItem() + 1;
        pager.setCurrentItem(next);
    }

    public void MovePrevious(View v)
    {
        int previous = pager.getCurrentItem() - 1;
        pager.setCurrentItem(previous);
    }

    private class GuidePagerAdapter extends android.support.v4.app.FragmentPagerAdapter
    {
        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int page) {
            // getCount() - 1, here 6, is passed so each fragment knows the final index.
            return GuideFragment.newInstance(page, getCount() - 1);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume reports the current page again through showIntroduction.
        showIntroduction(currentPage);
    }

    @Override
    public void onTutorialFinished()
    {
        // The settings are written before the main screen starts, so they are saved even if
        // startActivity throws.
        SettingsHelper.setGuideEnabled(getApplicationContext(), false);
        SettingsHelper.setLaunchState(this.getApplicationContext(), 1);

        try {
            startActivity(new Intent(this, MainActivity_.class));
            // finish runs only if startActivity succeeds; an exception is swallowed and leaves the
            // guide open.
            finish();
        } catch (Exception e)
        {

        }
    }

    private void showIntroduction(int index) {
        // Screen names are 1-based, so page 0 is reported as introduction1.
        trackScreen("introduction" + (index + 1));
    }
}
