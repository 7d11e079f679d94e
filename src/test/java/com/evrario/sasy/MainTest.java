/*
 * Robolectric tests of the home activity main. They check its three-cell grid and the banner
 * placed in llad, the cells that open the lists or the surprise dialog, and the dialog back asks
 * through before exiting. They also cover the extras main reads when it starts: a JSON payload
 * whose url it opens, and an EXIT flag that finishes it at once. Started activities are read from
 * the activity's shadow, and each read consumes one intent, so the tests read them in the order
 * they were started.
 */
package com.evrario.sasy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Expected data of the intent that both the surprise dialog's and the exit dialog's apps
     * button start.
     */
    static final String DEV_PAGE = "https://play.google.com/store/apps/dev?id=1234567890123456789";

    /**
     * Like ListsTest.open, but the intent reaches onCreate, so tests can pass extras through it.
     */
    private main open(Intent intent) {
        main home = Robolectric.buildActivity(main.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /**
     * Consumes the next started intent and returns its data URI as a string. It throws
     * NullPointerException if nothing was started.
     */
    private static String nextViewed(main home) {
        return shadowOf(home).getNextStartedActivity().getDataString();
    }

    @Test
    public void homeShowsThreeLabelledCellsAndTheBanner() {
        main home = open(new Intent());
        GridView grid = home.findViewById(R.id.grid);
        String[] labels = {"آهنگ ها", "علاقه مندی ها", "یک سورپرایز"};
        int[] images = {R.drawable.music, R.drawable.fav, R.drawable.surp};
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.grid_text)).getText().toString());
            ImageView image = grid.getChildAt(i).findViewById(R.id.grid_image);
            // getCreatedFromResId compares the resource the drawable was loaded from, not its
            // pixels.
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        // The ad view must be the first child of llad.
        assertTrue(((LinearLayout) home.findViewById(R.id.llad)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void cellsOpenTheListsAndTheSurpriseDialog() {
        main home = open(new Intent());
        GridView grid = home.findViewById(R.id.grid);
        ShadowActivity screen = shadowOf(home);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(List_tracks.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(fav.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        // Each pass reopens the dialog from the third cell and presses one button, and every press
        // must dismiss it. Pass 0 expects the first link and pass 1 the developer page. Pass 2
        // presses close, and since 2 is not below opened.length (2), it checks no link.
        int[] buttons = {R.id.surp, R.id.apps, R.id.closeDialog};
        String[] opened = {"https://play.google.com/store/apps/details?id=com.example.otherapp", DEV_PAGE};
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(grid.getChildAt(2), 2, 0);
            Dialog surprise = ShadowDialog.getLatestDialog();
            assertTrue(surprise.isShowing());
            surprise.findViewById(buttons[i]).performClick();
            assertFalse(surprise.isShowing());
            if (i < opened.length) {
                assertEquals(opened[i], nextViewed(home));
            }
        }
        // The final null shows that close started nothing and that every earlier start was
        // consumed.
        assertNull(screen.getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeExiting() {
        main home = open(new Intent());
        // Three back presses test the dialog's three buttons: ens only dismisses, apps opens the
        // developer page and dismisses, and save finishes the activity.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.ens).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.apps).performClick();
        assertEquals(DEV_PAGE, nextViewed(home));
        assertFalse(exit.isShowing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushLinkAndExitExtra() {
        // The payload is a JSON object whose url field main opens as the data of a started
        // activity.
        main home = open(new Intent().putExtra("me.cheshmak.data", "{\"url\":\"https://example.org/news\"}"));
        assertEquals("https://example.org/news", nextViewed(home));

        // A payload that is not JSON starts nothing, yet the grid still fills, so a parse failure
        // does not stop the rest of onCreate.
        home = open(new Intent().putExtra("me.cheshmak.data", "not json"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(3, ((GridView) home.findViewById(R.id.grid)).getChildCount());

        // With EXIT set to true, the activity is already finishing once setup returns.
        assertTrue(open(new Intent().putExtra("EXIT", true)).isFinishing());
    }
}
