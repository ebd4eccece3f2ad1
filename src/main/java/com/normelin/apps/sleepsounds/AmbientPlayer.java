/*
 * Wraps one MediaPlayer that plays a raw resource in a loop. The constructor sets the data source
 * and looping, and prepare() must follow before the player can start. IOExceptions from opening or
 * preparing are rethrown as IllegalStateException, so callers never handle checked exceptions.
 */
package com.normelin.apps.sleepsounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One looping track from a raw resource. PlayerService starts and pauses mediaPlayer directly.
 */
public class AmbientPlayer {

    /**
     * Public so that callers can start and pause the player directly; every wrapper method below
     * acts on this same instance.
     */
    public MediaPlayer mediaPlayer;

    public AmbientPlayer(Context context, int rawId) {
        mediaPlayer = new MediaPlayer();
        // A raw resource sits inside the package file, so the start offset and length pick out its
        // bytes; try-with-resources closes the descriptor once the source is set.
        try (AssetFileDescriptor file = context.getResources().openRawResourceFd(rawId)) {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open sound " + rawId, e);
        }
        // Looping is set here, so every track repeats without callers asking for it.
        mediaPlayer.setLooping(true);
    }

    public final void prepare() {
        try {
            // This call is synchronous and blocks until the source is ready to start.
            mediaPlayer.prepare();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot prepare sound", e);
        }
    }

    public final boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public final void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    public final void release() {
        // After release the MediaPlayer cannot be used again, so a new AmbientPlayer is needed to
        // play the sound once more.
        mediaPlayer.release();
    }
}
