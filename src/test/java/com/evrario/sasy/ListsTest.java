/*
 * Robolectric tests of the two list screens, List_tracks and fav: which rows each shows, which
 * track id a tapped row passes to playlayout, and whether each screen keeps the display on. Every
 * test builds a screen with open, reads its labels with rows and taps with tap, which also checks
 * that the started activity is playlayout. The static notif_service.player is shared state here:
 * whether it is null decides whether a tap stops notif_service before the new track opens. The
 * keep-screen-on case is driven by the "rushan?" flag in the "setting" preferences.
 */
package com.evrario.sasy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * setup runs create, start, resume and makes the window visible. The main looper then advances
     * one second so posted work, such as the list laying out its rows, finishes before anything
     * reads them.
     */
    static <T extends Activity> T open(Class<T> screen) {
        T list = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list;
    }

    /**
     * Reads only the row views currently laid out as children, so it returns visible rows only.
     * Each row is cast to TextView, so a row of another view type throws ClassCastException.
     */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Taps a row and returns the track id that the player is opened with. */
    static String tap(Activity screen, ListView list, int row) {
        // The row index is passed as both the child to click and the position, with id 0.
        list.performItemClick(list.getChildAt(row), row, 0);
        // getNextStartedActivity consumes the recorded intent. The tap must start exactly one
        // activity, or this call returns a stale intent or null, and null fails at getComponent.
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(playlayout.class.getName(), player.getComponent().getClassName());
        return player.getStringExtra("id");
    }

    @Test
    public void trackListOpensTheTappedTrackAfterStoppingThePlayingOne() {
        List_tracks screen = open(List_tracks.class);
        ListView list = screen.findViewById(R.id.tblstory);
        assertEquals(List.of("باران", "دریا", "شب", "بهار", "کوه"), rows(list));

        // With no player, the tap must not stop the service.
        notif_service.player = null;
        assertEquals("3", tap(screen, list, 2));
        assertNull(shadowOf(screen.getApplication()).getNextStoppedService());

        // With a player present, opening a track first stops notif_service, so the old track ends
        // before the new one starts.
        notif_service.player = new MediaPlayer();
        assertEquals("4", tap(screen, list, 3));
        assertEquals(notif_service.class.getName(),
                shadowOf(screen.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void favouritesShowOnlyMarkedTracks() {
        fav screen = open(fav.class);
        ListView list = screen.findViewById(R.id.tblOfFavoriteBookListView);
        assertEquals(List.of("دریا"), rows(list));
        assertEquals("2", tap(screen, list, 0));
    }

    @Test
    public void listsKeepTheScreenOnWhileTheSettingSaysSo() {
        // The first pass leaves the preference unset and expects the flag set, so an empty setting
        // means keep the screen on. The second pass writes false first; commit writes
        // synchronously, so the next open already reads it.
        for (boolean on : new boolean[] {true, false}) {
            if (!on) {
                RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                        .edit().putBoolean("rushan?", false).commit();
            }
            // Both screens are opened afresh in each pass, so each reads the flag when it is
            // created.
            for (Class<? extends Activity> screen : List.of(List_tracks.class, fav.class)) {
                int flags = open(screen).getWindow().getAttributes().flags;
                assertEquals(on, (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            }
        }
    }
}
