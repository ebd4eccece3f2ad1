/*
 * Plays one sound scene, a main ambient track plus up to four effect slots, by driving a
 * PlayerService that the activity both binds and starts. onCreate reads the scene and preset
 * values from the intent extras and dresses the screen for that scene. It also binds the effect
 * modules, wires the controls and loads ads. onServiceConnected runs later: it loads the same
 * scene's sounds into the service, builds the service's notification, and applies either the
 * scene's last main volume or the favorite's stored volumes. Play, pause, audio-focus changes and
 * the sleep timer all act on the service, while the "main" flag in the "Prefs" file mirrors
 * whether playback is on. Stop, back and onDestroy release the players; scene names must match the
 * switch labels exactly, since every switch uses them to pick sounds, artwork and preference keys.
 */
package com.normelin.apps.sleepsounds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.aod;
import com.google.android.gms.internal.ads.aoi;
import com.google.android.gms.internal.ads.aom;
import com.google.android.gms.internal.ads.aqo;
import com.google.android.gms.internal.ads.aqp;
import com.google.android.gms.internal.ads.ml;

import java.util.concurrent.TimeUnit;

public class Player extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    //variables
    private SharedPreferences prefs;
    /**
     * The activity's own preferences from getPreferences; onCreate keeps the ADD_COUNTER start
     * count here, and that count decides showAd.
     */
    private SharedPreferences defaultPrefs;
    /**
     * The "Temp_State" file, holding each scene's last main volume under keys "1main" to "19main".
     * The main seek bar listener writes it, and onServiceConnected reads it when the scene is not
     * a favorite.
     */
    SharedPreferences tempPrefs;
    private AudioManager audioManager;
    /**
     * Main and effect volumes and effect on/off flags as read from the intent extras. The volumes
     * are applied only in the favorite branch of onServiceConnected, and the flags go to the
     * modules' bind calls in onCreate.
     */
    private int mainVolume;
    private boolean sfxStatus1;
    private boolean sfxStatus2;
    private boolean sfxStatus3;
    private boolean sfxStatus4;
    private int sfxVolume2;
    private int sfxVolume1;
    private int sfxVolume3;
    private int sfxVolume4;

    //UI variables
    //controls and layouts
    DatabaseHelper presetDbHelper;
    /**
     * Starts with presetName from the extras; showUnsavedState and the main seek bar listener
     * switch it to sceneName, and loading or saving a favorite sets a preset name again.
     */
    MyTextView titleView = null;
    /**
     * Its background doubles as the play state icon: play_button while stopped and pause while
     * playing, set by the click handler, the focus listener and the timer loop.
     */
    Button playButton = null;
    private Button stopButton = null;
    private Button timerButton = null;
    /**
     * The star marks whether the screen matches a saved favorite: star_big_on after a favorite is
     * loaded or saved, and star_big_off after any volume change.
     */
    ImageButton saveButton = null;
    private ScrollingTextView storyView = null;
    private ConstraintLayout parentLayout = null;
    private ConstraintLayout upLayout = null;
    private ConstraintLayout downLayout = null;
    /**
     * Main track volume; its listener divides progress by 100 for slot 0 of the service and also
     * stores the raw progress under the scene's key in tempPrefs.
     */
    SeekBar volumeSeekBar;

    //preset values
    String sceneName;
    /**
     * Preset values copied from the extras; presetOrder, backIndex and iconIndex are used only as
     * columns of the row that the save dialog inserts.
     */
    private String presetName;
    int presetOrder;
    int backIndex;
    int iconIndex;
    private boolean favorite;

    //ad
    private AdView adView;
    /**
     * Loaded in onCreate, and shown, if loading has finished, just before the stop button or back
     * finishes the activity.
     */
    private InterstitialAd interstitialAd;
    /**
     * False only on the start that resets ADD_COUNTER. The exit check then shows a loaded
     * interstitial for sure, while on other starts it shows one only about 30 percent of the time.
     */
    private boolean showAd = true;

    /**
     * Shows the sleep timer's remaining time as hours:minutes:seconds while a timer option is
     * chosen, and is blank otherwise.
     */
    MyTextView timerLabel = null;
    /**
     * Effect slots 1 to 4 as views. Each is bound to a sound index in onCreate and attached to the
     * service with the same slot number in onServiceConnected; slot 4 gets index 24 in every
     * scene.
     */
    Sfx_module sound1Module;
    Sfx_module sound2Module;
    Sfx_module sound3Module;
    Sfx_module sound4Module;

    /**
     * Holds bindService's result from onCreate and decides whether onDestroy unbinds;
     * onServiceConnected also sets it true.
     */
    private boolean serviceBound = false;
    // Runs the one loop that refreshes the timer label.
    private final Handler countdownHandler = new Handler();
    /**
     * Set in onServiceConnected and cleared in onDestroy. The play, stop, timer and seek bar
     * handlers read it without a null check, so they need the connection to have completed first.
     */
    PlayerService playerService;

    /**
     * Receives the service once the bindService call in onCreate connects. The callback arrives on
     * the main thread after onCreate has returned, so the views, modules and seek bar listener it
     * uses are already in place.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        //called once the activity is bound to the service
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            PlayerService.PlayerBinder playerBinder = (PlayerService.PlayerBinder) binder;
            //returns the PlayerService
            playerService = playerBinder.getService();
            // Starting the service as well as binding it keeps the service alive after onDestroy
            // unbinds, because a started service runs until it is stopped.
            playerService.startService(new Intent(Player.this, PlayerService.class));

            //build the playback notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(playerService.getBaseContext())
                    .setContentTitle("Nature Sleep Sounds").setSmallIcon(R.drawable.ic_stat_audiotrack);
            // The builder, custom view and notification manager made here are stored in the
            // service's own fields; onDestroy clears those same fields.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            playerService.notificationBuilder = notificationBuilder;
            // The custom notification layout is built from the app's package name and filled with
            // the launcher icon, a title and a tap hint in fixed colors.
            playerService.remoteViews = new RemoteViews("com.normelin.apps.sleepsounds", R.layout.notificationview);
            playerService.remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
            playerService.remoteViews.setTextViewText(R.id.text1, "Nature Sleep Sounds");
            playerService.remoteViews.setTextViewText(R.id.text2, "Playing! Tap to open..");
            playerService.remoteViews.setTextColor(R.id.text1, Color.BLACK);
            playerService.remoteViews.setTextColor(R.id.text2, Color.GRAY);
            // Tapping the layout2 view of the notification opens Player through this intent.
            Intent intent = new Intent(playerService.getApplicationContext(), Player.class);
            // SINGLE_TOP brings back an existing Player on top of the task instead of stacking a
            // new one. ACTION_MAIN with CATEGORY_LAUNCHER makes the intent match a launcher start.
            // The scene's extras go along, so a Player made anew opens the same scene.
            intent.putExtras(getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // With request code 0 and no flags, an existing PendingIntent that matches this intent
            // apart from its extras is returned as it is, keeping the extras it was first made
            // with.
            playerService.remoteViews.setOnClickPendingIntent(R.id.layout2,
                    PendingIntent.getActivity(playerService.getApplicationContext(), 0, intent, 0));
            playerService.notificationBuilder.setContent(playerService.remoteViews);
            playerService.notificationManager = (NotificationManager) playerService.getBaseContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Marks the binding as live, so onDestroy unbinds.
            serviceBound = true;

            //load the effect sounds of the scene
            switch (sceneName) {
                // Loads each effect slot the scene uses into the service and attaches all four
                // modules; slots left unloaded are attached with false, and they are the same
                // modules onCreate hid. Each slot's sound index equals the one given to bind in
                // onCreate for that scene, e.g. Creek loads 27, 8 and 24 into slots 1, 2 and 4.
                case "Creek":
                    playerService.loadSound(1, 27);
                    playerService.loadSound(2, 8);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Wind":
                    playerService.loadSound(1, 20);
                    playerService.loadSound(2, 15);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Tent":
                    playerService.loadSound(1, 15);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, false);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
                // Car and Train share one case because their effect indexes 26, 15 and 24 are the
                // same; the next switch still gives each its own main track.
                case "Car":
                case "Train":
                    playerService.loadSound(1, 26);
                    playerService.loadSound(2, 15);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Airplane":
                    playerService.loadSound(1, 14);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, false);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Night Camp":
                    playerService.loadSound(1, 6);
                    playerService.loadSound(2, 3);
                    playerService.loadSound(3, 8);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, true);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Night Lake":
                    playerService.loadSound(1, 3);
                    playerService.loadSound(2, 8);
                    playerService.loadSound(3, 10);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, true);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Sea Waves":
                    playerService.loadSound(1, 12);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, false);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Forest":
                    playerService.loadSound(1, 27);
                    playerService.loadSound(2, 5);
                    playerService.loadSound(3, 11);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, true);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Rainforest":
                    playerService.loadSound(1, 28);
                    playerService.loadSound(2, 15);
                    playerService.loadSound(3, 2);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, true);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Winter":
                    playerService.loadSound(1, 21);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, false);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Winter Inside":
                    playerService.loadSound(1, 7);
                    playerService.loadSound(2, 15);
                    playerService.loadSound(3, 22);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, true);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Cave":
                    playerService.loadSound(1, 4);
                    playerService.loadSound(2, 6);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Underwater":
                    playerService.loadSound(1, 17);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, false);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Japanese Scenery":
                    playerService.loadSound(1, 29);
                    playerService.loadSound(2, 13);
                    playerService.loadSound(3, 19);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, true);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Swamp":
                    playerService.loadSound(1, 3);
                    playerService.loadSound(2, 25);
                    playerService.loadSound(3, 11);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, true);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Ship":
                    playerService.loadSound(1, 15);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, false);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
                case "Waterfall":
                    playerService.loadSound(1, 0);
                    playerService.loadSound(2, 20);
                    playerService.loadSound(4, 24);
                    sound1Module.attach(playerService, 1, true);
                    sound2Module.attach(playerService, 2, true);
                    sound3Module.attach(playerService, 3, false);
                    sound4Module.attach(playerService, 4, true);
                    break;
            }

            //load the main ambient track of the scene
            switch (sceneName) {
                // Creates the scene's main ambient track as slot 0 of the service; Night Camp,
                // Night Lake and Swamp all use nightlake_main. A new AmbientPlayer is made on each
                // connection.
                case "Creek":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.creek_main);
                    break;
                case "Wind":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.wind_main);
                    break;
                case "Tent":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.raintent_main);
                    break;
                case "Car":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.car_main);
                    break;
                case "Train":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.train_main);
                    break;
                case "Airplane":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.airplane_main);
                    break;
                case "Night Camp":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.nightlake_main);
                    break;
                case "Night Lake":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.nightlake_main);
                    break;
                case "Sea Waves":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.seawave_main);
                    break;
                case "Forest":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.forest_main);
                    break;
                case "Rainforest":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.rainforest_main);
                    break;
                case "Winter":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.winter_main);
                    break;
                case "Winter Inside":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.winterinside_main);
                    break;
                case "Cave":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.cave_main);
                    break;
                case "Underwater":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.underwater_main);
                    break;
                case "Japanese Scenery":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.japaniese_main);
                    break;
                case "Swamp":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.nightlake_main);
                    break;
                case "Ship":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.ship_main);
                    break;
                case "Waterfall":
                    playerService.playerSound0 = new AmbientPlayer(playerService, R.raw.waterfall_main);
                    break;
            }
            // Prepares the new main track before the volume calls below and before the play button
            // can start it.
            playerService.playerSound0.prepare();

            // A non-favorite gets back the scene's last main volume from tempPrefs; a favorite
            // gets the volumes carried in its extras and shows its own name.
            if(!favorite) {
                //ambient player
                int ambientVolume = 0;

                // Each scene has its own key, numbered in the order of these cases, and the main
                // seek bar listener writes the same keys. A scene that was never changed reads the
                // default 50; for example, a first visit to Forest reads "10main" as 50 and sets
                // slot 0 to 0.5.
                switch (sceneName) {
                    case "Creek":
                        ambientVolume = tempPrefs.getInt("1main", 50);
                        break;
                    case "Wind":
                        ambientVolume = tempPrefs.getInt("2main", 50);
                        break;
                    case "Tent":
                        ambientVolume = tempPrefs.getInt("3main", 50);
                        break;
                    case "Car":
                        ambientVolume = tempPrefs.getInt("4main", 50);
                        break;
                    case "Train":
                        ambientVolume = tempPrefs.getInt("5main", 50);
                        break;
                    case "Airplane":
                        ambientVolume = tempPrefs.getInt("6main", 50);
                        break;
                    case "Night Camp":
                        ambientVolume = tempPrefs.getInt("7main", 50);
                        break;
                    case "Night Lake":
                        ambientVolume = tempPrefs.getInt("8main", 50);
                        break;
                    case "Sea Waves":
                        ambientVolume = tempPrefs.getInt("9main", 50);
                        break;
                    case "Forest":
                        ambientVolume = tempPrefs.getInt("10main", 50);
                        break;
                    case "Rainforest":
                        ambientVolume = tempPrefs.getInt("11main", 50);
                        break;
                    case "Winter":
                        ambientVolume = tempPrefs.getInt("12main", 50);
                        break;
                    case "Winter Inside":
                        ambientVolume = tempPrefs.getInt("13main", 50);
                        break;
                    case "Cave":
                        ambientVolume = tempPrefs.getInt("14main", 50);
                        break;
                    case "Underwater":
                        ambientVolume = tempPrefs.getInt("15main", 50);
                        break;
                    case "Japanese Scenery":
                        ambientVolume = tempPrefs.getInt("16main", 50);
                        break;
                    case "Swamp":
                        ambientVolume = tempPrefs.getInt("17main", 50);
                        break;
                    case "Ship":
                        ambientVolume = tempPrefs.getInt("18main", 50);
                        break;
                    case "Waterfall":
                        ambientVolume = tempPrefs.getInt("19main", 50);
                        break;
                }

                playerService.setCurrentVolume(0, (ambientVolume / 100.0f));
                // This also runs the seek bar listener, which writes the same value back under the
                // scene's key and turns the star off, the same state the star line below sets.
                volumeSeekBar.setProgress(ambientVolume);

                saveButton.setBackgroundResource(android.R.drawable.star_big_off);

            } else {
                //main player
                playerService.setCurrentVolume(0, (mainVolume / 100.0f));
                // Like the non-favorite branch, this runs the seek bar listener when the value
                // changes, which stores mainVolume under the scene's key in tempPrefs.
                volumeSeekBar.setProgress(mainVolume);
                //sound modules
                sound1Module.setSfxVolume(sfxVolume1);
                // The effect modules get the volumes from the extras, the same kind of value that
                // the save dialog reads back through getSfxVolume.
                sound2Module.setSfxVolume(sfxVolume2);
                sound3Module.setSfxVolume(sfxVolume3);
                sound4Module.setSfxVolume(sfxVolume4);
                //saved state toggle
                saveButton.setBackgroundResource(android.R.drawable.star_big_on);
                // Together with the star line above, this comes after setProgress, so the
                // favorite's star and name replace the unsaved look that the seek bar listener has
                // just set.
                titleView.setText(presetName);
            }
        }

        // playerService and serviceBound are left as they are here.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays until onDestroy unbinds it.
        }
    };

    /**
     * Wraps the incoming context in FontContextWrapper before the activity is attached, so every
     * resource and service lookup of this activity goes through that wrapper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new FontContextWrapper(newBase));
    }

    //switch to play the audio
    private void startPlayback() {
        // Requests focus first, then starts the main track in slot 0, resumes each effect module,
        // and finally stores "main" as true so isPlaying() reports on. Callers show the
        // notification and switch the button icon themselves.
        requestAudioFocus();
        playerService.startPlayer(0);
        sound1Module.resume();
        sound2Module.resume();
        sound3Module.resume();
        sound4Module.resume();
        savePlayState(0, true);
    }

    //switch to pause the audio
    private void pausePlayback() {

        // Fades out the main track only while the service reports playing, stops each effect
        // module that exists, and stores "main" as false. The stop button and back then poll the
        // service until it no longer reports playing before they release anything.
        if (playerService.isPlaying()) {
            playerService.fadeOutPlayer(0);
        }

        if (sound1Module != null) {
            sound1Module.stop();
        }
        if (sound2Module != null) {
            sound2Module.stop();
        }
        if (sound3Module != null) {
            sound3Module.stop();
        }
        if (sound4Module != null) {
            sound4Module.stop();
        }

        savePlayState(0, false);
    }

    /**
     * Reads the stored flag rather than asking the service, so it reflects the last
     * savePlayState(0, ...) call and is false until the first one.
     */
    final boolean isPlaying() {
        return prefs.getBoolean("main", false);
    }

    //stores the on/off state of a player
    private void savePlayState(int slot, boolean isOn) {

        // Fetches "Prefs" again on each call and keeps it in prefs, which isPlaying reads. Slot 0
        // is the main track under "main" and slots 1 to 4 are "sfx1" to "sfx4"; any other slot
        // writes nothing, although apply still runs.
        prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        switch (slot) {
            case 0:
                editor.putBoolean("main", isOn);
                break;
            case 1:
                editor.putBoolean("sfx1", isOn);
                break;
            case 2:
                editor.putBoolean("sfx2", isOn);
                break;
            case 3:
                editor.putBoolean("sfx3", isOn);
                break;
            case 4:
                editor.putBoolean("sfx4", isOn);
                break;
        }
        editor.apply();

    }

    //changes the icon on the button to indicate unsaved state
    public final void showUnsavedState () {

        // Marks the screen as different from a saved favorite: the star goes off and the title
        // falls back to the scene name. Each effect volume listener calls it on every progress
        // change.
        saveButton.setBackgroundResource(android.R.drawable.star_big_off);
        titleView.setText(sceneName);
    }

    /**
     * Makes visible again the same twelve views that showSaveDialog hides, so the two methods must
     * list the same views.
     */
    public final void showControls() {
        titleView.setVisibility(View.VISIBLE);
        sound1Module.setVisibility(View.VISIBLE);
        timerLabel.setVisibility(View.VISIBLE);
        sound2Module.setVisibility(View.VISIBLE);
        sound3Module.setVisibility(View.VISIBLE);
        sound4Module.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        timerButton.setVisibility(View.VISIBLE);
        volumeSeekBar.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);

    }

    /**
     * Called from onCreate and from every startPlayback; later focus changes arrive in
     * onAudioFocusChange, with this activity as the listener.
     */
    private void requestAudioFocus() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    //checks the state of the audio focus
    @Override
    public void onAudioFocusChange(int focusState) {
        //Invoked when the audio focus of the system is updated.
        if (focusState <= 0) {
            //lost focus f.e. phone call, stop playback
            if (isPlaying() && playerService != null) {
                // Focus values of zero or less are treated as losses, since the platform reports
                // losses as negative numbers and gains as positive ones. On a loss, playback is
                // paused only if the stored flag says it is on; the timer is cancelled with reset
                // false, so the label keeps its last time.
                pausePlayback();
                playerService.cancelNotification();
                savePlayState(0, false);
                cancelTimer(false);
                if (playButton!= null) {
                    playButton.setBackgroundResource(R.drawable.play_button);
                }
            }
        } else if (!isPlaying() && playerService != null) {
            //resume playback
            startPlayback();
            // Any gain while the stored flag is off starts playback and the notification. A chosen
            // timer option (sleepCycles not 0) is restarted from the timeRemaining that the
            // service holds.
            playerService.showNotification();
            if (playerService.sleepCycles!= 0) {
                playerService.startSleepTimer(playerService.timeRemaining);
            }
            savePlayState(0, true);
            if (playButton != null) {
                playButton.setBackgroundResource(R.drawable.pause);
            }
        }
    }

    /**
     * Cancels the service's timer if one exists; reset also blanks the label. Without a service
     * nothing happens, including the label reset.
     */
    private void cancelTimer(boolean reset) {
        if (playerService!= null) {
            if (playerService.sleepTimer != null) {
                playerService.sleepTimer.cancel();
            }
            if (reset) {
                timerLabel.setText("");
            }
        }
    }

    /**
     * The extras carry effect states as ints. Only 1 counts as on, so a missing key, which reads
     * as 0, gives off.
     */
    private static boolean isOn(int value) {
        return value == 1;
    }

    //shows the list of sleep timer durations
    private void showTimerDialog() {
        // The position of the chosen item is stored in sleepCycles and doubles as the option index
        // of applyTimer, so the list order must match its cases.
        AlertDialog.Builder timerBuilder = new AlertDialog.Builder(this);
        // Index 0 means no timer, and the other positions map to durations in applyTimer; e.g.
        // position 4, "10 minutes", is 600000 ms.
        CharSequence[] timerOptions = {"No timer", "1 minute", "3 minutes", "5 minutes", "10 minutes", "15 minutes",
                "20 minutes", "30 minutes", "40 minutes", "1 hour", "2 hours", "3 hours", "4 hours", "5 hours",
                "6 hours", "7 hours", "8 hours"};
        timerBuilder.setTitle(" Select Time ");
        // No item is checked when the dialog is built; the current option is checked after show().
        timerBuilder.setSingleChoiceItems(timerOptions, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A pick applies the timer, starts the label loop and closes the dialog. Picking
                // the running option again restarts the timer from its full length.
                playerService.sleepCycles = which;
                applyTimer(playerService.sleepCycles);
                startTimerCountdown();
                dialog.cancel();
            }
        });
        AlertDialog timerDialog = timerBuilder.create();
        timerDialog.show();
        // The dialog's list view is filled only once the dialog is created and shown, so the saved
        // option can be checked only after show().
        timerDialog.getListView().setItemChecked(playerService.sleepCycles, true);
    }

    //starts the chosen timer while playing, otherwise only stores its duration
    private void applyTimer(int option) {
        // Maps an option index to milliseconds, e.g. 9 gives 3600000, one hour. While playing, the
        // timer starts at once, and 0 cancels it and blanks the label. While paused, only
        // timeRemaining is set, 0 zeroes it, and the play button starts the timer from there
        // later. Indexes outside 0 to 16 change nothing, and without a service the call does
        // nothing.
        if (playerService != null) {
            if (isPlaying()) {
                switch (option) {
                    case 0:
                        cancelTimer(true);
                        return;
                    case 1:
                        playerService.startSleepTimer(60000L);
                        return;
                    case 2:
                        playerService.startSleepTimer(180000L);
                        return;
                    case 3:
                        playerService.startSleepTimer(300000L);
                        return;
                    case 4:
                        playerService.startSleepTimer(600000L);
                        return;
                    case 5:
                        playerService.startSleepTimer(900000L);
                        return;
                    case 6:
                        playerService.startSleepTimer(1200000L);
                        return;
                    case 7:
                        playerService.startSleepTimer(1800000L);
                        return;
                    case 8:
                        playerService.startSleepTimer(2400000L);
                        return;
                    case 9:
                        playerService.startSleepTimer(3600000L);
                        return;
                    case 10:
                        playerService.startSleepTimer(7200000L);
                        return;
                    case 11:
                        playerService.startSleepTimer(10800000L);
                        return;
                    case 12:
                        playerService.startSleepTimer(14400000L);
                        return;
                    case 13:
                        playerService.startSleepTimer(18000000L);
                        return;
                    case 14:
                        playerService.startSleepTimer(21600000L);
                        return;
                    case 15:
                        playerService.startSleepTimer(25200000L);
                        return;
                    case 16:
                        playerService.startSleepTimer(28800000L);
                        return;
                    default:
                        return;
                }
            }
            // Reached only when not playing, since every case of the switch above returns.
            switch (option) {
                case 0:
                    playerService.timeRemaining = 0L;
                    break;
                case 1:
                    playerService.timeRemaining = 60000L;
                    return;
                case 2:
                    playerService.timeRemaining = 180000L;
                    return;
                case 3:
                    playerService.timeRemaining = 300000L;
                    return;
                case 4:
                    playerService.timeRemaining = 600000L;
                    return;
                case 5:
                    playerService.timeRemaining = 900000L;
                    return;
                case 6:
                    playerService.timeRemaining = 1200000L;
                    return;
                case 7:
                    playerService.timeRemaining = 1800000L;
                    return;
                case 8:
                    playerService.timeRemaining = 2400000L;
                    return;
                case 9:
                    playerService.timeRemaining = 3600000L;
                    return;
                case 10:
                    playerService.timeRemaining = 7200000L;
                    return;
                case 11:
                    playerService.timeRemaining = 10800000L;
                    return;
                case 12:
                    playerService.timeRemaining = 14400000L;
                    return;
                case 13:
                    playerService.timeRemaining = 18000000L;
                    return;
                case 14:
                    playerService.timeRemaining = 21600000L;
                    return;
                case 15:
                    playerService.timeRemaining = 25200000L;
                    return;
                case 16:
                    playerService.timeRemaining = 28800000L;
                    return;
                default:
                    return;
            }
        }
    }

    //updates the timer label every second until the timer has run out
    private void startTimerCountdown() {
        // Ticks once a second on the main thread through countdownHandler. Each tick reads the
        // service's sleepCycles, timeRemaining and timerFinished again, so the label follows
        // whatever the service holds.
        final Handler handler = countdownHandler;
        // A new pick replaces the loop of an earlier one.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerService != null) {
                    // While an option is chosen the label shows the time left, also for a timer
                    // picked while paused, which play starts later.
                    if (playerService.sleepCycles != 0) {
                        // Splits timeRemaining into whole hours, minutes within the hour and
                        // seconds within the minute, without zero padding: 3725000 ms gives 1
                        // hour, 62 minus 60 = 2 minutes and 3725 minus 3720 = 5 seconds, shown as
                        // "1:2:5".
                        timerLabel.setText(TimeUnit.MILLISECONDS.toHours(playerService.timeRemaining) + ":"
                                + (TimeUnit.MILLISECONDS.toMinutes(playerService.timeRemaining)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(playerService.timeRemaining))) + ":"
                                + (TimeUnit.MILLISECONDS.toSeconds(playerService.timeRemaining)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playerService.timeRemaining))));
                        // Reschedules the same runnable, so the loop lasts as long as an option
                        // stays chosen.
                        handler.postDelayed(this, 1000L);
                        return;
                    }
                    // When the timer has run out, option 0 clears or zeroes the timer. sleepCycles
                    // is reset so the next play starts no timer, and the controls show the stopped
                    // state. After "No timer" the timer has not finished, and the loop just ends.
                    if (playerService.timerFinished) {
                        applyTimer(0);
                        playerService.sleepCycles = 0;
                        playerService.cancelNotification();
                        playButton.setBackgroundResource(R.drawable.play_button);
                        timerLabel.setText("");
                    }
                }
                // Reached only when the loop ends, after the timer finished or was cancelled, or
                // once the service is gone.
                handler.removeCallbacksAndMessages(this);
            }
        });
    }

    //hides the controls and shows the dialog to save the scene as a favorite
    private void showSaveDialog() {
        // Hides the twelve controls so only the dialog shows over the scene. Saving, the cancel
        // button and back all close the dialog through cancel(), whose listener calls
        // showControls.
        titleView.setVisibility(View.INVISIBLE);
        sound1Module.setVisibility(View.INVISIBLE);
        timerLabel.setVisibility(View.INVISIBLE);
        sound2Module.setVisibility(View.INVISIBLE);
        sound3Module.setVisibility(View.INVISIBLE);
        sound4Module.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        timerButton.setVisibility(View.INVISIBLE);
        volumeSeekBar.setVisibility(View.INVISIBLE);
        adView.setVisibility(View.INVISIBLE);
        final Dialog saveDialog = new Dialog(this);
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.save_dialog, null);
        final EditText presetInput = layout.findViewById(R.id.saveText);
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button confirmButton = layout.findViewById(R.id.saveButton);
        Button cancelButton = layout.findViewById(R.id.cancelButton);
        // Both button labels get the DSGabriele.ttf typeface through a span that covers the whole
        // text, from 0 to its length.
        SpannableString cancelText = new SpannableString("CANCEL");
        cancelText.setSpan(new CustomTypefaceSpan(getApplicationContext(), "DSGabriele.ttf"), 0, cancelText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cancelButton.setText(cancelText);
        SpannableString saveText = new SpannableString("SAVE");
        saveText.setSpan(new CustomTypefaceSpan(getApplicationContext(), "DSGabriele.ttf"), 0, saveText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        confirmButton.setText(saveText);
        // A dialog sends its cancel event only once, so the cancel() call inside the listener does
        // not run it again; dismiss then closes the window.
        saveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                saveDialog.cancel();
                saveDialog.dismiss();
                showControls();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts a name of three or more characters; "ab" is refused with the centered
                // toast below and the dialog stays open.
                if (presetInput.length() > 2) {
                    // Collects the current main and effect volumes, each module's status for its
                    // own slot, and the scene and preset values from the extras into one row.
                    String name = presetInput.getText().toString();
                    int playerVolume = volumeSeekBar.getProgress();
                    int sfx1 = sound1Module.getSfxVolume();
                    int sfx2 = sound2Module.getSfxVolume();
                    int sfx3 = sound3Module.getSfxVolume();
                    int sfx4 = sound4Module.getSfxVolume();
                    int sfx1Status = sound1Module.getStatus(1);
                    int sfx2Status = sound2Module.getStatus(2);
                    int sfx3Status = sound3Module.getStatus(3);
                    int sfx4Status = sound4Module.getStatus(4);
                    // The column names and the "preset" table name have to match the table that
                    // DatabaseHelper creates.
                    SQLiteDatabase writableDatabase = presetDbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("number", presetOrder);
                    values.put("name", name);
                    values.put("scene", sceneName);
                    values.put("back", backIndex);
                    values.put("icon", iconIndex);
                    values.put("player", playerVolume);
                    values.put("sfx1", sfx1);
                    values.put("sfx2", sfx2);
                    values.put("sfx3", sfx3);
                    values.put("sfx4", sfx4);
                    values.put("sfx1_status", sfx1Status);
                    values.put("sfx2_status", sfx2Status);
                    values.put("sfx3_status", sfx3Status);
                    values.put("sfx4_status", sfx4Status);
                    writableDatabase.insert("preset", null, values);
                    Toast.makeText(getApplicationContext(),
                            "Saved to Favorites!!   You can access it from Main Menu -> Settings -> Favorites.",
                            Toast.LENGTH_LONG).show();
                    // cancel() runs the cancel listener above, which brings the controls back; the
                    // star and title then show the new favorite.
                    saveDialog.cancel();
                    saveDialog.dismiss();
                    saveButton.setBackgroundResource(android.R.drawable.star_big_on);
                    titleView.setText(presetInput.getText().toString());
                    return;
                }
                Toast toast = Toast.makeText(getApplication(), "Enter a name from 3 to 20 characters.",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        // Shows the controls, empties the name field and cancels; the cancel listener then calls
        // showControls once more.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls();
                presetInput.setText("");
                saveDialog.cancel();
                saveDialog.dismiss();
            }
        });
        // requestWindowFeature has to be called before setContentView, and the platform throws if
        // the order is reversed; FEATURE_NO_TITLE drops the dialog's title bar.
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(layout);
        saveDialog.show();
    }

    //called on first create drives most of the code
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up in a fixed order: bind the service, take audio focus, find views, update the ad
        // counter, then read the extras. Everything from the scene switch on, including all
        // listeners and ad loading, runs only when extras exist and carry a scene name.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        //the action bar "bar above the content" that appears on the top of the activity window
        ActionBar actionBar = getSupportActionBar();

        // The action bar is hidden when the theme provides one.
        if (actionBar != null) {
            actionBar.hide();
        }

        //bind player service
        serviceBound = bindService(new Intent(this, PlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // The bindService call above only starts the connection. playerService stays null until
        // onServiceConnected runs after this method returns, so only listeners and that callback
        // use it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested here as well as on each play, so focus events reach
        // onAudioFocusChange from the start.
        requestAudioFocus();

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        presetDbHelper = new DatabaseHelper(this);
        //set ui elements
        titleView = findViewById(R.id.title);
        timerLabel = findViewById(R.id.timerlbl);
        timerLabel.setText("");
        playButton = findViewById(R.id.play);
        stopButton = findViewById(R.id.stop);
        timerButton = findViewById(R.id.time);
        saveButton = findViewById(R.id.save);
        storyView = findViewById(R.id.story);
        parentLayout = findViewById(R.id.parent_layout);
        upLayout =  findViewById(R.id.up);
        downLayout =  findViewById(R.id.down);
        // defaultPrefs, prefs and tempPrefs are three separate files: this activity's own, "Prefs"
        // and "Temp_State".
        defaultPrefs = getPreferences(MODE_PRIVATE);
        //sound modules
        sound1Module = findViewById(R.id.sound1);
        sound2Module = findViewById(R.id.sound2);
        sound3Module = findViewById(R.id.sound3);
        sound4Module = findViewById(R.id.sound4);
        adView = findViewById(R.id.adView);
        volumeSeekBar = findViewById(R.id.volumemain);
        prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        tempPrefs = getSharedPreferences("Temp_State", MODE_PRIVATE);
        //every fifth start resets the counter
        if (defaultPrefs.getLong("ADD_COUNTER", 0) >= 4)
        {
            //reset counter
            SharedPreferences.Editor editor = defaultPrefs.edit();
            // The counter runs 0, 1, 2, 3, 4. A start that finds a value below 4 adds one and
            // keeps showAd true, and the start that finds 4 writes 0 and turns showAd off, so one
            // start in five differs.
            editor.putLong("ADD_COUNTER", 0);
            editor.apply();
            showAd = false;
        }
        else
        {

            //count this start
            SharedPreferences.Editor editor = defaultPrefs.edit();
            // Reads the counter again and stores it plus one; e.g. 2 becomes 3.
            editor.putLong("ADD_COUNTER", defaultPrefs.getLong("ADD_COUNTER", 0) + 1);
            editor.apply();
            showAd = true;
        }
        //get preset info
        Bundle bundle = getIntent().getExtras();
        // Missing keys come back as defaults: null for the strings, 0 for the ints and false for
        // fav.
        if (bundle != null)
        {
            // The "from" extra names the scene and selects every per-scene branch in this class.
            sceneName = bundle.getString("from");
            presetName = bundle.getString("name");
            presetOrder = bundle.getInt("order");
            backIndex = bundle.getInt("back");
            iconIndex = bundle.getInt("icon");
            favorite = bundle.getBoolean("fav");
            sfxStatus1 = isOn(bundle.getInt("sfxstat1"));
            sfxStatus2 = isOn(bundle.getInt("sfxstat2"));
            sfxStatus3 = isOn(bundle.getInt("sfxstat3"));
            sfxStatus4 = isOn(bundle.getInt("sfxstat4"));
            // player and sfx1 to sfx4 are the favorite's saved volumes; they take effect only in
            // the favorite branch of onServiceConnected.
            mainVolume = bundle.getInt("player");
            sfxVolume1 = bundle.getInt("sfx1");
            sfxVolume2 = bundle.getInt("sfx2");
            sfxVolume3 = bundle.getInt("sfx3");
            sfxVolume4 = bundle.getInt("sfx4");

            // Without a scene name the screen gets no artwork, listeners or ads.
            if (sceneName!= null) {
                switch (sceneName) {
                    // Each case sets the title, artwork, colors and story, binds the modules the
                    // scene uses to their sound index and hides the rest. onServiceConnected loads
                    // the same slots and indexes into the service, so the two places must change
                    // together.
                    case "Creek":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.creekback);
                        //sfx modules
                        sound1Module.bind(1, 27, sceneName, sfxStatus1);
                        sound2Module.bind(2, 8, sceneName, sfxStatus2);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.creek));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.creek));
                        storyView.setText(R.string.creek_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.creek));
                        break;
                    case "Wind":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.windback);
                        //sfx modules
                        sound1Module.bind(1, 20, sceneName, sfxStatus1);
                        sound2Module.bind(2, 15, sceneName, sfxStatus2);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.wind));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.wind));
                        storyView.setText(R.string.wind_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.wind));
                        break;
                    case "Tent":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.tent);
                        //sfx modules
                        sound1Module.bind(1, 15, sceneName, sfxStatus1);
                        sound2Module.setVisibility(View.INVISIBLE);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.tent));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.tent));
                        storyView.setText(R.string.tent_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.tent));
                        break;
                    case "Car":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.car);
                        //sfx modules
                        sound1Module.bind(1, 26, sceneName, sfxStatus1);
                        sound2Module.bind(2, 15, sceneName, sfxStatus2);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.car));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.car));
                        storyView.setText(R.string.car_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.car));
                        break;
                    case "Train":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.train);
                        //sfx modules
                        sound1Module.bind(1, 26, sceneName, sfxStatus1);
                        sound2Module.bind(2, 15, sceneName, sfxStatus2);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.train));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.train));
                        storyView.setText(R.string.train_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.train));
                        break;
                    case "Airplane":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.aeroplane);
                        //sfx modules
                        sound1Module.bind(1, 14, sceneName, sfxStatus1);
                        sound2Module.setVisibility(View.INVISIBLE);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.airplane));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.airplane));
                        storyView.setText(R.string.aeroplane_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.airplane));
                        break;
                    case "Night Camp":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.night_camp);
                        //sfx modules
                        sound1Module.bind(1, 6, sceneName, sfxStatus1);
                        sound2Module.bind(2, 3, sceneName, sfxStatus2);
                        sound3Module.bind(3, 8, sceneName, sfxStatus3);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.nightcamp));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.nightcamp));
                        storyView.setText(R.string.night_camp_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.nightcamp));
                        break;
                    case "Night Lake":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.night_lake);
                        //sfx modules
                        sound1Module.bind(1, 3, sceneName, sfxStatus1);
                        sound2Module.bind(2, 8, sceneName, sfxStatus2);
                        sound3Module.bind(3, 10, sceneName, sfxStatus3);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.nightlake));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.nightlake));
                        storyView.setText(R.string.night_lake_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.nightlake));
                        break;
                    case "Sea Waves":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.seawaves);
                        //sfx modules
                        sound1Module.bind(1, 12, sceneName, sfxStatus1);
                        sound2Module.setVisibility(View.INVISIBLE);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.seawaves));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.seawaves));
                        storyView.setText(R.string.seawaves_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.seawaves));
                        break;
                    case "Forest":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.forest);
                        //sfx modules
                        sound1Module.bind(1, 27, sceneName, sfxStatus1);
                        sound2Module.bind(2, 5, sceneName, sfxStatus2);
                        sound3Module.bind(3, 11, sceneName, sfxStatus3);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.forest));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.forest));
                        storyView.setText(R.string.forest_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.forest));
                        break;
                    case "Rainforest":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.rainforest);
                        //sfx modules
                        sound1Module.bind(1, 28, sceneName, sfxStatus1);
                        sound2Module.bind(2, 15, sceneName, sfxStatus2);
                        sound3Module.bind(3, 2, sceneName, sfxStatus3);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.rainforest));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.rainforest));
                        storyView.setText(R.string.rainforest_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.rainforest));
                        break;
                    case "Winter":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.winter);
                        //sfx modules
                        sound1Module.bind(1, 21, sceneName, sfxStatus1);
                        sound2Module.setVisibility(View.INVISIBLE);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.winter));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.winter));
                        storyView.setText(R.string.winter_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.winter));
                        break;
                    case "Winter Inside":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.winter_inside);
                        //sfx modules
                        sound1Module.bind(1, 7, sceneName, sfxStatus1);
                        sound2Module.bind(2, 15, sceneName, sfxStatus2);
                        sound3Module.bind(3, 22, sceneName, sfxStatus3);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.winterinside));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.winterinside));
                        storyView.setText(R.string.winter_inside_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.winterinside));
                        break;
                    case "Cave":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.cave);
                        //sfx modules
                        sound1Module.bind(1, 4, sceneName, sfxStatus1);
                        sound2Module.bind(2, 6, sceneName, sfxStatus2);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.cave));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.cave));
                        storyView.setText(R.string.cave_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.cave));
                        break;
                    case "Underwater":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.underwater);
                        //sfx modules
                        sound1Module.bind(1, 17, sceneName, sfxStatus1);
                        sound2Module.setVisibility(View.INVISIBLE);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.underwater));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.underwater));
                        storyView.setText(R.string.underwater_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.underwater));
                        break;
                    case "Japanese Scenery":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.japaniese_scenery);
                        //sfx modules
                        sound1Module.bind(1, 29, sceneName, sfxStatus1);
                        sound2Module.bind(2, 13, sceneName, sfxStatus2);
                        sound3Module.bind(3, 19, sceneName, sfxStatus3);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.japanese));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.japanese));
                        storyView.setText(R.string.japan_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.japanese));
                        break;
                    case "Swamp":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.swamp);
                        //sfx modules
                        sound1Module.bind(1, 3, sceneName, sfxStatus1);
                        sound2Module.bind(2, 25, sceneName, sfxStatus2);
                        sound3Module.bind(3, 11, sceneName, sfxStatus3);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.swamp));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.swamp));
                        storyView.setText(R.string.swamp_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.swamp));
                        break;
                    case "Ship":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.ship);
                        //sfx modules
                        sound1Module.bind(1, 15, sceneName, sfxStatus1);
                        sound2Module.setVisibility(View.INVISIBLE);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.ship));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.ship));
                        storyView.setText(R.string.ship_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.ship));
                        break;
                    case "Waterfall":
                        titleView.setText(presetName);
                        parentLayout.setBackgroundResource(R.drawable.waterfall);
                        //sfx modules
                        sound1Module.bind(1, 0, sceneName, sfxStatus1);
                        sound2Module.bind(2, 20, sceneName, sfxStatus2);
                        sound3Module.setVisibility(View.INVISIBLE);
                        sound4Module.bind(4, 24, sceneName, sfxStatus4);
                        upLayout.setBackgroundColor(getResources().getColor(R.color.waterfall));
                        downLayout.setBackgroundColor(getResources().getColor(R.color.waterfall));
                        storyView.setText(R.string.waterfall_story);
                        storyView.setBackgroundColor(getResources().getColor(R.color.waterfall));
                        break;
                }
                // Starts in the stopped look; nothing plays until the play button is tapped.
                playButton.setBackgroundResource(R.drawable.play_button);

                // Opens the list of timer durations.
                timerButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick (View v) {
                        showTimerDialog();
                    }
                });

                //this controls on click method of the replay and play button
                playButton.setOnClickListener(new View.OnClickListener() {
                    // Decides by the service's own state, not the stored flag. Starting restarts a
                    // chosen timer from timeRemaining, shows the notification and then plays;
                    // stopping pauses, removes the notification and shows the play icon.
                    public void onClick(View v) {
                        //if we are playing and the button is pressed
                        if (playerService.isPlaying()) {
                            pausePlayback();
                            playerService.cancelNotification();
                            playButton.setBackgroundResource(R.drawable.play_button);
                        } else {
                            if (playerService.sleepCycles!= 0) {
                                playerService.startSleepTimer(playerService.timeRemaining);
                            }
                            playerService.showNotification();
                            startPlayback();
                            playButton.setBackgroundResource(R.drawable.pause);

                        }
                    }
                });

                // Pauses at once, then polls the service every 500 ms and releases the main track
                // and effect modules only when it no longer reports playing, before the exit ad
                // and finish().
                stopButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        pausePlayback();
                        playerService.cancelNotification();
                        // Created on the main thread, so the polling runnable runs there.
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                if (playerService!= null) {
                                    if (playerService.isPlaying()) {
                                        // Still playing: the same runnable checks again in 500 ms.
                                        handler.postDelayed(this, 500);
                                    } else {
                                        // Slot 0 is released only if the service still holds a
                                        // player there.
                                        if (playerService.hasPlayer(0)) {
                                            playerService.releasePlayer(0);
                                        }
                                        if (sound1Module != null) {
                                            sound1Module.release();
                                        }
                                        if (sound2Module != null) {
                                            sound2Module.release();
                                        }
                                        if (sound3Module != null) {
                                            sound3Module.release();
                                        }
                                        if (sound4Module != null) {
                                            sound4Module.release();
                                        }
                                        //show ad on exit
                                        if (interstitialAd.isLoaded() && !showAd || interstitialAd.isLoaded() && Math.random() <= 0.3 && showAd) {
                                            // Reached only when the interstitial has loaded:
                                            // always on the start with showAd off, and otherwise
                                            // when Math.random() gives 0.3 or less, about 30
                                            // percent of the time.
                                            interstitialAd.show();
                                        }
                                        // finish() leads to onDestroy, which releases all five
                                        // service slots and unbinds.
                                        finish();
                                        handler.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    finish();
                                    handler.removeCallbacksAndMessages(this);
                                }
                            }
                        });
                    }
                });

                //this changes the volume level of the main audio track
                volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Runs for user drags and for setProgress calls alike. It updates slot 0's
                    // current volume, target volume and level in the service, stores progress
                    // under the scene's key and marks the screen as unsaved.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        //the volume is passed as a fraction from 0 to 1
                        SharedPreferences.Editor editor;
                        // Progress 75 becomes 0.75f for both volume calls, while setVolumeLevel
                        // gets 75 as it is.
                        playerService.setCurrentVolume(0, progress / 100.0f);
                        playerService.setTargetVolume(0, progress / 100.0f);
                        playerService.setVolumeLevel(0, progress);

                        // Keys "1main" to "19main" follow the same scene order that
                        // onServiceConnected reads, so a new scene needs an entry in both
                        // switches.
                        switch (sceneName) {
                            case "Creek":
                                editor = tempPrefs.edit();
                                editor.putInt("1main", progress);
                                editor.apply();
                                break;
                            case "Wind":
                                editor = tempPrefs.edit();
                                editor.putInt("2main", progress);
                                editor.apply();
                                break;
                            case "Tent":
                                editor = tempPrefs.edit();
                                editor.putInt("3main", progress);
                                editor.apply();
                                break;
                            case "Car":
                                editor = tempPrefs.edit();
                                editor.putInt("4main", progress);
                                editor.apply();
                                break;
                            case "Train":
                                editor = tempPrefs.edit();
                                editor.putInt("5main", progress);
                                editor.apply();
                                break;
                            case "Airplane":
                                editor = tempPrefs.edit();
                                editor.putInt("6main", progress);
                                editor.apply();
                                break;
                            case "Night Camp":
                                editor = tempPrefs.edit();
                                editor.putInt("7main", progress);
                                editor.apply();
                                break;
                            case "Night Lake":
                                editor = tempPrefs.edit();
                                editor.putInt("8main", progress);
                                editor.apply();
                                break;
                            case "Sea Waves":
                                editor = tempPrefs.edit();
                                editor.putInt("9main", progress);
                                editor.apply();
                                break;
                            case "Forest":
                                editor = tempPrefs.edit();
                                editor.putInt("10main", progress);
                                editor.apply();
                                break;
                            case "Rainforest":
                                editor = tempPrefs.edit();
                                editor.putInt("11main", progress);
                                editor.apply();
                                break;
                            case "Winter":
                                editor = tempPrefs.edit();
                                editor.putInt("12main", progress);
                                editor.apply();
                                break;
                            case "Winter Inside":
                                editor = tempPrefs.edit();
                                editor.putInt("13main", progress);
                                editor.apply();
                                break;
                            case "Cave":
                                editor = tempPrefs.edit();
                                editor.putInt("14main", progress);
                                editor.apply();
                                break;
                            case "Underwater":
                                editor = tempPrefs.edit();
                                editor.putInt("15main", progress);
                                editor.apply();
                                break;
                            case "Japanese Scenery":
                                editor = tempPrefs.edit();
                                editor.putInt("16main", progress);
                                editor.apply();
                                break;
                            case "Swamp":
                                editor = tempPrefs.edit();
                                editor.putInt("17main", progress);
                                editor.apply();
                                break;
                            case "Ship":
                                editor = tempPrefs.edit();
                                editor.putInt("18main", progress);
                                editor.apply();
                                break;
                            case "Waterfall":
                                editor = tempPrefs.edit();
                                editor.putInt("19main", progress);
                                editor.apply();
                                break;
                        }

                        // Any change, even a setProgress from onServiceConnected, turns the star
                        // off and sets the title to the scene name.
                        saveButton.setBackgroundResource(android.R.drawable.star_big_off);
                        titleView.setText(sceneName);

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                });

                //sfx volume listeners
                if (sound1Module.volumeBar!= null) {
                    // Installed only for modules that expose a volume bar. A seek bar holds one
                    // listener, so this one replaces any the module set; it marks the screen
                    // unsaved and passes progress to saveVolume.
                    sound1Module.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            //show unsaved state
                            showUnsavedState();
                            sound1Module.saveVolume(progress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                }
                if (sound2Module.volumeBar!= null) {
                    // Same as slot 1, for the slot 2 module.
                    sound2Module.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            //show unsaved state
                            showUnsavedState();
                            sound2Module.saveVolume(progress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                }
                if (sound3Module.volumeBar!= null) {
                    // Same as slot 1, for the slot 3 module.
                    sound3Module.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            //show unsaved state
                            showUnsavedState();
                            sound3Module.saveVolume(progress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });

                }
                if (sound4Module.volumeBar!= null) {
                    // Same as slot 1, for the slot 4 module.
                    sound4Module.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            //show unsaved state
                            showUnsavedState();
                            sound4Module.saveVolume(progress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                }

                // Opens the save dialog, which hides the controls until it closes.
                saveButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        showSaveDialog();
                    }
                });

                // Initialize the Mobile Ads SDK.
                Context applicationContext = getApplicationContext();
                // The app id comes from resources. The setup below runs under a lock and only
                // while its checked field is still null, so a later onCreate skips it.
                String adAppId = getResources().getString(R.string.admob_add_id);
                aqo settingManager = aqo.a();
                synchronized (aqo.a) {
                    if (settingManager.b == null) {
                        // A null application context is rejected with IllegalArgumentException
                        // before any setup.
                        if (applicationContext == null) {
                            throw new IllegalArgumentException("Context cannot be null.");
                        }
                        try {
                            aod clientFactory = aom.b();
                            settingManager.b = aod.a(applicationContext, false, new aoi(clientFactory, applicationContext));
                            settingManager.b.a();
                            if (adAppId != null) {
                                settingManager.b.a(adAppId,
                                        ObjectWrapper.wrap(new aqp(settingManager, applicationContext)));
                            }
                        } catch (RemoteException e) {
                            // A RemoteException during setup is only logged, and onCreate carries
                            // on.
                            ml.c("MobileAdsSettingManager initialization failed", e);
                        }
                    }
                }
                //mute the ads
                aqo muteManager = aqo.a();
                // checkState throws IllegalStateException with this message when the setup above
                // left nothing set, so muting must come after it.
                Preconditions.checkState(muteManager.b != null, "MobileAds.initialize() must be called prior to setting app muted state.");
                try {
                    muteManager.b.a(true);
                } catch (RemoteException e) {
                    ml.b("Unable to set app mute state.", e);
                }
                //call the ad to load in the activity
                adView = findViewById(R.id.adView);
                // The banner loads with a default request; showControls and showSaveDialog switch
                // its visibility.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // The interstitial is only loaded here; the stop button and back show it if
                // loading has completed by then.
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void a() {
                    }

                    @Override
                    public void b() {
                    }
                });

                AdRequest interstitialAdRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(interstitialAdRequest);
            }
        }

    }

    @Override
    protected void onDestroy() {

        // Tears down in this order: drop backgrounds, store all five play flags as off, cancel the
        // timer, give up focus, release and clear views and listeners, release the service's five
        // slots and clear its notification fields, then unbind.
        if (upLayout != null) {
            // setBackgroundResource(0) removes the background drawable, so the view stops holding
            // the scene artwork.
            upLayout.setBackgroundResource(0);
        }
        upLayout = null;

        if (downLayout != null) {
            downLayout.setBackgroundResource(0);
        }
        downLayout = null;

        if (parentLayout != null) {
            parentLayout.setBackgroundResource(0);
        }
        parentLayout = null;

        adView = null;
        // All five flags go to off, so the next start reads "main" as false.
        savePlayState(0, false);
        savePlayState(1, false);
        savePlayState(2, false);
        savePlayState(3, false);
        savePlayState(4, false);
        // Runs while playerService is still set, since cancelTimer needs it and the field is
        // cleared further down.
        cancelTimer(false);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        interstitialAd = null;
        audioManager = null;

        // titleView and storyView have their own release methods, which are called before the
        // fields are cleared.
        if (titleView != null) {
            titleView.release();
        }

        titleView = null;

        if (playButton != null) {
            playButton.setOnClickListener(null);
        }

        if (stopButton!= null) {
            stopButton.setOnClickListener(null);
        }

        if (timerButton!= null) {
            timerButton.setOnClickListener(null);
        }

        if (saveButton!= null) {
            saveButton.setOnClickListener(null);
        }
        playButton = null;
        stopButton = null;
        timerButton = null;
        saveButton = null;

        if (storyView!= null) {
            storyView.release();
            storyView.setOnClickListener(null);
        }

        storyView = null;

        if (volumeSeekBar!= null) {
            volumeSeekBar.setOnSeekBarChangeListener(null);
            volumeSeekBar.destroyDrawingCache();
        }

        volumeSeekBar = null;
        timerLabel = null;


        defaultPrefs = null;
        prefs = null;
        tempPrefs = null;
        presetDbHelper = null;
        sceneName = null;
        presetName = null;

        sound1Module = null;
        sound2Module = null;
        sound3Module = null;
        sound4Module = null;

        // The service was started as well as bound, so it can outlive this activity. Its players
        // are released, and its timer and notification fields are cleared here.
        if (playerService!= null) {
            // Slots 0 to 4 are all released, whether or not the scene used them.
            playerService.releasePlayer(0);
            playerService.releasePlayer(1);
            playerService.releasePlayer(2);
            playerService.releasePlayer(3);
            playerService.releasePlayer(4);

            // The timer is cancelled and the field nulled, so the service keeps no reference to
            // it.
            if (playerService.sleepTimer != null) {
                playerService.sleepTimer.cancel();
            }
            playerService.sleepTimer = null;

            // cancelAll removes the playback notification along with any other notification this
            // app posted.
            if (playerService.notificationManager != null) {
                playerService.notificationManager.cancelAll();
            }
            playerService.notificationManager = null;
            playerService.notificationBuilder = null;

            playerService.remoteViews.setImageViewResource(0, 0);
            playerService.remoteViews.setTextViewText(0, null);
            playerService.remoteViews.setTextViewText(0, null);
            playerService.remoteViews.setTextColor(0, 0);
            playerService.remoteViews.setTextColor(0, 0);
            playerService.remoteViews = null;
        }

        playerService = null;

        // Unbinds whenever bindService succeeded, also before the connection completed or after
        // the service went away.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        // serviceConnection is dropped only after unbindService, which needs the same object that
        // bindService was given.
        serviceConnection = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. It gives up focus, pauses and removes the
        // notification, then polls every 500 ms like the stop button until the service stops
        // reporting playing. After that it releases the players, may show the interstitial, and
        // finishes.
        audioManager.abandonAudioFocus(this);
        pausePlayback();

        if (playerService != null)
            playerService.cancelNotification();

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                if (playerService != null) {
                    // Same 500 ms wait as the stop button.
                    if (playerService.isPlaying()) {
                        handler.postDelayed(this, 500);
                    } else {
                        if (playerService.hasPlayer(0))
                            playerService.releasePlayer(0);

                        if (sound1Module != null) sound1Module.release();
                        if (sound2Module != null) sound2Module.release();
                        if (sound3Module != null) sound3Module.release();
                        if (sound4Module != null) sound4Module.release();

                        //show ad on exit
                        if (interstitialAd.isLoaded() && !showAd|| interstitialAd.isLoaded() && Math.random() <= 0.3 && showAd) {
                            // Same rule as the stop button's exit ad: always if loaded on the
                            // start with showAd off, otherwise about 30 percent of the time.
                            interstitialAd.show();
                        }
                        // finish() takes the place of super.onBackPressed(), which is never called
                        // here.
                        finish();
                        handler.removeCallbacksAndMessages(this);
                    }
                }

            }
        });
    }
}
