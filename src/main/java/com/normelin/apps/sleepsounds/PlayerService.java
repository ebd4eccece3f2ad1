/*
 * Plays up to five ambient sound players in a bound Android service, one per slot numbered 0 to 4,
 * with volume fades and a sleep timer. A client binds, gets the instance from the binder, and
 * calls loadSound to build and prepare a slot's player. It sets that slot's level with
 * setVolumeLevel or setTargetVolume, then uses startPlayer to ramp the player up from silence and
 * fadeOutPlayer to ramp it down and pause it. Each fade is a Runnable that reposts itself on a
 * Handler and reads the shared per-slot fields (player, current volume, target volume, fade flags)
 * on every tick. When the sleep timer finishes it fades out every slot, and onDestroy releases all
 * players.
 */
package com.normelin.apps.sleepsounds;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Per-slot behaviour is written out once per slot inside switch statements on the slot number, so
 * a change to one slot must be repeated in the matching case of each method. Slot 0 already
 * differs from slots 1 to 4 in fade step size and tick delay.
 */
public class PlayerService extends Service {

    /**
     * Does no setup: volumes, flags and timer state come from the field initialisers, and players
     * are created later by loadSound.
     */
    public PlayerService() {
    }

    /**
     * A bound client gets this service through getService().
     */
    public final class PlayerBinder extends Binder {
        /**
         * Returns the enclosing service object itself, so the client calls its methods on the same
         * fields the fades and timer use.
         */
        PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * One binder instance is created with the service and handed to every onBind call.
     */
    private final IBinder binder = new PlayerBinder();

    /**
     * A null slot means no player is loaded; every method that touches a player checks for null
     * first and does nothing for an empty slot.
     */
    AmbientPlayer playerSound0;
    AmbientPlayer playerSound1;
    AmbientPlayer playerSound2;
    AmbientPlayer playerSound3;
    AmbientPlayer playerSound4;
    /**
     * Holds the most recent sleep timer, so startSleepTimer can cancel it before starting a new
     * one and at most one timer from this field runs at a time.
     */
    CountDownTimer sleepTimer;

    /**
     * While this is null, showNotification, cancelNotification and onTaskRemoved skip all
     * notification calls.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    RemoteViews remoteViews;

    //Initial volume level for track 1
    int vLevel0 = 50;
    /**
     * Volume a fade-in climbs to and a fade-out starts from, on the 0.0 to 1.0 scale passed to
     * setVolume; the default 0.5 matches vLevel0's 50 divided by 100.
     */
    float targetVolume0 = 0.5f;

    //Initial volume level for track 2
    int vLevel1 = 50;
    float targetVolume1 = 0.5f;

    //Initial volume level for track 3
    int vLevel2 = 50;
    float targetVolume2 = 0.5f;

    //Initial volume level for track 4
    int vLevel3 = 50;
    float targetVolume3 = 0.5f;

    //Initial volume level for track 5
    int vLevel4 = 50;
    /**
     * Same role as the other target volumes; loadSound resets it from vLevel4 each time slot 4 is
     * loaded.
     */
    private float targetVolume4 = 0.5f;

    //Current volume levels
    float currentVolume0 = 0f;
    /**
     * Each currentVolume field holds the last level a fade wrote for its slot; setCurrentVolume
     * changes the player's volume without updating these fields, so the next fade tick continues
     * from the stored value.
     */
    float currentVolume1 = 0f;
    float currentVolume2 = 0f;
    float currentVolume3 = 0f;
    float currentVolume4 = 0f;

    //Player 0 fade in flag
    boolean fadeInActive0 = false;

    //Player 0 fade out flag
    boolean fadeOutActive0 = false;

    //Player 1 fade in flag
    boolean fadeInActive1 = false;

    //Player 1 fade out flag
    boolean fadeOutActive1 = false;

    //Player 2 fade in flag
    boolean fadeInActive2 = false;

    //Player 2 fade out flag
    boolean fadeOutActive2 = false;

    //Player 3 fade in flag
    boolean fadeInActive3 = false;

    //Player 3 fade out flag
    boolean fadeOutActive3 = false;

    //Player 4 fade in flag
    boolean fadeInActive4 = false;

    //Player 4 fade out flag
    boolean fadeOutActive4 = false;

    /**
     * Milliseconds left on the sleep timer as of its last tick; it keeps that last value after the
     * timer finishes or is cancelled.
     */
    long timeRemaining = 0;
    int sleepCycles = 0;
    /**
     * Starts true, becomes false on the first timer tick, and becomes true again only in onFinish.
     */
    boolean timerFinished = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Hands out the same binder for any intent, so every client reaches this one service
        // instance.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID){
        // START_STICKY asks the system to recreate the service after it kills it, and a restart
        // may come with a null intent; the intent is not read here, so a null one is harmless.
        return START_STICKY;
    }

    /**
     * Reports only slot 0's state; the other four slots are not consulted, and an empty slot 0
     * gives false.
     */
    public final boolean isPlaying(){

        if(playerSound0 != null){
            return playerSound0.isPlaying();
        }
        else{

            return false;
        }
    }

