/*
 * Drives two utilities from the bundled SSP library under Robolectric without real waiting. The
 * viewability check lays out an ad view in a live activity and registers it with the
 * ViewAbilityService singleton. It then advances the main looper's clock in fixed steps through
 * idle and records each impression percent the callback reports. The scaling check fixes a screen
 * qualifier, calls DisplayUtil.initScale and then setViewSize, and reads back the resulting layout
 * params.
 */
package net.lannovik.entw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.igaworks.ssp.common.util.DisplayUtil;
import com.igaworks.ssp.common.util.ViewAbilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The bundled AdPopcorn SSP utilities: viewability tracking and display scaling. */
@RunWith(RobolectricTestRunner.class)
public class IgaworksTest {

    /**
     * Advances the paused main looper's clock by ms and runs every task due within that span;
     * idle(0) runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void anImpressionCountsOnceTheViewStaysHalfShownForASecond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View ad = new View(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(ad, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(frame);
        // Runs the pending layout pass so the ad already has its 200 by 100 size when tracking
        // starts.
        idle(0);
        List<Integer> impressions = new ArrayList<>();
        ViewAbilityService service = ViewAbilityService.getInstance();

        service.registerView("pid", ad, ViewAbilityService.ImpressionTrackingEventType.Type2,
                (view, type, percent) -> impressions.add(percent));
        // The ad is visible for 600 ms, hidden for 100 ms, then visible for 600 ms more. No
        // impression arrives although 1200 ms of visibility have passed, so the hide restarted the
        // count. Only after another 400 ms (1000 ms unbroken) does the callback report 50.
        idle(600);
        ad.setVisibility(View.GONE);
        idle(100);
        ad.setVisibility(View.VISIBLE);
        idle(600);
        assertEquals(0, impressions.size());
        idle(400);
        assertEquals(List.of(50), impressions);
        // A further layout pass plus two more seconds still leaves one entry, so an impression
        // already reported is not reported again.
        ad.requestLayout();
        idle(2000);
        assertEquals(1, impressions.size());

        service.registerView("pid", ad, ViewAbilityService.ImpressionTrackingEventType.Type1,
                (view, type, percent) -> impressions.add(percent));
        // Unregistering right after a Type1 registration means its callback never fires, even
        // after two seconds.
        service.unregisterView("pid", ad);
        idle(2000);
        assertEquals(1, impressions.size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void sizesForThe720By1280GuideScaleToTheDisplayInEitherOrientation() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        DisplayUtil.initScale(view.getContext());
        DisplayUtil.setViewSize(view, 100, 200, false, false);
        assertEquals(150, view.getLayoutParams().width);
        assertEquals(300, view.getLayoutParams().height);

        RuntimeEnvironment.setQualifiers("+land");
        DisplayUtil.initScale(RuntimeEnvironment.getApplication());
        // MATCH_PARENT is passed through as it is, not scaled, while the height is still scaled
        // from 200 to 300.
        DisplayUtil.setViewSize(view, DisplayUtil.MATCH_PARENT, 200, false, false);
        assertEquals(DisplayUtil.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(300, view.getLayoutParams().height);
    }
}
