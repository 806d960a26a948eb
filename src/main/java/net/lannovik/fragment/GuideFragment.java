/*
 * Shows one page of a tutorial pager. newInstance puts the page index into the argument bundle,
 * onCreate reads it back, onAttach keeps the host activity as a TutorialListener, and onCreateView
 * inflates a layout holding seven groups and calls showPage so that only that page's group stays
 * visible. Page 0 wires a start button that advances through GuideActivity and a skip button that
 * ends the tutorial, and the last page wires its button to end it too. onCreate has to run before
 * onCreateView so that showPage sees the real index.
 */
package net.lannovik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ngcommon.base.ViewUtils;

import net.lannovik.entw.GuideActivity;
import net.lannovik.entw.R;

public class GuideFragment extends Fragment {
    /**
     * Defaults to 0, and onCreate overwrites it from the arguments before onCreateView reads it.
     */
    private int pageIndex = 0;

    private ImageView image1; private ImageView image2; private ImageView image3; private ImageView image4;
    private ImageView image5; private ImageView image6; private ImageView image7;

    private RelativeLayout group1Layout; private RelativeLayout group2Layout; private RelativeLayout group3Layout;
    private RelativeLayout group4Layout; private RelativeLayout group5Layout; private RelativeLayout group6Layout; private RelativeLayout group7Layout;
    private TextView goButtonText; private TextView passButtonText; private TextView startButtonText;
    private RelativeLayout tutorialButton;
    private RelativeLayout startTutorialButton;
    private RelativeLayout skipTutorialButton;

    /**
     * Both values go through the argument bundle because the framework keeps a fragment's
     * arguments when it recreates the fragment, while plain fields are lost; for example
     * newInstance(2, 7) gives a fragment whose onCreate sets pageIndex to 2.
     */
    public static GuideFragment newInstance(int pageIndex, int pageNum) {
        GuideFragment currentFragment = new GuideFragment();
        Bundle b = new Bundle();
        b.putInt("page", pageIndex); // Our own parameter to pass to the fragment.
        b.putInt("max", pageNum); // Our own parameter to pass to the fragment.
        currentFragment.setArguments(b);
        return currentFragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it has to stay
     * public and empty, and the fragment's state comes from the arguments instead.
     */
    public GuideFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment built with the bare constructor instead of
        // newInstance, so this line throws in that case; a bundle without a "page" key yields 0.
        pageIndex = getArguments().getInt("page");
    }

    /**
     * Stays null when the host activity does not implement TutorialListener.
     */
    TutorialListener tutorialListener; // holds our activity.

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This is where we perform the handshake to ensure that our activity implements the appropriate interface.
        try {
            // A failed cast is caught and ignored, which leaves tutorialListener null, so the skip
            // and finish buttons then do nothing.
            tutorialListener = (TutorialListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_guide, container, false);

        group1Layout = (RelativeLayout) rootView.findViewById(R.id.group_1);
        group2Layout = (RelativeLayout) rootView.findViewById(R.id.group_2);
        group3Layout = (RelativeLayout) rootView.findViewById(R.id.group_3);
        group4Layout = (RelativeLayout) rootView.findViewById(R.id.group_4);
        group5Layout = (RelativeLayout) rootView.findViewById(R.id.group_5);
        group6Layout = (RelativeLayout) rootView.findViewById(R.id.group_6);
        group7Layout = (RelativeLayout) rootView.findViewById(R.id.group_7);
        image1 = (ImageView) rootView.findViewById(R.id.ll_image1);
        image2 = (ImageView) rootView.findViewById(R.id.ll_image2);
        image3 = (ImageView) rootView.findViewById(R.id.ll_image3);
        image4 = (ImageView) rootView.findViewById(R.id.ll_image4);
        image5 = (ImageView) rootView.findViewById(R.id.ll_image5);
        image6 = (ImageView) rootView.findViewById(R.id.ll_image6);
        image7 = (ImageView) rootView.findViewById(R.id.ll_image7);
        tutorialButton = (RelativeLayout) rootView.findViewById(R.id.btn_tutorial);
        goButtonText = (TextView) rootView.findViewById(R.id.textview_button_state1_go);
        passButtonText = (TextView) rootView.findViewById(R.id.textview_button_state1_pass);
        startButtonText = (TextView) rootView.findViewById(R.id.textview_button_finished_start);
        startTutorialButton = (RelativeLayout) rootView.findViewById(R.id.btnStartTutorial);
        skipTutorialButton = (RelativeLayout) rootView.findViewById(R.id.btnSkipTutorial);

        // Has to come after all the lookups above, because showPage touches the group layouts and
        // the buttons.
        showPage();

        // The fonts are loaded from the app's assets by path, and all three button labels use the
        // same bold face.
        ViewUtils.setFont(getContext(), goButtonText, "font/Asap-Bold.ttf");
        ViewUtils.setFont(getContext(), passButtonText, "font/Asap-Bold.ttf");
        ViewUtils.setFont(getContext(), startButtonText, "font/Asap-Bold.ttf");
        return rootView;
    }

