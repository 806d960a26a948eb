package alib.wordcommon.fragment;

import android.app.Activity;

/** The screen a quiz question was shown on, and when. */
class QuizState {
    final String screen;
    final long shownAt;

    private QuizState(String screen, long shownAt) {
        this.screen = screen;
        this.shownAt = shownAt;
    }

    static QuizState from(Activity activity) {
        return new QuizState(activity.getClass().getName(), System.currentTimeMillis());
    }
}
