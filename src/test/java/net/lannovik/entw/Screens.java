package net.lannovik.entw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Opens screens for a test and closes them after it, so that their timers stop with the test. */
final class Screens {
    private static final List<ActivityController<?>> open = new ArrayList<>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller.get();
    }

    /** The controller that drives a screen opened here, to run the lifecycle a device runs. */
    static ActivityController<?> controllerOf(Activity activity) {
        return open.stream().filter(controller -> controller.get() == activity).findFirst().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** The preferences of a user past the first-run guide and the card's new-UI guide; the caller commits. */
    static SharedPreferences.Editor pastTheGuide(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("guide_enabled", false).putInt("new_ui_guide_state", 1);
    }

    static void closeAll() {
        for (ActivityController<?> controller : open) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // A screen that finished itself has gone through these already.
            }
        }
        open.clear();
    }

    /** The Compose semantics nodes (unmerged) of the Compose roots under a view, depth first. */
    static List<SemanticsNode> composeNodes(View view) {
        List<SemanticsNode> nodes = new ArrayList<>();
        if (view instanceof ViewRootForTest) {
            addNodes(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), nodes);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) nodes.addAll(composeNodes(((ViewGroup) view).getChildAt(i)));
        }
        return nodes;
    }

    private static void addNodes(SemanticsNode node, List<SemanticsNode> nodes) {
        nodes.add(node);
        for (SemanticsNode child : node.getChildren()) addNodes(child, nodes);
    }

    /** A node's texts and content descriptions, joined. */
    static String composeText(SemanticsNode node) {
        SemanticsConfiguration config = node.getConfig();
        StringBuilder text = new StringBuilder();
        if (config.contains(SemanticsProperties.INSTANCE.getText())) {
            for (AnnotatedString part : config.get(SemanticsProperties.INSTANCE.getText())) text.append(part.getText());
        }
        if (config.contains(SemanticsProperties.INSTANCE.getContentDescription())) {
            for (String part : config.get(SemanticsProperties.INSTANCE.getContentDescription())) text.append(part);
        }
        return text.toString();
    }
}
