/*
 * Robolectric tests of the player screen playlayout and the notif_service it starts. open builds
 * the activity with an "id" extra, then takes the service intent the activity queued and runs it
 * through create and startCommand as the system would, which starts the static
 * notif_service.player. Tests then drive on-screen controls, notification actions sent through
 * send, and dialogs. They check shown text and images, the shared player, stored preferences,
 * files copied to external storage and started intents. The screen and service fields hold the
 * controllers from the latest open, so lifecycle steps and later actions reach the current pair.
 */
package com.evrario.sasy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Every track reports this length in milliseconds: 75 s, which the screen shows as "1 : 15 ".
     */
    static final int DURATION = 75000;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<playlayout> screen;
    private ServiceController<notif_service> service;

    @Before
    public void tellTheHostAboutTheMedia() {
        // Runs before each test and gives every media source DURATION as its length and no
        // preparation delay, so prepare finishes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    /** Opens the player with a track id as the lists do, then runs the service it starts as the system would. */
    private playlayout open(String id) {
        return open(new Intent(app, playlayout.class).putExtra("id", id));
    }

    private playlayout open(Intent track) {
        screen = Robolectric.buildActivity(playlayout.class, track).setup();
        // getNextStartedService consumes the intent playlayout queued. startCommand uses flags 0
        // and start id 1, so the service shows the foreground notification and starts the player
        // the activity prepared.
        service = Robolectric.buildService(notif_service.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return screen.get();
    }

    private void send(String action) {
        // Sends a new action to the same running service with start id 2, so onStartCommand
        // forwards play, prev and next to playlayout's views, or stops the service on stop.
        service.withIntent(new Intent(app, notif_service.class).setAction(action)).startCommand(0, 2);
    }

    /**
     * Moves the main looper clock forward, which runs posted seek-bar updates and the player's
     * completion.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(playlayout player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Inflates the notification's RemoteViews into a real view so the play button's image can be
     * read. Id 1 is the id the service passes to startForeground.
     */
    private int notificationPlayIcon() {
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        View layout = shown.contentView.apply(app, new FrameLayout(app));
        return imageOf(layout.findViewById(R.id.playnotify));
    }

    /** Presses the control that shows this word, as the user would. */
    private static void press(playlayout player, String word) {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the word, ignoring case. The
        // first match is clicked, and an empty result throws IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        player.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void openingATrackShowsItAndPlayAndPauseToggle() {
        playlayout player = open("2");
        assertEquals("دریا", text(player, R.id.textView1));
        assertEquals("موج ها به ساحل می رسند.", text(player, R.id.titleup));
        assertEquals(DURATION, ((SeekBar) player.findViewById(R.id.seekBar11)).getMax());
        assertTrue(notif_service.player.isPlaying());
        // After 2500 ms, elapsed time shows as "0 : 2 " and the 75000 ms total as "1 : 15 ".
        // Seconds are not zero-padded and each label ends in a space.
        idle(2500);
        assertEquals("0 : 2 ", text(player, R.id.textVo));
        assertEquals("1 : 15 ", text(player, R.id.textVp));

        ImageView play = player.findViewById(R.id.image33);
        // The first click pauses; the status text, the screen icon and the notification icon must
        // all follow the player.
        play.performClick();
        assertFalse(notif_service.player.isPlaying());
        assertEquals("مکث", text(player, R.id.txtStatee));
        assertEquals(R.drawable.play, imageOf(play));
        assertEquals(R.drawable.play, notificationPlayIcon());
        play.performClick();
        assertTrue(notif_service.player.isPlaying());
        assertEquals("در حال پخش", text(player, R.id.txtStatee));
        assertEquals(R.drawable.pause, imageOf(play));
        assertEquals(R.drawable.pause, notificationPlayIcon());
    }

    @Test
    public void nextAndPreviousKeepToTheTracksAndAnEndedTrackMovesOn() {
        playlayout player = open("1");
        // On the first track, prev shows a toast and keeps the same track.
        player.findViewById(R.id.preno).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("اولین"));
        assertEquals("باران", text(player, R.id.textView1));

        MediaPlayer first = notif_service.player;
        // The track is paused before next. Next still releases the old player (state END) and
        // starts the new one playing.
        player.findViewById(R.id.image33).performClick();
        player.findViewById(R.id.nexno).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("دریا", text(player, R.id.textView1));
        assertTrue(notif_service.player.isPlaying());
        MediaPlayer second = notif_service.player;
        // Waiting past DURATION lets the completion fire, which moves on to track 3 and plays it.
        idle(DURATION + 500);
        assertFalse(second.isPlaying());
        assertEquals("شب", text(player, R.id.textView1));
        assertTrue(notif_service.player.isPlaying());

        player.findViewById(R.id.preno).performClick();
        assertEquals("دریا", text(player, R.id.textView1));
        // Opening track 5 replaces both controllers. On the last track, next shows a toast and
        // stays.
        player = open("5");
        player.findViewById(R.id.nexno).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("آخرین"));
        assertEquals("کوه", text(player, R.id.textView1));
    }

    @Test
    public void repeatLoopsThisTrackAndTheNext() {
        playlayout player = open("3");
        TextView repeat = player.findViewById(R.id.rep);
        // Looping is set on the current player, and after next the new player loops too, so the
        // setting carries over to the next track.
        repeat.performClick();
        assertTrue(notif_service.player.isLooping());
        assertEquals("تکرار روشن", repeat.getText().toString());
        player.findViewById(R.id.nexno).performClick();
        assertTrue(notif_service.player.isLooping());
        repeat.performClick();
        assertFalse(notif_service.player.isLooping());
        assertEquals("تکرار خاموش", repeat.getText().toString());
    }

    @Test
    public void favouriteToggleIsStoredAndListed() {
        playlayout player = open("1");
        ImageView favourite = player.findViewById(R.id.favicon);
        assertEquals(R.drawable.favoff, imageOf(favourite));
        favourite.performClick();
        assertEquals(R.drawable.favon, imageOf(favourite));
        // Marking track 1 grows the fav list from the one marked track to both; unmarking returns
        // it to one.
        assertEquals(List.of("باران", "دریا"), ListsTest.rows(ListsTest.open(fav.class).findViewById(R.id.tblOfFavoriteBookListView)));
        favourite.performClick();
        assertEquals(R.drawable.favoff, imageOf(favourite));
        assertEquals(List.of("دریا"), ListsTest.rows(ListsTest.open(fav.class).findViewById(R.id.tblOfFavoriteBookListView)));
    }

    @Test
    public void shareAsksForStorageOrSendsToSettingsThenSharesTheSoundOnce() {
        playlayout player = open("4");
        // Without the storage permission, share only requests WRITE_EXTERNAL_STORAGE.
        player.findViewById(R.id.esht).performClick();
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(shadowOf(player).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result callback is called directly with request code 100 and a grant. Share then
        // copies the track to external storage, where the length check shows a non-empty copy, and
        // starts a chooser that wraps a content URI from the file provider.
        player.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        File copy = new File(Environment.getExternalStorageDirectory(), "bahar.mp3");
        assertTrue(copy.length() > 1000);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.evrario.music.fileprovider", shared.getAuthority());

        // Clears earlier intents so the checks below see only new starts.
        shadowOf(player).clearNextStartedActivities();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, share shows a dialog, and its positive button opens the
        // app's details in settings.
        player.findViewById(R.id.esht).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs work already posted, without moving the clock.
        idle(0);
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Simulates the trip to settings: the screen stops, the permission is granted there, the
        // result comes back cancelled, and the screen restarts.
        screen.pause().stop();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(player).receiveResult(settings, Activity.RESULT_CANCELED, null);
        screen.restart().start().resume();
        // A second pause and resume follows; the chooser is found once and the next read is null,
        // so returning from settings shares once, not on every resume.
        screen.pause().resume();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(player).getNextStartedActivity().getAction());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    /** The host's media store, as far as the bell needs it: it keeps each row that is inserted. */
    public static class MediaStoreHost extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the row's list index, which the bell test uses to find the inserted row.
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        @Override
        public String getType(Uri uri) {
            return rows.get((int) ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void bellSetsTheSoundAsRingtoneAlarmOrNotification() {
        // Registered under the media store authority before the player opens, so the bell's
        // inserts land in rows.
        MediaStoreHost media = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        playlayout player = open("5");
        AppOpsManager rights = app.getSystemService(AppOpsManager.class);
        // With write-settings denied, the bell opens the manage-write-settings screen and its
        // dialog ends up closed.
        shadowOf(rights).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        player.findViewById(R.id.bell).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(rights).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With write-settings allowed, the bell copies the track to external storage and shows a
        // dialog of three choices.
        player.findViewById(R.id.bell).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        File copy = new File(Environment.getExternalStorageDirectory(), "kooh.mp3");
        assertTrue(copy.length() > 1000);
        int[] choices = {R.id.ring, R.id.alarm, R.id.notify};
        String[] settings = {Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND};
        String[] kinds = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION};
        // Each choice stores, in its system setting, a URI to a newly inserted row. That row's
        // DATA is the copy's path and its matching kind flag is true.
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(choices[i]).performClick();
            Uri sound = Uri.parse(Settings.System.getString(app.getContentResolver(), settings[i]));
            ContentValues row = media.rows.get((int) ContentUris.parseId(sound));
            assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(row.getAsBoolean(kinds[i]));
        }
    }

    @Test
    public void fontSizeAndSpacingChangeTheTextAndComeBack() {
        playlayout player = open("1");
        TextView title = player.findViewById(R.id.titleup);
        press(player, "فونت");
        // The second font button sets the BNazanin typeface on the title.
        ShadowDialog.getLatestDialog().findViewById(R.id.font_btn2).performClick();
        assertEquals(player.BNazanin, title.getTypeface());

        press(player, "اندازه");
        SeekBar size = ShadowDialog.getLatestDialog().findViewById(R.id.seek1);
        // While dragging, the size follows the progress (5). When the drag ends, the title is set
        // to 10, not 5.
        size.setProgress(5);
        assertEquals(5f, title.getTextSize(), 0.01);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(10f, title.getTextSize(), 0.01);

        press(player, "فاصله");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.space_seek)).setProgress(30);
        assertEquals(30f, title.getLineSpacingExtra(), 0.01);

        // A newly opened track reads font, size and spacing back, so all three were stored.
        playlayout again = open("2");
        title = again.findViewById(R.id.titleup);
        assertEquals(again.BNazanin, title.getTypeface());
        assertEquals(10f, title.getTextSize(), 0.01);
        assertEquals(30f, title.getLineSpacingExtra(), 0.01);

        // The default control restores Mitra, size 15 and spacing 0, and stores "15" as a string
        // under "Size" in the default preferences.
        press(again, "پیش فرض");
        assertEquals(again.Mitra, title.getTypeface());
        assertEquals(15f, title.getTextSize(), 0.01);
        assertEquals(0f, title.getLineSpacingExtra(), 0.01);
        assertEquals("15", PreferenceManager.getDefaultSharedPreferences(app).getString("Size", null));
    }

    /** Picks the brightest, fullest colour in the open colour picker and takes it. */
    private static void pickColour() {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Lets the picker lay out, so the field has a width before it is touched.
        idle(100);
        View field = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // A touch at x = width and y = 0 is the top-right corner of the saturation-brightness
        // field, then the positive button takes the colour.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.getWidth(), 0, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void colourPickersChangeTheTextAndAreSavedOnPause() {
        playlayout player = open("1");
        TextView title = player.findViewById(R.id.titleup);
        press(player, "رنگ زمینه");
        pickColour();
        int background = ((ColorDrawable) title.getBackground()).getColor();
        // Color.rgb(233, 244, 255) is the title's starting background, so any different colour
        // shows the pick was applied.
        assertNotEquals(Color.rgb(233, 244, 255), background);
        press(player, "رنگ متن");
        pickColour();
        int text = title.getCurrentTextColor();
        assertNotEquals(Color.BLACK, text);

        SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The colour is not stored when picked; pausing the screen writes it to "color" in
        // "setting".
        assertFalse(setting.contains("color"));
        screen.pause();
        assertEquals(background, setting.getInt("color", 0));

        title = open("2").findViewById(R.id.titleup);
        assertEquals(background, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(text, title.getCurrentTextColor());
    }

    @Test
    public void openingATrackPlaysItInTheForeground() {
        open("1");
        // The foreground notification uses channel "notifbala" and is ongoing, and its button
        // shows pause because the track is playing.
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("notifbala", shown.getChannelId());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.pause, notificationPlayIcon());
        assertTrue(notif_service.player.isPlaying());

        // Destroying the screen removes its run callback from the static seekHandler, so no seek
        // updates are left pending after the screen is gone.
        screen.pause().stop().destroy();
        assertFalse(playlayout.seekHandler.hasCallbacks(screen.get().run));
    }

    @Test
    public void theNotificationBodyReopensThePlayingTrack() {
        // Track 3 is paused, then the notification body's intent is opened. It reopens track 3,
        // releases the old player and starts a new one playing.
        open("3").findViewById(R.id.image33).performClick();
        MediaPlayer first = notif_service.player;
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        playlayout player = open(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("شب", text(player, R.id.textView1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(notif_service.player.isPlaying());
    }

    @Test
    public void notificationActionsWorkOnThePlayingTrack() {
        playlayout player = open("4");
        // play toggles through the screen's own control, so two sends pause and then resume, and
        // the notification icon follows.
        send("play");
        assertFalse(notif_service.player.isPlaying());
        assertEquals(R.drawable.play, notificationPlayIcon());
        send("play");
        assertTrue(notif_service.player.isPlaying());

        send("next");
        assertEquals("کوه", text(player, R.id.textView1));
        // On the last track, next shows a toast; prev then steps back to track 4 and keeps
        // playing.
        send("next");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("آخرین"));
        send("prev");
        assertEquals("بهار", text(player, R.id.textView1));
        assertTrue(notif_service.player.isPlaying());

        // stop makes the service stop itself. Its destruction then stops the player, and no
        // notification remains.
        send("stop");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(notif_service.player.isPlaying());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void openingATrackFromAListStopsThePlayingOne() {
        open("1");
        MediaPlayer first = notif_service.player;
        List_tracks list = ListsTest.open(List_tracks.class);
        ListView rows = list.findViewById(R.id.tblstory);
        // Tapping a row while a player exists stops notif_service, and running its destruction
        // stops the first player.
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        assertEquals(notif_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(first.isPlaying());

        // The playlayout intent the list started opens track 3 with a new player that is playing.
        playlayout player = open(shadowOf(list).getNextStartedActivity());
        assertEquals("شب", text(player, R.id.textView1));
        assertTrue(notif_service.player.isPlaying());
    }
}
