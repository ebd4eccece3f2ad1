/*
 * Tests PlayerService's fades and sleep timer without a screen. Setup takes the service that Host
 * bound, puts a prepared forest track into slot 0 and loads effect slot 1. Each test then advances
 * the main looper's clock so the scheduled fade and timer steps run, and reads the service's
 * volume and flag fields in between.
 */
package com.normelin.apps.sleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private PlayerService service;

    @Before
    public void start() throws Exception {
        Host.launch();
        service = Host.service;
        // Slot 0 is filled by hand because no Player screen runs to load it, and it must be
        // prepared before startPlayer.
        service.playerSound0 = new AmbientPlayer(service, R.raw.forest_main);
        service.playerSound0.prepare();
        service.loadSound(1, 27);
    }

    private void idle(long millis) {
        // idleFor moves Robolectric's fake clock, so steps posted with delays run at once and in
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ambientFadesInToItsTargetAndOutToAPause() {
        service.startPlayer(0);
        idle(500);
        assertTrue(service.fadeInActive0);
        // The check expects about 0.25 after 500 ms, halfway to the ambient target of 0.5, with
        // the fade done by 1500 ms.
        assertEquals(0.25f, service.currentVolume0, 0.02f);
        idle(1000);
        assertFalse(service.fadeInActive0);
        assertEquals(0.5f, service.currentVolume0, 0.006f);
        service.fadeOutPlayer(0);
        idle(1000);
        // A fade-out pauses the sound but keeps the player loaded in slot 0.
        assertFalse(service.isPlaying());
        assertTrue(service.hasPlayer(0));
        assertFalse(service.fadeOutActive0);
    }

    @Test
    public void effectFadesInByTenthsAndAFadeOutStopsTheFadeIn() {
        // Level 80 set before loadSound gives a target volume of 0.8, that is, level divided by
        // 100.
        service.setVolumeLevel(1, 80);
        service.loadSound(1, 27);
        assertEquals(0.8f, service.targetVolume1, 0.001f);
        service.startPlayer(1);
        idle(60);
        // After 60 ms the effect has reached about 0.2, a quarter of its 0.8 target.
        assertEquals(0.2f, service.currentVolume1, 0.01f);
        service.fadeOutPlayer(1);
        // Starting a fade-out right after moves the current volume to the target of 0.8 at once,
        // and the fade-in flag clears by the end.
        assertEquals(0.8f, service.currentVolume1, 0.001f);
        idle(1000);
        assertFalse(service.fadeInActive1);
        assertFalse(service.playerSound1.isPlaying());
    }

    @Test
    public void sleepTimerEndFadesEverySlotOutAndANewTimerReplacesTheOld() {
        service.startPlayer(0);
        service.startPlayer(1);
        service.sleepCycles = 1;
        // The second call replaces the first. At 2500 ms the 2000 ms timer would have ended, yet
        // about 2000 ms of the 4000 ms timer remain.
        service.startSleepTimer(2000);
        service.startSleepTimer(4000);
        idle(2500);
        assertFalse(service.timerFinished);
        assertTrue(service.isPlaying());
        assertEquals(2000, service.timeRemaining, 600);
        idle(2000);
        assertTrue(service.timerFinished);
        // The end of the timer counts sleepCycles down from 1 to 0. The fade that follows stops
        // both the ambient slot and effect slot 1.
        assertEquals(0, service.sleepCycles);
        idle(1000);
        assertFalse(service.isPlaying());
        assertFalse(service.playerSound1.isPlaying());
    }
}
