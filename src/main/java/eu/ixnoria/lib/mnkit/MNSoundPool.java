/*
 * Wraps one Android SoundPool set up for game sound effects, with at most four streams at once.
 * load registers a raw resource and returns its sound id, and play starts that id at full volume.
 */
package eu.ixnoria.lib.mnkit;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Short sound effects; load returns the id that play takes.
 */
public class MNSoundPool {

    private final SoundPool soundPool = new SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build())
            .build();

    public int load(Context context, int rawRes) {
        return soundPool.load(context, rawRes, 1);
    }

    public void play(int soundId) {
        // The arguments are: left and right volume both 1.0, priority 1, loop 0 (play once) and
        // rate 1.0 (normal speed).
        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
