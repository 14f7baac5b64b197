/*
 * Robolectric tests of MainActivity's entrance grid and its "my info" button. grid starts the
 * activity through resume with an intent and records the texts of the cells laid out. tap clicks a
 * cell and returns the intent it started. The tests show that the "index" extra picks the grid:
 * none gives 15 home entries, home cell 12 leads to a two-entry grid, index 3 to a single entry
 * and index 7 to an empty one.
 */
package com.caldanor.nmg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.backend.StubBackend;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static RecyclerView grid(Intent intent, List<String> titles) {
        // setup() runs the lifecycle through resume, so the RecyclerView is laid out and has child
        // views to read.
        RecyclerView grid = Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(R.id.rvList);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each child is read as a TextView, so the test assumes a cell is a single text view.
            titles.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        return grid;
    }

    private static Intent tap(RecyclerView grid, int position) {
        Harness.click(grid.getChildAt(position));
        // getNextStartedActivity takes the intent off the queue, so each tap sees only its own
        // start.
        return shadowOf((MainActivity) grid.getContext()).getNextStartedActivity();
    }

    @Test
    public void indexChoosesTheGridAndTapsOpenTheEntries() {
        List<String> home = new ArrayList<>(), file = new ArrayList<>(), mall = new ArrayList<>(), none = new ArrayList<>();
        // The intent that home cell 12 starts is reused to build the next grid.
        Intent next = tap(grid(null, home), 12);
        assertEquals("15 我的健康码 健康档案", home.size() + " " + home.get(0) + " " + home.get(12));
        next = tap(grid(next, file), 0);
        assertEquals(List.of("出生证明", "疫苗接种"), file);
        // The first file entry opens the login screen here because no user is logged in yet.
        assertEquals("com.caldanor.nmg.ui.activity.FacePhoneLoginActivity", next.getComponent().getClassName());
        assertEquals("https://www.health-platform.example/imall/index.html", tap(grid(new Intent().putExtra("index", 3), mall), 0).getStringExtra("url"));
        assertEquals(List.of("健康商城"), mall);
        grid(new Intent().putExtra("index", 7), none);
        assertEquals(List.of(), none);
    }

    @Test
    public void myInfoOpensTheProfileOnceLoggedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.click(main.findViewById(R.id.tv_my_info));
        assertEquals("com.caldanor.nmg.ui.activity.FacePhoneLoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The backend is stopped before the second click, so only the state saved by Harness.login
        // decides the target.
        StubBackend backend = Harness.startBackend();
        Harness.login(backend, "13800000004");
        backend.stop();
        Harness.click(main.findViewById(R.id.tv_my_info));
        assertEquals("com.caldanor.nmg.ui.activity.MyInfoActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
