/*
 * End-to-end Robolectric tests of the Player screen. Each test opens Player from a row of the main
 * scene list, using the intent MainActivity starts. It then drives the play, save, timer, stop and
 * effect controls, advancing the looper clock so that fades and dialogs settle. State is checked
 * in several places: the bound PlayerService, the shared Temp_State preferences, the presets
 * database, the notification manager and the resource ids that backgrounds were built from.
 */
package com.normelin.apps.sleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.internal.ads.aqo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Positions of these scenes in the main scene list.
     */
    private static final int CREEK = 5;
    private static final int FOREST = 4;
    private MainActivity main;
    private ActivityController<Player> controller;
    private Player player;

    @Before
    public void start() throws Exception {
        main = (MainActivity) Host.launch().get();
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Clicks the row, builds Player from the intent MainActivity started, and idles so the service
     * binding and sound loading finish before the test reads the fields.
     */
    private Player open(int position) {
        ListView list = main.findViewById(R.id.myListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        controller = Robolectric.buildActivity(Player.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        player = controller.get();
        return player;
    }

    /**
     * The resource id the view's background drawable was made from, used to tell which picture or
     * icon is showing.
     */
    private int art(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * How many notifications are currently posted.
     */
    private int notifications() {
        NotificationManager manager = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().size();
    }

    private void play() {
        player.playButton.performClick();
        // Two seconds gives the fade-in time to reach its target.
        idle(2);
    }

    @Test
    public void openingASceneShowsItLoadsItsSoundsAndRestoresItsLevel() {
        // Seeds a level of 30 under the key the creek scene reads, so opening it must restore 30
        // instead of the default 50.
        main.getSharedPreferences("Temp_State", Context.MODE_PRIVATE).edit().putInt("1main", 30).commit();
        open(CREEK);
        assertEquals("Creek", player.titleView.getText().toString());
        assertEquals(player.getString(R.string.creek_story),
                ((ScrollingTextView) player.findViewById(R.id.story)).getText().toString());
        assertEquals(R.drawable.creekback, art(player.findViewById(R.id.parent_layout)));
        assertEquals(View.VISIBLE, player.sound1Module.getVisibility());
        assertEquals(View.INVISIBLE, player.sound3Module.getVisibility());
        PlayerService service = player.playerService;
        // Creek loads the ambient slot and effect slots 1, 2 and 4; slot 3 stays empty, and its
        // module is invisible.
        assertTrue(service.hasPlayer(0) && service.hasPlayer(1) && service.hasPlayer(2) && service.hasPlayer(4));
        assertFalse(service.hasPlayer(3));
        assertTrue(service.playerSound0.mediaPlayer.isLooping());
        assertEquals(30, player.volumeSeekBar.getProgress());
        assertEquals(R.drawable.play_button, art(player.playButton));
    }

    @Test
    public void favoriteOpensWithItsLevelsAndSwitches() {
        open(FOREST);
        // Switches effect 1 on and sets it to 30 before saving, with the main level at 64.
        player.sound1Module.icon.performClick();
        player.sound1Module.volumeBar.setProgress(30);
        player.volumeSeekBar.setProgress(64);
        player.saveButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.saveText)).setText("Rainy night");
        dialog.findViewById(R.id.saveButton).performClick();
        idle(1);
        // These changes after the save are never stored in the preset, so the reopened favorite
        // must still show 64 and 30.
        player.sound1Module.volumeBar.setProgress(90);
        player.volumeSeekBar.setProgress(20);
        controller.destroy();
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ListView nav = main.findViewById(R.id.navList);
        // Drawer item 1 is Favorites; the new preset is row 0 there.
        nav.performItemClick(null, 1, 1);
        ListView list = main.findViewById(R.id.myListView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        controller = Robolectric.buildActivity(Player.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        player = controller.get();
        assertEquals("Rainy night", player.titleView.getText().toString());
        // A favorite opens with the filled star, its own name as the title and the scene's full
        // background.
        assertEquals(android.R.drawable.star_big_on, art(player.saveButton));
        assertEquals(R.drawable.forest, art(player.findViewById(R.id.parent_layout)));
        assertEquals(64, player.volumeSeekBar.getProgress());
        assertEquals(30, player.sound1Module.volumeBar.getProgress());
        assertEquals(View.VISIBLE, player.sound1Module.volumeBar.getVisibility());
        // Effect 2 was never switched on, so its bar stays hidden.
        assertEquals(View.INVISIBLE, player.sound2Module.volumeBar.getVisibility());
    }

    @Test
    public void playFadesInAndNotifiesThenPauseFadesOutAndRemovesIt() {
        open(FOREST);
        play();
        PlayerService service = player.playerService;
        assertTrue(service.isPlaying());
        // After two seconds the ambient has reached its default target of 0.5, the button shows
        // pause and one notification is posted.
        assertEquals(0.5f, service.currentVolume0, 0.01f);
        assertEquals(R.drawable.pause, art(player.playButton));
        assertEquals(1, notifications());
        NotificationManager manager = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's remote views are inflated so their layout can be clicked; the click
        // must start Player again.
        View shown = shadowOf(manager).getAllNotifications().get(0).contentView.apply(player, new FrameLayout(player));
        shown.findViewById(R.id.layout2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Player.class.getName(), reopen.getComponent().getClassName());

        // Pausing fades out, keeps slot 0 loaded, removes the notification and restores the play
        // icon.
        player.playButton.performClick();
        idle(2);
        assertFalse(service.isPlaying());
        assertTrue(service.hasPlayer(0));
        assertEquals(0, notifications());
        assertEquals(R.drawable.play_button, art(player.playButton));

        play();
        MediaPlayer ambient = service.playerSound0.mediaPlayer;
        controller.destroy();
        // Destroying the screen releases the ambient MediaPlayer, which Robolectric reports as
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ambient).getState());
        // Rebuilding Player from the notification's intent shows Forest again with slot 0 loaded.
        player = Robolectric.buildActivity(Player.class, reopen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Forest", player.titleView.getText().toString());
        assertTrue(service.hasPlayer(0));
    }

    @Test
    public void mainVolumeBarSetsAndRemembersTheLevelPerScene() {
        open(FOREST);
        // The save button and title are set to look like a loaded favorite. Any level change must
        // put back the empty star and the scene name.
        player.saveButton.setBackgroundResource(android.R.drawable.star_big_on);
        player.titleView.setText("Rainy night");
        player.volumeSeekBar.setProgress(70);
        // The level goes to the service as vLevel0, and the target becomes 70 / 100 = 0.7.
        assertEquals(70, player.playerService.vLevel0);
        assertEquals(0.7f, player.playerService.targetVolume0, 0.001f);
        assertEquals(android.R.drawable.star_big_off, art(player.saveButton));
        assertEquals("Forest", player.titleView.getText().toString());
        controller.destroy();
        // The level is remembered per scene: Forest reopens at 70, while Creek keeps the default
        // of 50.
        assertEquals(70, open(FOREST).volumeSeekBar.getProgress());
        controller.destroy();
        assertEquals(50, open(CREEK).volumeSeekBar.getProgress());
    }

    @Test
    public void effectTapSwitchesItsSoundAndItsBarRemembersTheLevel() {
        open(FOREST);
        player.sound1Module.icon.performClick();
        player.sound1Module.volumeBar.setProgress(80);
        assertEquals(80, player.playerService.vLevel1);
        // The effect level is also written to Temp_State under the key read here.
        assertEquals(80, main.getSharedPreferences("Temp_State", Context.MODE_PRIVATE).getInt("10sfx1", 0));
        // A second tap switches the effect off and hides its bar.
        player.sound1Module.icon.performClick();
        assertEquals(View.INVISIBLE, player.sound1Module.volumeBar.getVisibility());
        play();
        PlayerService service = player.playerService;
        assertFalse(service.playerSound1.isPlaying());
        // The target is cleared so the next tap must bring back 0.8 from the stored level 80.
        player.playerService.setTargetVolume(1, 0f);
        player.sound1Module.icon.performClick();
        idle(1);
        // Switching an effect on while playing starts it and shows its bar; other effects stay
        // silent.
        assertTrue(service.playerSound1.isPlaying());
        assertEquals(0.8f, service.targetVolume1, 0.001f);
        assertEquals(View.VISIBLE, player.sound1Module.volumeBar.getVisibility());
        assertFalse(service.playerSound2.isPlaying());
        player.sound1Module.icon.performClick();
        idle(1);
        assertFalse(service.playerSound1.isPlaying());
        // Switching one effect off leaves the ambient sound playing.
        assertTrue(service.isPlaying());
        // A module built straight from the activity has a single child view.
        assertEquals(1, new Sfx_module(player).getChildCount());
    }

    @Test
    public void sleepTimerCountsDownThenFadesPlaybackOut() {
        open(FOREST);
        player.findViewById(R.id.time).performClick();
        // Timer item 1 is short enough that playback has faded out within 60 seconds.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle(2);
        play();
        idle(60);
        assertFalse(player.playerService.isPlaying());

        play();
        player.findViewById(R.id.time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The timer dialog offers 17 choices.
        assertEquals(17, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);
        idle(2);
        assertTrue(player.timerLabel.getText().toString().startsWith("0:0:5"));
        idle(60);
        assertFalse(player.playerService.isPlaying());
        // When the timer ends, the label is cleared, sleepCycles is 0 and the play icon is back.
        assertEquals("", player.timerLabel.getText().toString());
        assertEquals(0, player.playerService.sleepCycles);
        assertEquals(R.drawable.play_button, art(player.playButton));
    }

    @Test
    public void noTimerCancelsTheSleepTimer() {
        open(FOREST);
        play();
        player.findViewById(R.id.time).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle(2);
        player.findViewById(R.id.time).performClick();
        // Item 0 removes the timer, so playback continues 90 seconds later.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle(90);
        assertTrue(player.playerService.isPlaying());
    }

    @Test
    public void saveStoresAPresetOfThreeOrMoreCharacters() {
        open(FOREST);
        player.sound1Module.icon.performClick();
        player.sound3Module.icon.performClick();
        // Tapping effect 3 twice turns it on and then off again, so the row stores sfx3_status 0.
        player.sound3Module.icon.performClick();
        player.volumeSeekBar.setProgress(64);
        player.saveButton.performClick();
        // The play button is hidden while the save dialog is open.
        assertEquals(View.INVISIBLE, player.playButton.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.saveText);
        name.setText("ab");
        dialog.findViewById(R.id.saveButton).performClick();
        // A name shorter than 3 characters gets the toast and keeps the dialog open.
        assertEquals("Enter a name from 3 to 20 characters.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("Rainy night");
        dialog.findViewById(R.id.saveButton).performClick();
        idle(1);
        assertFalse(dialog.isShowing());
        // A valid name closes the dialog, brings back the play button and shows the name with the
        // filled star.
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        assertEquals("Rainy night", player.titleView.getText().toString());
        assertEquals(android.R.drawable.star_big_on, art(player.saveButton));

        Cursor presets = new DatabaseHelper(player).getPresets();
        assertEquals(1, presets.getCount());
        presets.moveToFirst();
        assertEquals("Rainy night", presets.getString(presets.getColumnIndex("name")));
        assertEquals("Forest", presets.getString(presets.getColumnIndex("scene")));
        assertEquals(FOREST, presets.getInt(presets.getColumnIndex("number")));
        assertEquals(R.drawable.forest_main, presets.getInt(presets.getColumnIndex("back")));
        assertEquals(R.color.forest, presets.getInt(presets.getColumnIndex("icon")));
        assertEquals(64, presets.getInt(presets.getColumnIndex("player")));
        // Effect 1 was switched on without moving its bar, so the default level 50 is stored.
        assertEquals(50, presets.getInt(presets.getColumnIndex("sfx1")));
        assertEquals(1, presets.getInt(presets.getColumnIndex("sfx1_status")));
        assertEquals(0, presets.getInt(presets.getColumnIndex("sfx2_status")));
        assertEquals(0, presets.getInt(presets.getColumnIndex("sfx3_status")));
        assertEquals(0, presets.getInt(presets.getColumnIndex("sfx4_status")));
        presets.close();
    }

    @Test
    public void cancelingTheSaveDialogBringsTheControlsBack() {
        open(FOREST);
        player.saveButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        idle(1);
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        assertEquals(View.VISIBLE, player.sound1Module.getVisibility());
    }

    @Test
    public void stopFadesOutReleasesAndFinishes() {
        open(FOREST);
        play();
        PlayerService service = player.playerService;
        player.findViewById(R.id.stop).performClick();
        idle(2);
        // Stop fades out, then releases slot 0 and effect slot 1 and finishes the screen.
        assertFalse(service.hasPlayer(0));
        assertFalse(service.hasPlayer(1));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backFadesOutReleasesAndFinishes() {
        open(FOREST);
        play();
        PlayerService service = player.playerService;
        // Back acts like stop and also removes the notification.
        player.onBackPressed();
        idle(2);
        assertFalse(service.hasPlayer(0));
        assertEquals(0, notifications());
        assertTrue(player.isFinishing());
    }

    @Test
    public void audioFocusLossPausesAndGainResumes() {
        open(FOREST);
        play();
        // Loss of audio focus pauses playback and removes the notification; a gain resumes both.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(2);
        assertFalse(player.playerService.isPlaying());
        assertEquals(0, notifications());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(2);
        assertTrue(player.playerService.isPlaying());
        assertEquals(1, notifications());
    }

    @Test
    public void adsAreRequestedWhenTheSceneOpens() {
        open(FOREST);
        // Opening a scene must set the value read through aqo.a().b and show the ad view.
        assertNotNull(aqo.a().b);
        assertEquals(View.VISIBLE, player.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void serviceIsStartedStickyAndSwipingTheTaskRemovesTheNotification() {
        open(FOREST);
        // Opening Player also starts PlayerService, and onStartCommand returns START_STICKY.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals(Service.START_STICKY, player.playerService.onStartCommand(started, 0, 1));
        play();
        // Swiping the task away removes the playing notification.
        player.playerService.onTaskRemoved(null);
        assertEquals(0, notifications());
    }
}
