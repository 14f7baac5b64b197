/*
 * A launch check rather than a test with assertions. It starts the stub backend, resolves the
 * launcher activity through the package manager instead of naming it, and starts that activity
 * with the launch intent. It then prints the backend URL, the screen class, the title and every
 * non-empty visible text. await with an always-true condition just drains the main looper once so
 * that posted work can finish.
 */
package com.caldanor.nmg;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the backend on a free port, then the launcher intent, as Android
 * would; prints the title and the visible texts of the screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubBackend backend = Harness.startBackend();
        // Returns null when the package has no launcher activity, and the next line then fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.caldanor.nmg");
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // The condition is already true, so this only idles the main looper before the texts are
        // read.
        Harness.await(() -> true);
        StringBuilder out = new StringBuilder("Backend: " + backend.baseUrl() + "\nScreen: " + screen.getSimpleName() + "\nTitle: " + activity.getTitle() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        System.out.println(out);
        backend.stop();
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // For a view that is not a ViewGroup the loop condition fails at once, so leaves end the
        // recursion; the walk is depth-first in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