    //Start the player
    public final void startPlayer (int slot){

        // A slot outside 0 to 4 matches no case and the call does nothing.
        switch(slot){

            case 0:
                // An empty slot is ignored, so startPlayer must come after loadSound has put a
                // player in the slot.
                if(playerSound0 != null){

                    //Set flag
                    fadeInActive0 = true;

                    //Set up timer to increase volume
                    currentVolume0 = 0.0f;
                    // The volume is set to zero before playback starts, so the first audible
                    // output is silent and the Runnable below raises it from there.
                    playerSound0.setVolume(currentVolume0, currentVolume0);
                    // Playback is started through the player's mediaPlayer field directly, and the
                    // ramp only begins after this call returns.
                    playerSound0.mediaPlayer.start();

                    // A Handler built with no arguments is bound to the calling thread's Looper,
                    // so startPlayer must run on a thread that has one, and each tick then runs on
                    // that same thread.
                    final Handler handler0 = new Handler();
                    // post queues the first tick for a later pass of the message loop; it does not
                    // run inside startPlayer.
                    handler0.post(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // The field is read again on every tick, so releasePlayer setting
                                // it to null, or playback stopping, ends the ramp at the next
                                // tick.
                                if (playerSound0 != null && playerSound0.isPlaying()) {

                                    // Slot 0 rises by 0.005 every 10 ms, so with the default
                                    // target of 0.5 it takes about 100 ticks, roughly one second.
                                    // The last step can land slightly above the target, by less
                                    // than one step, because the check comes before the increment.
                                    if (currentVolume0 < targetVolume0 && fadeInActive0) {
                                        // Clearing the fade-out flag makes a fade-out still
                                        // running on this slot leave its loop on its next tick,
                                        // because that loop requires the flag to stay true.
                                        if (fadeOutActive0) {
                                            fadeOutActive0 = false;
                                        }
                                        currentVolume0 += 0.005f;

                                        // This second check guards setVolume in case the player
                                        // changed state between the outer test and this call.
                                        if (playerSound0 != null && playerSound0.isPlaying()) {
                                            playerSound0.setVolume(currentVolume0, currentVolume0);
                                        }

                                        // Rescheduling is what keeps the ramp going; a tick that
                                        // skips this call is the last one.
                                        handler0.postDelayed(this, 10);
                                    } else {
                                        // Reached when the volume is no longer below the target or
                                        // fadeOutPlayer has cleared fadeInActive0; no repost
                                        // happens, so the chain ends.
                                        fadeInActive0 = false;
                                        handler0.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    // The player was released or is no longer playing, so the ramp
                                    // is dropped and the flag cleared for the next startPlayer.
                                    fadeInActive0 = false;
                                    handler0.removeCallbacksAndMessages(this);
                                }

                            } catch (IllegalStateException ISE) {
                                // An IllegalStateException thrown while reading or setting the
                                // player's state also ends the ramp instead of escaping from the
                                // Handler callback.
                                fadeInActive0 = false;
                                handler0.removeCallbacksAndMessages(this);
                            }
                        }
                    });
                }
                // Only the chosen slot is started; other slots keep whatever state they had.
                break;

