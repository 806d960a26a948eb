/*
 * Bottom-sheet callback for a WordCommonFragment. Each state change posts a relayout and redraw of
 * the sheet view. While the sheet slides, the owner's overlay is hidden once the sheet's y lies
 * below the top of the wd_navigator view, and it is shown otherwise.
 */
package alib.wordcommon.fragment;

import alib.wordcommon.R;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    final WordCommonFragment owner;

    SheetCallback(WordCommonFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(@NonNull final View view, int newState) {
        // Every case is empty, so each state, including STATE_HIDDEN, reaches the same post below.
        switch (newState) {
            case BottomSheetBehavior.STATE_EXPANDED:

                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                break;
            case BottomSheetBehavior.STATE_HIDDEN:
                break;
            default:
                break;
        }

        // Posting runs the relayout on a later pass of the UI loop rather than inside the
        // behavior's callback.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.requestLayout();
                view.invalidate();
            }
        });
    }
    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        int top = owner.viewHelper.id(R.id.wd_navigator).getView().getTop();
        // For example, with a navigator top of 1200, a sheet y of 1300 hides the overlay, while
        // 1100 or exactly 1200 shows it.
        if (bottomSheet.getY() > top) {
            ((WordCommonFragment) owner).views.overlayView.setVisibility(View.GONE);
        } else {
            ((WordCommonFragment) owner).views.overlayView.setVisibility(View.VISIBLE);
        }
    }
}