    private void showPage() {
        // Each branch shows exactly one of the seven groups and hides the rest with GONE, so
        // hidden groups take no layout space; only page 0 and the final branch attach click
        // listeners.
        if (pageIndex == 0) {
        group1Layout.setVisibility(View.VISIBLE);
        group2Layout.setVisibility(View.GONE);
        group3Layout.setVisibility(View.GONE);
        group4Layout.setVisibility(View.GONE);
        group5Layout.setVisibility(View.GONE);
        group6Layout.setVisibility(View.GONE);
        group7Layout.setVisibility(View.GONE);
            // Advancing goes to the activity instance returned by GuideActivity.getInstance(), not
            // through tutorialListener.
            startTutorialButton.setOnClickListener(view -> GuideActivity.getInstance().MoveNext(view));
            skipTutorialButton.setOnClickListener(view -> {
                // The null check covers a host that failed the cast in onAttach.
                if (tutorialListener != null) {
                    tutorialListener.onTutorialFinished();
                }
            });
        } else if (pageIndex == 1) {
            group1Layout.setVisibility(View.GONE);
            group2Layout.setVisibility(View.VISIBLE);
            group3Layout.setVisibility(View.GONE);
            group4Layout.setVisibility(View.GONE);
            group5Layout.setVisibility(View.GONE);
            group6Layout.setVisibility(View.GONE);
            group7Layout.setVisibility(View.GONE);
        } else if (pageIndex == 2) {
            group1Layout.setVisibility(View.GONE);
            group2Layout.setVisibility(View.GONE);
            group3Layout.setVisibility(View.VISIBLE);
            group4Layout.setVisibility(View.GONE);
            group5Layout.setVisibility(View.GONE);
            group6Layout.setVisibility(View.GONE);
            group7Layout.setVisibility(View.GONE);
        } else if (pageIndex == 3) {
            group1Layout.setVisibility(View.GONE);
            group2Layout.setVisibility(View.GONE);
            group3Layout.setVisibility(View.GONE);
            group4Layout.setVisibility(View.VISIBLE);
            group5Layout.setVisibility(View.GONE);
            group6Layout.setVisibility(View.GONE);
            group7Layout.setVisibility(View.GONE);
        } else if (pageIndex == 4) {
            group1Layout.setVisibility(View.GONE);
            group2Layout.setVisibility(View.GONE);
            group3Layout.setVisibility(View.GONE);
            group4Layout.setVisibility(View.GONE);
            group5Layout.setVisibility(View.VISIBLE);
            group6Layout.setVisibility(View.GONE);
            group7Layout.setVisibility(View.GONE);
        } else if (pageIndex == 5) {
            group1Layout.setVisibility(View.GONE);
            group2Layout.setVisibility(View.GONE);
            group3Layout.setVisibility(View.GONE);
            group4Layout.setVisibility(View.GONE);
            group5Layout.setVisibility(View.GONE);
            group6Layout.setVisibility(View.VISIBLE);
            group7Layout.setVisibility(View.GONE);
        } else {
            group1Layout.setVisibility(View.GONE);
            group2Layout.setVisibility(View.GONE);
            group3Layout.setVisibility(View.GONE);
            group4Layout.setVisibility(View.GONE);
            group5Layout.setVisibility(View.GONE);
            group6Layout.setVisibility(View.GONE);
            group7Layout.setVisibility(View.VISIBLE);

            tutorialButton.setOnClickListener(view -> {
                if (tutorialListener != null) {
                    tutorialListener.onTutorialFinished();
                }
            });
        }
    }

    // Implemented by the host activity to be told when the tutorial is skipped or finished.
    public interface TutorialListener {
        /**
         * Called by the skip button on page 0 and by the tutorial button on the last page.
         */
        void onTutorialFinished();
    }
}