            case 1:
                // Slots 1 to 4 share the same structure as slot 0 but use a larger step and a
                // longer delay.
                if(playerSound1 != null){

                    //Set flag
                    fadeInActive1 = true;

                    //Set up timer to increase volume
                    currentVolume1 = 0.0f;
                    playerSound1.setVolume(currentVolume1, currentVolume1);
                    // As with slot 0, the volume is already zero before playback begins.
                    playerSound1.mediaPlayer.start();

                    // Same threading rule as slot 0: this Handler belongs to the calling thread's
                    // Looper.
                    final Handler handler1 = new Handler();
                    handler1.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (playerSound1 != null && playerSound1.isPlaying()) {

                                    // Slots 1 to 4 rise by 0.1 every 50 ms, so a target of 0.5 is
                                    // reached in about five ticks, roughly 250 ms, and a target of
                                    // 1.0 in about ten ticks.
                                    if (currentVolume1 < targetVolume1 && fadeInActive1) {
                                        if (fadeOutActive1) {
                                            fadeOutActive1 = false;
                                        }
                                        // The step size here sets the ramp's smoothness and length
                                        // together with the 50 ms delay below.
                                        currentVolume1 += 0.1f;

                                        if (playerSound1 != null && playerSound1.isPlaying()) {
                                            playerSound1.setVolume(currentVolume1, currentVolume1);
                                        }

                                        handler1.postDelayed(this, 50);
                                    } else {
                                        // The target was reached or a fade-out took over this
                                        // slot; the flag is cleared so a later startPlayer can set
                                        // it again.
                                        fadeInActive1 = false;
                                        handler1.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    fadeInActive1 = false;
                                    handler1.removeCallbacksAndMessages(this);
                                }
                            } catch (IllegalStateException ISE){
                                // An IllegalStateException from the player ends the ramp the same
                                // way as losing the player.
                                fadeInActive1 = false;
                                handler1.removeCallbacksAndMessages(this);
                            }
                        }
                    });
                }
                break;

            case 2:
                // Empty slot: nothing is started and no Runnable is posted.
                if(playerSound2 != null){

                    //Set flag
                    fadeInActive2 = true;

                    //Set up timer to increase volume
                    currentVolume2 = 0.0f;
                    playerSound2.setVolume(currentVolume2, currentVolume2);
                    playerSound2.mediaPlayer.start();

                    final Handler handler2 = new Handler();
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (playerSound2 != null && playerSound2.isPlaying()) {

                                    // Same 0.1 step every 50 ms as slot 1, stopping at the first
                                    // tick where the volume is not below targetVolume2.
                                    if (currentVolume2 < targetVolume2 && fadeInActive2) {
                                        if (fadeOutActive2) {
                                            fadeOutActive2 = false;
                                        }
                                        currentVolume2 += 0.1f;

                                        if (playerSound2 != null && playerSound2.isPlaying()) {
                                            playerSound2.setVolume(currentVolume2, currentVolume2);
                                        }

                                        handler2.postDelayed(this, 50);
                                    } else {
                                        // Ends the slot 2 ramp without reposting.
                                        fadeInActive2 = false;
                                        handler2.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    fadeInActive2 = false;
                                    handler2.removeCallbacksAndMessages(this);
                                }
                            } catch (IllegalStateException ISE){
                                fadeInActive2 = false;
                                handler2.removeCallbacksAndMessages(this);
                            }
                        }
                    });
                }
                break;

            case 3:
                // Empty slot: nothing is started and no Runnable is posted.
                if(playerSound3 != null){

                    //Set flag
                    fadeInActive3 = true;

                    //Set up timer to increase volume
                    currentVolume3 = 0.0f;
                    playerSound3.setVolume(currentVolume3, currentVolume3);
                    playerSound3.mediaPlayer.start();

                    final Handler handler3 = new Handler();
                    handler3.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (playerSound3 != null && playerSound3.isPlaying()) {

                                    // Same 0.1 step every 50 ms as slot 1, compared against
                                    // targetVolume3 on each tick, so a setTargetVolume call made
                                    // during the ramp changes where it stops.
                                    if (currentVolume3 < targetVolume3 && fadeInActive3) {
                                        if (fadeOutActive3) {
                                            fadeOutActive3 = false;
                                        }
                                        currentVolume3 += 0.1f;

                                        if (playerSound3 != null && playerSound3.isPlaying()) {
                                            playerSound3.setVolume(currentVolume3, currentVolume3);
                                        }

                                        handler3.postDelayed(this, 50);
                                    } else {
                                        // Ends the slot 3 ramp without reposting.
                                        fadeInActive3 = false;
                                        handler3.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    fadeInActive3 = false;
                                    handler3.removeCallbacksAndMessages(this);
                                }
                            } catch (IllegalStateException ISE){
                                fadeInActive3 = false;
                                handler3.removeCallbacksAndMessages(this);
                            }
                        }
                    });
                }
                break;

            case 4:
                // Empty slot: nothing is started and no Runnable is posted.
                if (playerSound4 != null) {

                    //Set flag
                    fadeInActive4 = true;

                    //Set up timer to increase volume
                    currentVolume4 = 0.0f;
                    playerSound4.setVolume(currentVolume4, currentVolume4);
                    playerSound4.mediaPlayer.start();

                    final Handler handler4 = new Handler();
                    handler4.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (playerSound4 != null && playerSound4.isPlaying()) {

                                    // Same 0.1 step every 50 ms as slot 1, compared against
                                    // targetVolume4 on each tick.
                                    if (currentVolume4 < targetVolume4 && fadeInActive4) {
                                        if (fadeOutActive4) {
                                            fadeOutActive4 = false;
                                        }
                                        currentVolume4 += 0.1f;

                                        if (playerSound4 != null && playerSound4.isPlaying()) {
                                            playerSound4.setVolume(currentVolume4, currentVolume4);
                                        }

                                        handler4.postDelayed(this, 50);
                                    } else {
                                        // Ends the slot 4 ramp without reposting.
                                        fadeInActive4 = false;
                                        handler4.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    fadeInActive4 = false;
                                    handler4.removeCallbacksAndMessages(this);
                                }
                            } catch (IllegalStateException ISE) {
                                fadeInActive4 = false;
                                handler4.removeCallbacksAndMessages(this);
                            }
                        }
                    });
                }
                break;
        }
    }

    //Set the current volume of a player
    public final void setCurrentVolume (int slot, float volume){

        // Writes the volume straight to the player and updates neither currentVolume nor
        // targetVolume, so a fade running on the slot overwrites it on its next tick. An unknown
        // slot or an empty slot is ignored.
        switch(slot){

            case 0:
                if(playerSound0 != null){
                    // The same value goes to both arguments of setVolume, so the level is applied
                    // evenly rather than panned.
                    playerSound0.setVolume(volume,volume);
                }
                break;

            case 1:
                if(playerSound1 != null){
                    playerSound1.setVolume(volume, volume);
                }
                break;

            case 2:
                if(playerSound2 != null){
                    playerSound2.setVolume(volume,volume);
                }
                break;

            case 3:
                if(playerSound3 != null){
                    playerSound3.setVolume(volume,volume);
                }
                break;

            case 4:
                if(playerSound4 != null){
                    playerSound4.setVolume(volume,volume);
                }
                break;
        }
    }

    //Fade out a player and pause it
    public final void fadeOutPlayer (int slot){

        // A slot outside 0 to 4, or an empty slot, is ignored and no Runnable is posted.
        switch(slot){

            case 0:
                if(playerSound0 != null){

                    //Set flag
                    fadeOutActive0 = true;

                    //Start from the target level
                    try {
                        // The fade always begins from the stored target rather than from the level
                        // a fade-in had reached, so a half-finished fade-in at 0.3 with a target
                        // of 0.5 jumps to 0.5 first. When the player is not playing,
                        // currentVolume0 keeps its old value and the first tick ends the fade.
                        if (playerSound0 != null && playerSound0.isPlaying()) {
                            playerSound0.setVolume(targetVolume0, targetVolume0);
                            currentVolume0 = targetVolume0;
                        }
                    } catch(IllegalStateException ISE){

                    }

                    //Set up timer to decrease volume
                    final Handler handler0 = new Handler();
                    // The decreasing Runnable is queued on the calling thread's Looper, like the
                    // fade-in, so it runs after fadeOutPlayer returns.
                    handler0.post(new Runnable() {
                        @Override
                        public void run() {
                            //Decrease by value of 0.01

                            try {
                                if (playerSound0 != null && playerSound0.isPlaying()) {
                                    // Slot 0 drops by 0.01 every 10 ms, so from the default 0.5 it
                                    // takes about 50 ticks, roughly half a second. The loop stops
                                    // at the first tick where the volume is no longer above zero
                                    // or the flag has been cleared.
                                    if (currentVolume0 > 0.0f && fadeOutActive0) {
                                        // Clearing fadeInActive0 stops a fade-in still running on
                                        // this slot at its next tick, so the two loops do not keep
                                        // pushing the shared volume in opposite directions.
                                        if (fadeInActive0) {
                                            fadeInActive0 = false;
                                        }
                                        currentVolume0 -= 0.01f;

                                        if (playerSound0 != null && playerSound0.isPlaying()) {
                                            // setVolume is guarded again, as in the fade-in,
                                            // before the new lower level is applied.
                                            playerSound0.setVolume(currentVolume0, currentVolume0);
                                        }

                                        handler0.postDelayed(this, 10);
                                    } else {
                                        fadeOutActive0 = false;
                                        // Reached when the volume is at or below zero or
                                        // fadeOutActive0 was cleared; the player is paused rather
                                        // than released, so startPlayer can start it again from
                                        // the same slot.
                                        playerSound0.mediaPlayer.pause();
                                        handler0.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    // The player was released or has stopped, so the fade ends
                                    // without a pause call.
                                    fadeOutActive0 = false;
                                    handler0.removeCallbacksAndMessages(this);
                                }
                            } catch (IllegalStateException ISE){
                                // An IllegalStateException ends the fade; the player is left in
                                // whatever state it was in.
                                fadeOutActive0 = false;
                                handler0.removeCallbacksAndMessages(this);
                            }
                        }
                    });
                }
                break;
            case 1:
                // Slots 1 to 4 fade out with the same structure as slot 0 but with a larger step
                // and a longer delay.
                if(playerSound1 != null){

                    //Set flag
                    fadeOutActive1 = true;

                    //Start from the target level
                    try {
                        // As for slot 0, the fade restarts from targetVolume1 while the player is
                        // playing, and the IllegalStateException catch below lets the fade be
                        // scheduled even if that call fails.
                        if (playerSound1 != null && playerSound1.isPlaying()) {
                            playerSound1.setVolume(targetVolume1, targetVolume1);
                            currentVolume1 = targetVolume1;
                        }
                    } catch(IllegalStateException ISE){

                    }

                    //Set up timer to decrease volume
                    final Handler handler1 = new Handler();
                    handler1.post(new Runnable() {
                        @Override
                        public void run() {
                            //Decrease by value of 0.1

                            try {
                                if (playerSound1 != null && playerSound1.isPlaying()) {
                                    // Slot 1 drops by 0.1 every 50 ms, so from 0.5 it reaches zero
                                    // in about five ticks, roughly 250 ms.
                                    if (currentVolume1 > 0.0f && fadeOutActive1) {
                                        // Cancels a running fade-in on this slot through the
                                        // shared flag.
                                        if (fadeInActive1) {
                                            fadeInActive1 = false;
                                        }
                                        currentVolume1 -= 0.1f;

                                        if (playerSound1 != null && playerSound1.isPlaying()) {
                                            playerSound1.setVolume(currentVolume1, currentVolume1);
                                        }

                                        handler1.postDelayed(this, 50);
                                    } else {
                                        fadeOutActive1 = false;
                                        // The pause is guarded so it is only issued to a player
                                        // that is still present and playing.
                                        if (playerSound1 != null && playerSound1.isPlaying()) {
                                            playerSound1.mediaPlayer.pause();
                                        }
                                        handler1.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    fadeOutActive1 = false;
                                    if (playerSound1 != null && playerSound1.isPlaying()) {
                                        playerSound1.mediaPlayer.pause();
                                    }
                                    handler1.removeCallbacksAndMessages(this);
                                }
                            } catch (IllegalStateException ISE){
                                // An IllegalStateException ends the fade without pausing.
                                fadeOutActive1 = false;
                                handler1.removeCallbacksAndMessages(this);
                            }
                        }
                    });
                }
                break;
            case 2:
                // Empty slot: no fade is scheduled.
                if(playerSound2 != null){

                    //Set flag
                    fadeOutActive2 = true;

                    //Start from the target level
                    try {
                        // Restarts the fade from targetVolume2 while the player is playing.
                        if (playerSound2 != null && playerSound2.isPlaying()) {
                            playerSound2.setVolume(targetVolume2, targetVolume2);
                            currentVolume2 = targetVolume2;
                        }
                    } catch(IllegalStateException ISE){

                    }

                    //Set up timer to decrease volume
                    final Handler handler2 = new Handler();
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            //Decrease by value of 0.1

                            try {
                                if (playerSound2 != null && playerSound2.isPlaying()) {
                                    // Same 0.1 step every 50 ms as slot 1, ending at or below zero
                                    // or when the flag is cleared.
                                    if (currentVolume2 > 0.0f && fadeOutActive2) {
                                        if (fadeInActive2) {
                                            fadeInActive2 = false;
                                        }
                                        currentVolume2 -= 0.1f;

                                        if (playerSound2 != null && playerSound2.isPlaying()) {
                                            playerSound2.setVolume(currentVolume2, currentVolume2);
                                        }

                                        handler2.postDelayed(this, 50);
                                    } else {
                                        // End of the slot 2 fade: the flag is cleared and a
                                        // playing player is paused.
                                        fadeOutActive2 = false;
                                        if (playerSound2 != null && playerSound2.isPlaying()) {
                                            playerSound2.mediaPlayer.pause();
                                        }
                                        handler2.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    fadeOutActive2 = false;
                                    if (playerSound2 != null && playerSound2.isPlaying()) {
                                        playerSound2.mediaPlayer.pause();
                                    }
                                    handler2.removeCallbacksAndMessages(this);
                                }
                            } catch (IllegalStateException ISE){
                                fadeOutActive2 = false;
                                handler2.removeCallbacksAndMessages(this);
                            }


                        }
                    });
                }
                break;
            case 3:
                // Empty slot: no fade is scheduled.
                if(playerSound3 != null){

                    //Set flag
                    fadeOutActive3 = true;

                    //Start from the target level
                    try {
                        // Restarts the fade from targetVolume3 while the player is playing.
                        if (playerSound3 != null && playerSound3.isPlaying()) {
                            playerSound3.setVolume(targetVolume3, targetVolume3);
                            currentVolume3 = targetVolume3;
                        }
                    } catch(IllegalStateException ISE){

                    }

                    //Set up timer to decrease volume
                    final Handler handler3 = new Handler();
                    handler3.post(new Runnable() {
                        @Override
                        public void run() {

                            //Decrease by value of 0.1
                            try {
                                if (playerSound3 != null && playerSound3.isPlaying()) {
                                    // Same 0.1 step every 50 ms as slot 1, ending at or below zero
                                    // or when the flag is cleared.
                                    if (currentVolume3 > 0.0f && fadeOutActive3) {
                                        if (fadeInActive3) {
                                            fadeInActive3 = false;
                                        }
                                        currentVolume3 -= 0.1f;

                                        if (playerSound3 != null && playerSound3.isPlaying()) {
                                            playerSound3.setVolume(currentVolume3, currentVolume3);
                                        }

                                        handler3.postDelayed(this, 50);
                                    } else {
                                        // End of the slot 3 fade: the flag is cleared and a
                                        // playing player is paused.
                                        fadeOutActive3 = false;
                                        if (playerSound3 != null && playerSound3.isPlaying()) {
                                            playerSound3.mediaPlayer.pause();
                                        }
                                        handler3.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    fadeOutActive3 = false;
                                    if (playerSound3 != null && playerSound3.isPlaying()) {
                                        playerSound3.mediaPlayer.pause();
                                    }
                                    handler3.removeCallbacksAndMessages(this);
                                }
                            } catch (IllegalStateException ISE){
                                fadeOutActive3 = false;
                                handler3.removeCallbacksAndMessages(this);
                            }
                        }
                    });
                }
                break;

            case 4:
                // Empty slot: no fade is scheduled.
                if(playerSound4 != null){

                    //Set flag
                    fadeOutActive4 = true;

                    //Start from the target level
                    try {
                        // Restarts the fade from targetVolume4 while the player is playing.
                        if (playerSound4 != null && playerSound4.isPlaying()) {
                            playerSound4.setVolume(targetVolume4, targetVolume4);
                            currentVolume4 = targetVolume4;
                        }
                    } catch(IllegalStateException ISE){

                    }

                    //Set up timer to decrease volume
                    final Handler handler4 = new Handler();
                    handler4.post(new Runnable() {
                        @Override
                        public void run() {
                            //Decrease by value of 0.1
                            try {
                                if (playerSound4 != null && playerSound4.isPlaying()) {
                                    // Same 0.1 step every 50 ms as slot 1, ending at or below zero
                                    // or when the flag is cleared.
                                    if (currentVolume4 > 0.0f && fadeOutActive4) {
                                        if (fadeInActive4) {
                                            fadeInActive4 = false;
                                        }
                                        currentVolume4 -= 0.1f;

                                        if (playerSound4 != null && playerSound4.isPlaying()) {
                                            playerSound4.setVolume(currentVolume4, currentVolume4);
                                        }

                                        handler4.postDelayed(this, 50);
                                    } else {
                                        // End of the slot 4 fade: the flag is cleared and a
                                        // playing player is paused.
                                        fadeOutActive4 = false;
                                        if (playerSound4 != null && playerSound4.isPlaying()) {
                                            playerSound4.mediaPlayer.pause();
                                        }
                                        handler4.removeCallbacksAndMessages(this);
                                    }
                                } else {
                                    fadeOutActive4 = false;
                                    if (playerSound4 != null && playerSound4.isPlaying()) {
                                        playerSound4.mediaPlayer.pause();
                                    }
                                    handler4.removeCallbacksAndMessages(this);
                                }
                            } catch (IllegalStateException ISE){
                                fadeOutActive4 = false;
                                handler4.removeCallbacksAndMessages(this);
                            }
                        }
                    });
                }
                break;
        }
    }

    //Store the volume level of a player
    public final void setVolumeLevel(int slot, int level) {

        // Stores a level that loadSound later divides by 100 to get the target volume, so 75
        // becomes 0.75 when the slot is next loaded. Storing it here does not change a player that
        // is already loaded; an unknown slot is ignored.
        switch (slot) {

            case 0:
                vLevel0 = level;
                break;

            case 1:
                vLevel1 = level;
                break;

            case 2:
                vLevel2 = level;
                break;

            case 3:
                vLevel3 = level;
                break;

            case 4:
                vLevel4 = level;
                break;
        }
    }

    //Set the target volume of a player
    public final void setTargetVolume(int slot, float volume) {

        // Changes the level later fades use. A running fade-in compares against it on every tick,
        // so it takes effect at once, while a fade-out reads it only when fadeOutPlayer is called.
        // An unknown slot is ignored.
        switch (slot) {
            case 0:
                targetVolume0 = volume;
                break;

            case 1:
                targetVolume1 = volume;
                break;

            case 2:
                targetVolume2 = volume;
                break;

            case 3:
                targetVolume3 = volume;
                break;

            case 4:
                targetVolume4 = volume;
                break;
        }
    }

    //Start the timer
    public final void startSleepTimer(long time){

        // Cancelling the previous timer keeps its onFinish from firing later, so only the newest
        // timer fades the players out.
        if(sleepTimer != null){

            sleepTimer.cancel();
        }

        //Start the sleep timer
        sleepTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Marks the timer as running and records the milliseconds left; a client can read
                // both fields to show a countdown.
                timerFinished = false;
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {

                // Resets sleepCycles when the countdown finishes.
                sleepCycles = 0;
                // Fades all five slots; each call posts its own Runnable, so the slots fade at the
                // same time, and empty slots are skipped inside fadeOutPlayer.
                fadeOutPlayer(0);
                fadeOutPlayer(1);
                fadeOutPlayer(2);
                fadeOutPlayer(3);
                fadeOutPlayer(4);
                // Set after the fade-outs are posted, while those fades are still in progress.
                timerFinished = true;
            }

        }.start();
    }

    //Show notification
    public final void showNotification(){

        if(notificationManager != null) {
            // Only the manager is null-checked, so notificationBuilder must be set whenever
            // notificationManager is. Id 2 must match cancelNotification and onTaskRemoved.
            notificationManager.notify(2, notificationBuilder.build());
        }
    }

    //Cancel notification
    public final void cancelNotification(){

        // Removes the notification posted under id 2; nothing happens while no manager is set.
        if(notificationManager != null) {
            notificationManager.cancel(2);
        }
    }

    //Release the players and stop the timer with the service
    @Override
    public void onDestroy(){
        // Releasing each slot also sets its field to null, so any fade Runnable still queued finds
        // the player gone on its next tick and stops.
        releasePlayer(0);
        releasePlayer(1);
        releasePlayer(2);
        releasePlayer(3);
        releasePlayer(4);
        // Stops the countdown so onFinish cannot call fadeOutPlayer after the players have been
        // released.
        if(sleepTimer != null){
            sleepTimer.cancel();
        }
        // Called last, after this service's own cleanup, as the Service lifecycle expects.
        super.onDestroy();
    }

    //Swipe away the notification
    @Override
    public void onTaskRemoved(Intent intent){

        //Cancel notification on app being swiped away
        if(notificationManager != null) {
            // Only the notification is cleared here; the players and the sleep timer are left as
            // they are.
            notificationManager.cancel(2);
        }

        // Passes the event on to the base class after the notification has been cleared.
        super.onTaskRemoved(intent);
    }

    //Load new track
    public final void loadSound(int slot, int sound){

        // Only slots 1 to 4 load a sound. Slot 0 and any other slot are ignored, so loadSound never
        // assigns playerSound0. The sound ids are the same for each slot and are not contiguous:
        // 1, 9, 16, 18 and 23 match no case. For an unlisted sound the slot keeps its
        // previous player and prepare() is called on it, so that slot must already hold a player.
        switch(slot){

            // Slot 0 is left untouched, and so is its target volume.
            case 0:
                break;

            case 1:
                // Each matched sound id builds a new player for one raw resource, using this
                // service as the context, and stores it in the slot's field.
                switch (sound) {
                    //Birds
                    case 0:
                        // Sound id 0 maps to the birds resource; every slot uses the same
                        // id-to-resource table.
                        playerSound1 = new AmbientPlayer(this, R.raw.birds);
                        break;

                    //Birds - Forest
                    case 27:
                        playerSound1 = new AmbientPlayer(this, R.raw.birds_forest);
                        break;
                    //Birds - Rainforest
                    case 28:
                        playerSound1 = new AmbientPlayer(this, R.raw.birds_rainforest);
                        break;

                    //Birds - Owls
                    case 10:
                        playerSound1 = new AmbientPlayer(this, R.raw.owls);
                        break;

                    //Birds - Seagulls
                    case 12:
                        playerSound1 = new AmbientPlayer(this, R.raw.seagulls);
                        break;

                    //Birds - Woodpecker
                    case 5:
                        playerSound1 = new AmbientPlayer(this, R.raw.woodpecker);
                        break;

                    //Whale
                    case 17:
                        playerSound1 = new AmbientPlayer(this, R.raw.whale);
                        break;

                    //Nature - Creek
                    case 2:
                        playerSound1 = new AmbientPlayer(this, R.raw.creek);
                        break;

                    //Nature - Lake Frogs
                    case 8:
                        playerSound1 = new AmbientPlayer(this, R.raw.lakefrogs);
                        break;

                    //Nature - Night Lake
                    case 29:
                        playerSound1 = new AmbientPlayer(this, R.raw.nightlake_main);
                        break;

                    //Nature - Rainforest
                    case 11:
                        playerSound1 = new AmbientPlayer(this, R.raw.rainforest_main);
                        break;

                    //Nature - Bamboo
                    case 13:
                        playerSound1 = new AmbientPlayer(this, R.raw.bamboo);
                        break;

                    //River delta
                    case 24:
                        playerSound1 = new AmbientPlayer(this, R.raw.delta);
                        break;

                    //Swamp
                    case 25:
                        playerSound1 = new AmbientPlayer(this, R.raw.frogs_swamp);
                        break;

                    //Nature - Windchimes
                    case 19:
                        playerSound1 = new AmbientPlayer(this, R.raw.windchimes);
                        break;

                    //Nature - Window rain
                    case 22:
                        playerSound1 = new AmbientPlayer(this, R.raw.window);
                        break;

                    //Rain - Droplets
                    case 4:
                        playerSound1 = new AmbientPlayer(this, R.raw.droplets);
                        break;

                    //Rain - Car rain
                    case 26:
                        playerSound1 = new AmbientPlayer(this, R.raw.rain_car);
                        break;

                    //Weather - Intense wind and snow
                    case 21:
                        playerSound1 = new AmbientPlayer(this, R.raw.intensewindsnow);
                        break;

                    //Weather - Rolling thunder
                    case 15:
                        playerSound1 = new AmbientPlayer(this, R.raw.thunder_rolling);
                        break;

                    //Weather - Thunder
                    case 14:
                        playerSound1 = new AmbientPlayer(this, R.raw.thunder);
                        break;

                    //Crickets at night
                    case 3:
                        playerSound1 = new AmbientPlayer(this, R.raw.cricketsnight);
                        break;

                    //Leaves
                    case 20:
                        playerSound1 = new AmbientPlayer(this, R.raw.lieves);
                        break;

                    //Warmth - Fire
                    case 6:
                        playerSound1 = new AmbientPlayer(this, R.raw.fire);
                        break;

                    //Warmth - Fireplace
                    case 7:
                        playerSound1 = new AmbientPlayer(this, R.raw.fireplace);
                        break;
                }

                // The float literal makes this a float division, so a level of 50 gives 0.5
                // instead of the 0 that integer division would give. This line runs for any sound
                // id, matched or not.
                targetVolume1 = vLevel1 / 100F;
                // Preparing happens here, right after the player is chosen; startPlayer does not
                // prepare, so a slot is loaded before it is started.
                playerSound1.prepare();
                break;

            case 2:

                // Same id-to-resource table as slot 1, stored in playerSound2.
                switch (sound) {
                    //Birds
                    case 0:
                        // Sound id 0 maps to the birds resource, as in the other slots.
                        playerSound2 = new AmbientPlayer(this, R.raw.birds);
                        break;

                    //Birds - Forest
                    case 27:
                        playerSound2 = new AmbientPlayer(this, R.raw.birds_forest);
                        break;

                    //Birds - Rainforest
                    case 28:
                        playerSound2 = new AmbientPlayer(this, R.raw.birds_rainforest);
                        break;

                    //Birds - Owls
                    case 10:
                        playerSound2 = new AmbientPlayer(this, R.raw.owls);
                        break;

                    //Birds - Seagulls
                    case 12:
                        playerSound2 = new AmbientPlayer(this, R.raw.seagulls);
                        break;

                    //Birds - Woodpecker
                    case 5:
                        playerSound2 = new AmbientPlayer(this, R.raw.woodpecker);
                        break;

                    //Whale
                    case 17:
                        playerSound2 = new AmbientPlayer(this, R.raw.whale);
                        break;

                    //Nature - Creek
                    case 2:
                        playerSound2 = new AmbientPlayer(this, R.raw.creek);
                        break;

                    //Nature - Lake Frogs
                    case 8:
                        playerSound2 = new AmbientPlayer(this, R.raw.lakefrogs);
                        break;

                    //Nature - Night Lake
                    case 29:
                        playerSound2 = new AmbientPlayer(this, R.raw.nightlake_main);
                        break;

                    //Nature - Rainforest
                    case 11:
                        playerSound2 = new AmbientPlayer(this, R.raw.rainforest_main);
                        break;

                    //Nature - Bamboo
                    case 13:
                        playerSound2 = new AmbientPlayer(this, R.raw.bamboo);
                        break;

                    //River delta
                    case 24:
                        playerSound2 = new AmbientPlayer(this, R.raw.delta);
                        break;

                    //Swamp
                    case 25:
                        playerSound2 = new AmbientPlayer(this, R.raw.frogs_swamp);
                        break;

                    //Nature - Windchimes
                    case 19:
                        playerSound2 = new AmbientPlayer(this, R.raw.windchimes);
                        break;

                    //Nature - Window rain
                    case 22:
                        playerSound2 = new AmbientPlayer(this, R.raw.window);
                        break;

                    //Rain - Droplets
                    case 4:
                        playerSound2 = new AmbientPlayer(this, R.raw.droplets);
                        break;

                    //Rain - Car rain
                    case 26:
                        playerSound2 = new AmbientPlayer(this, R.raw.rain_car);
                        break;

                    //Weather - Intense wind and snow
                    case 21:
                        playerSound2 = new AmbientPlayer(this, R.raw.intensewindsnow);
                        break;

                    //Weather - Rolling thunder
                    case 15:
                        playerSound2 = new AmbientPlayer(this, R.raw.thunder_rolling);
                        break;

                    //Weather - Thunder
                    case 14:
                        playerSound2 = new AmbientPlayer(this, R.raw.thunder);
                        break;

                    //Crickets at night
                    case 3:
                        playerSound2 = new AmbientPlayer(this, R.raw.cricketsnight);
                        break;

                    //Leaves
                    case 20:
                        playerSound2 = new AmbientPlayer(this, R.raw.lieves);
                        break;

                    //Warmth - Fire
                    case 6:
                        playerSound2 = new AmbientPlayer(this, R.raw.fire);
                        break;

                    //Warmth - Fireplace
                    case 7:
                        playerSound2 = new AmbientPlayer(this, R.raw.fireplace);
                        break;
                }

                // The stored percent becomes slot 2's target, for example 20 gives 0.2.
                targetVolume2 = vLevel2 / 100F;
                // Prepares the player now held by slot 2.
                playerSound2.prepare();
                break;

            case 3:
                // Same id-to-resource table as slot 1, stored in playerSound3.
                switch (sound) {
                    //Birds
                    case 0:
                        // Sound id 0 maps to the birds resource, as in the other slots.
                        playerSound3 = new AmbientPlayer(this, R.raw.birds);
                        break;

                    //Birds - Forest
                    case 27:
                        playerSound3 = new AmbientPlayer(this, R.raw.birds_forest);
                        break;

                    //Birds - Rainforest
                    case 28:
                        playerSound3 = new AmbientPlayer(this, R.raw.birds_rainforest);
                        break;

                    //Birds - Owls
                    case 10:
                        playerSound3 = new AmbientPlayer(this, R.raw.owls);
                        break;

                    //Birds - Seagulls
                    case 12:
                        playerSound3 = new AmbientPlayer(this, R.raw.seagulls);
                        break;

                    //Birds - Woodpecker
                    case 5:
                        playerSound3 = new AmbientPlayer(this, R.raw.woodpecker);
                        break;

                    //Whale
                    case 17:
                        playerSound3 = new AmbientPlayer(this, R.raw.whale);
                        break;

                    //Nature - Creek
                    case 2:
                        playerSound3 = new AmbientPlayer(this, R.raw.creek);
                        break;

                    //Nature - Lake Frogs
                    case 8:
                        playerSound3 = new AmbientPlayer(this, R.raw.lakefrogs);
                        break;

                    //Nature - Night Lake
                    case 29:
                        playerSound3 = new AmbientPlayer(this, R.raw.nightlake_main);
                        break;

                    //Nature - Rainforest
                    case 11:
                        playerSound3 = new AmbientPlayer(this, R.raw.rainforest_main);
                        break;

                    //Nature - Bamboo
                    case 13:
                        playerSound3 = new AmbientPlayer(this, R.raw.bamboo);
                        break;

                    //River delta
                    case 24:
                        playerSound3 = new AmbientPlayer(this, R.raw.delta);
                        break;

                    //Swamp
                    case 25:
                        playerSound3 = new AmbientPlayer(this, R.raw.frogs_swamp);
                        break;

                    //Nature - Windchimes
                    case 19:
                        playerSound3 = new AmbientPlayer(this, R.raw.windchimes);
                        break;

                    //Nature - Window rain
                    case 22:
                        playerSound3 = new AmbientPlayer(this, R.raw.window);
                        break;

                    //Rain - Droplets
                    case 4:
                        playerSound3 = new AmbientPlayer(this, R.raw.droplets);
                        break;

                    //Rain - Car rain
                    case 26:
                        playerSound3 = new AmbientPlayer(this, R.raw.rain_car);
                        break;

                    //Weather - Intense wind and snow
                    case 21:
                        playerSound3 = new AmbientPlayer(this, R.raw.intensewindsnow);
                        break;

                    //Weather - Rolling thunder
                    case 15:
                        playerSound3 = new AmbientPlayer(this, R.raw.thunder_rolling);
                        break;

                    //Weather - Thunder
                    case 14:
                        playerSound3 = new AmbientPlayer(this, R.raw.thunder);
                        break;

                    //Crickets at night
                    case 3:
                        playerSound3 = new AmbientPlayer(this, R.raw.cricketsnight);
                        break;

                    //Leaves
                    case 20:
                        playerSound3 = new AmbientPlayer(this, R.raw.lieves);
                        break;

                    //Warmth - Fire
                    case 6:
                        playerSound3 = new AmbientPlayer(this, R.raw.fire);
                        break;

                    //Warmth - Fireplace
                    case 7:
                        playerSound3 = new AmbientPlayer(this, R.raw.fireplace);
                        break;
                }

                // The stored percent becomes slot 3's target, for example 100 gives 1.0, the top
                // of the setVolume scale.
                targetVolume3 = vLevel3 / 100F;
                // Prepares the player now held by slot 3.
                playerSound3.prepare();
                break;

            case 4:

                // Same id-to-resource table as slot 1, stored in playerSound4.
                switch (sound) {
                    //Birds
                    case 0:
                        // Sound id 0 maps to the birds resource, as in the other slots.
                        playerSound4 = new AmbientPlayer(this, R.raw.birds);
                        break;

                    //Birds - Forest
                    case 27:
                        playerSound4 = new AmbientPlayer(this, R.raw.birds_forest);
                        break;

                    //Birds - Rainforest
                    case 28:
                        playerSound4 = new AmbientPlayer(this, R.raw.birds_rainforest);
                        break;

                    //Birds - Owls
                    case 10:
                        playerSound4 = new AmbientPlayer(this, R.raw.owls);
                        break;

                    //Birds - Seagulls
                    case 12:
                        playerSound4 = new AmbientPlayer(this, R.raw.seagulls);
                        break;

                    //Birds - Woodpecker
                    case 5:
                        playerSound4 = new AmbientPlayer(this, R.raw.woodpecker);
                        break;

                    //Whale
                    case 17:
                        playerSound4 = new AmbientPlayer(this, R.raw.whale);
                        break;

                    //Nature - Creek
                    case 2:
                        playerSound4 = new AmbientPlayer(this, R.raw.creek);
                        break;

                    //Nature - Lake Frogs
                    case 8:
                        playerSound4 = new AmbientPlayer(this, R.raw.lakefrogs);
                        break;

                    //Nature - Night Lake
                    case 29:
                        playerSound4 = new AmbientPlayer(this, R.raw.nightlake_main);
                        break;

                    //Nature - Rainforest
                    case 11:
                        playerSound4 = new AmbientPlayer(this, R.raw.rainforest_main);
                        break;

                    //Nature - Bamboo
                    case 13:
                        playerSound4 = new AmbientPlayer(this, R.raw.bamboo);
                        break;

                    //River delta
                    case 24:
                        playerSound4 = new AmbientPlayer(this, R.raw.delta);
                        break;

                    //Swamp
                    case 25:
                        playerSound4 = new AmbientPlayer(this, R.raw.frogs_swamp);
                        break;

                    //Nature - Windchimes
                    case 19:
                        playerSound4 = new AmbientPlayer(this, R.raw.windchimes);
                        break;

                    //Nature - Window rain
                    case 22:
                        playerSound4 = new AmbientPlayer(this, R.raw.window);
                        break;

                    //Rain - Droplets
                    case 4:
                        playerSound4 = new AmbientPlayer(this, R.raw.droplets);
                        break;

                    //Rain - Car rain
                    case 26:
                        playerSound4 = new AmbientPlayer(this, R.raw.rain_car);
                        break;

                    //Weather - Intense wind and snow
                    case 21:
                        playerSound4 = new AmbientPlayer(this, R.raw.intensewindsnow);
                        break;

                    //Weather - Rolling thunder
                    case 15:
                        playerSound4 = new AmbientPlayer(this, R.raw.thunder_rolling);
                        break;

                    //Weather - Thunder
                    case 14:
                        playerSound4 = new AmbientPlayer(this, R.raw.thunder);
                        break;

                    //Crickets at night
                    case 3:
                        playerSound4 = new AmbientPlayer(this, R.raw.cricketsnight);
                        break;

                    //Leaves
                    case 20:
                        playerSound4 = new AmbientPlayer(this, R.raw.lieves);
                        break;

                    //Warmth - Fire
                    case 6:
                        playerSound4 = new AmbientPlayer(this, R.raw.fire);
                        break;

                    //Warmth - Fireplace
                    case 7:
                        playerSound4 = new AmbientPlayer(this, R.raw.fireplace);
                        break;
                }

                // The stored percent becomes slot 4's target, for example 0 gives 0.0, so a later
                // fade-in on this slot ends after its first step.
                targetVolume4 = vLevel4 / 100F;
                // Prepares the player now held by slot 4.
                playerSound4.prepare();
                break;
        }
    }

    public final void releasePlayer(int slot){

        // Releases a slot's player and clears its field, which is what makes hasPlayer report
        // false and stops any fade on that slot at its next tick. A second call on the same slot
        // finds null and does nothing, and an unknown slot is ignored.
        switch(slot){

            case 0:
                if(playerSound0 != null){
                    // Release comes before the field is cleared so the player's resources are
                    // freed while the reference is still held.
                    playerSound0.release();
                    playerSound0 = null;
                }
                break;

            case 1:
                if(playerSound1 != null){
                    playerSound1.release();
                    playerSound1 = null;
                }
                break;

            case 2:
                if(playerSound2 != null){
                    playerSound2.release();
                    playerSound2 = null;
                }
                break;

            case 3:
                if(playerSound3 != null){
                    playerSound3.release();
                    playerSound3 = null;
                }
                break;

            case 4:
                if(playerSound4 != null){
                    playerSound4.release();
                    playerSound4 = null;
                }
                break;
        }
    }

    public final boolean hasPlayer (int slot){

        // Returns true only for a slot in 0 to 4 whose field is non-null. An empty slot breaks out
        // of the switch, and an unknown slot falls through it, so both reach the final false.
        switch(slot){

            case 0:
                if(playerSound0 != null){
                    return true;
                }
                break;

            case 1:
                if(playerSound1 != null){
                    return true;
                }
                break;

            case 2:
                if(playerSound2 != null){
                    return true;
                }
                break;

            case 3:
                if(playerSound3 != null){
                    return true;
                }
                break;

            case 4:
                if(playerSound4 != null){
                    return true;
                }
                break;
        }

        return false;
    }
}
