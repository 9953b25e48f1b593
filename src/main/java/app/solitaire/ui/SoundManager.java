/*
 * Plays short sound resources through a SoundPool. Calls made on the main thread are only queued
 * as commands and take effect when processCommands drains the queue in order, while calls from
 * other threads act at once. The first play of a resource only loads it; onLoadComplete then marks
 * it loaded and plays it, unless load had asked for a silent preload. Stream ids are recorded per
 * sound so stop can end them. loadedSounds, pendingCommands and this instance each serve as the
 * lock for the state they guard.
 */
package app.solitaire.ui;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import app.game.SaveManager;

import com.cyvanor.solitaire.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class SoundManager implements SoundPool.OnLoadCompleteListener {
    /**
     * Stream cap of the pool, and also the count of stand-alone players at which playMedia starts
     * releasing finished ones.
     */
    private static final int SOUNDS_MAX_PLAYING = 10;
    /**
     * The command codes only need to be distinct, because dispatchCommand compares them one by
     * one.
     */
    private static final int SOUND_COMMAND_PLAY = 1;
    private static final int SOUND_COMMAND_LOAD = 5;
    private static final int SOUND_COMMAND_PAUSE_ALL = 6;
    private static final int SOUND_COMMAND_STOP = 7;
    private static final int SOUND_COMMAND_RESUME_ALL = 8;

    /**
     * Commands queued from the main thread, taken front first by processCommands.
     */
    private final ArrayList pendingCommands = new ArrayList<>();
    /**
     * Maps a resource id to its LoadedSound, keyed by the boxed Integer.
     */
    private final Hashtable loadedSounds;
    private SoundPool soundPool;
    /**
     * Resource ids loaded through load, whose completion must not start playback.
     */
    private ArrayList pendingLoads;
    private MainActivity activity;
    private ArrayList activePlayers;
    private boolean paused;
    private boolean resumeDeferred;

    public SoundManager(MainActivity activity) {
        loadedSounds = new Hashtable<>();

        // Setup failures are swallowed; if the pool was not built, soundPool stays null, which
        // playPooled and the resume command check for.
        try {
            this.activity = activity;
            // Routes the hardware volume keys to the music stream while this activity is in front.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            activePlayers = new ArrayList();
            pendingLoads = new ArrayList();
            if (usePool()) {
                AudioAttributes audioAttributes =
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                soundPool =
                        new SoundPool.Builder()
                                .setMaxStreams(SOUNDS_MAX_PLAYING)
                                .setAudioAttributes(audioAttributes)
                                .build();
                soundPool.setOnLoadCompleteListener(this);
            }
        } catch (Throwable ignore) {
        }
    }

    // Maps a 0..100 level onto an exponential gain clamped to 0..1.
    public static float toVolume(int level) {
        float gain;
        // Example: level 50 gives (e^0.5 - 1)/(e - 1), about 0.38; level 100 gives 1 and level 0
        // gives 0. Levels above 100 or below 0 fall outside 0..1 and are clamped below.
        gain = (float) ((Math.exp(level / 100f) - 1) / (Math.E - 1));
        if (gain < 0) {
            gain = 0;
        }
        if (gain > 1) {
            gain = 1;
        }
        return gain;
    }

    private static void setPlayerVolume(MediaPlayer player, int level) {
        float gain = toVolume(level);
        player.setVolume(gain, gain);
    }

    /**
     * Returns true only if the entry was removed from activePlayers; callers rely on that to step
     * their index back.
     */
    private boolean releasePlayer(PlayingSound ps) {
        boolean result = false;
        if (ps != null) {
            try {
                if (ps.player != null) {
                    ps.player.reset();
                    ps.player.release();
                }
                result = activePlayers.remove(ps);
            } catch (Throwable ignore) {
            }
        }
        return result;
    }

    private boolean usePool() {
        return true;
    }

    private synchronized void pauseAll() {
        try {
            if (usePool()) {
                // autoPause holds the pooled streams until resume; stand-alone players are
                // released outright and are not resumed.
                soundPool.autoPause();
            }
            // When an entry is removed the following ones shift down, so i is decremented to
            // revisit the same slot.
            for (int i = 0; i < activePlayers.size(); i++) {
                if (releasePlayer((PlayingSound) activePlayers.get(i))) {
                    --i;
                }
            }
        } catch (Throwable ignore) {
        }
    }

    public void release() {
        // Frees the pool and nulls it; playPooled then does nothing because it requires a pool.
        if (usePool() && (soundPool != null)) {
            soundPool.release();
            soundPool.setOnLoadCompleteListener(null);
            soundPool = null;
        }
    }

    public void pause() {
        enqueueCommand(SOUND_COMMAND_PAUSE_ALL, 0);
        // Both flags are set right away, while the actual pause waits in the queue.
        paused = true;
        resumeDeferred = true;
    }

    public void resume() {
        paused = false;
        // Queued behind any pause still waiting, so the streams it holds play on.
        enqueueCommand(SOUND_COMMAND_RESUME_ALL, 0);
    }

    public void play(int resId) {
        // At volume 0 nothing is queued or played.
        if (SaveManager.volume == 0) {
            return;
        }
        // On the main thread the request is queued for processCommands; on any other thread it
        // plays directly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            enqueueCommand(SOUND_COMMAND_PLAY, resId);
        } else {
            playMedia(resId, false);
        }
    }

    public synchronized void playMedia(int resId, boolean loop) {
        PlayingSound ps;
        if (usePool()) {
            playPooled(resId, loop);
        } else {
            if (activePlayers.size() >= SOUNDS_MAX_PLAYING) {
                try {
                    for (int i = 0; i < activePlayers.size(); i++) {
                        if (((((PlayingSound) activePlayers.get(i)).player == null) ||
                                !((PlayingSound) activePlayers.get(i)).player.isPlaying()) &&
                                releasePlayer((PlayingSound) activePlayers.get(i))) {
                            --i;
                        }
                    }
                } catch (Throwable ignore) {
                }
            }
            try {
                if ((SaveManager.volume == 0) || (paused && !resumeDeferred)) {
                    return;
                }
                resumeDeferred = false;
                ps = new PlayingSound(resId, MediaPlayer.create(activity, resId));
                ps.player.setLooping(loop);
                setPlayerVolume(ps.player, SaveManager.volume);
                ps.player.start();
                activePlayers.add(ps);
            } catch (Throwable ignore) {
            }
        }
    }

    private synchronized void autoPauseSafely() {
        try {
            pauseAll();
        } catch (Throwable ignore) {
        }
    }

    private void playPooled(int resId, boolean loop) {
        // Holding loadedSounds keeps onLoadComplete from changing the entry between the loaded
        // check and the play.
        synchronized (loadedSounds) {
            if (soundPool != null) {
                LoadedSound snd = (LoadedSound) loadedSounds.get(resId);
                if (snd != null) {
                    if (snd.loaded) {
                        float volume = toVolume(SaveManager.volume);
                        int streamId = 0;
                        try {
                            // Plays with equal left and right volume, priority 0 and rate 1; a
                            // loop count of -1 repeats until stopped and 0 plays once.
                            streamId = soundPool.play(snd.soundId, volume, volume, 0, loop ? -1 : 0, 1f);
                        } catch (Exception ignore) {
                        }
                        // SoundPool returns 0 when nothing started, so only real streams are
                        // recorded.
                        if (streamId > 0) {
                            // The id is first removed from every sound, so it is recorded under
                            // one sound only.
                            for (Object o : loadedSounds.values()) {
                                ((LoadedSound) o).activeStreams.remove(streamId);
                            }
                            snd.activeStreams.add(streamId);
                        }
                    }
                } else {
                    // First request only loads the sample; it plays once loading completes.
                    snd = new LoadedSound(soundPool.load(activity, resId, 0));
                    loadedSounds.put(resId, snd);
                }
            }
        }
    }

    /**
     * Only the queue lock is taken, so enqueuing never waits on a command that is running.
     */
    private void enqueueCommand(int command, int resId) {
        synchronized (pendingCommands) {
            pendingCommands.add(new SoundCommand(command, resId));
        }
    }

    /**
     * Every exception is swallowed here, so one failing command does not stop the ones after it.
     */
    private synchronized void dispatchCommand(int command, int resId) {
        try {
            if (command == SOUND_COMMAND_PLAY) {
                playMedia(resId, false);
            } else if (command == SOUND_COMMAND_LOAD) {
                preloadSound(resId);
            } else if (command == SOUND_COMMAND_STOP) {
                stopPooled(resId);
            } else if (command == SOUND_COMMAND_PAUSE_ALL) {
                autoPauseSafely();
            } else if (command == SOUND_COMMAND_RESUME_ALL && usePool() && (soundPool != null)) {
                // autoResume restarts only the streams that autoPause paused.
                soundPool.autoResume();
            }
        } catch (Throwable ignore) {
        }
    }

    private void preloadSound(int resId) {
        synchronized (loadedSounds) {
            // A resource already in the table, whether loading or loaded, is not loaded again.
            if (!loadedSounds.containsKey(resId)) {
                // Recorded as pending so its completion does not play it.
                pendingLoads.add(resId);
                LoadedSound snd = new LoadedSound(soundPool.load(activity, resId, 0));
                loadedSounds.put(resId, snd);
            }
        }
    }

    private void stopPooled(int resId) {
        synchronized (loadedSounds) {
            // Unknown resources are ignored.
            LoadedSound snd = (LoadedSound) loadedSounds.get(resId);
            if (snd != null) {
                for (Object streamId : snd.activeStreams) {
                    soundPool.stop((int) streamId);
                }
                // The recorded streams of this sound are stopped and then forgotten.
                snd.activeStreams.clear();
            }
        }
    }

    public void load(int resId) {
        if (SaveManager.volume == 0) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            enqueueCommand(SOUND_COMMAND_LOAD, resId);
        } else {
            if (usePool()) {
                preloadSound(resId);
            }
        }
    }

    public void stop(int resId) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            enqueueCommand(SOUND_COMMAND_STOP, resId);
        } else {
            if (usePool()) {
                stopPooled(resId);
            } else {
                try {
                    for (int i = 0; i < activePlayers.size(); i++) {
                        if ((((PlayingSound) activePlayers.get(i)).soundId == resId) &&
                                releasePlayer((PlayingSound) activePlayers.get(i))) {
                            --i;
                        }
                    }
                } catch (Throwable ignore) {
                }
            }
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A nonzero status means the load failed; the entry then stays unloaded, and playPooled
        // keeps skipping it without reloading.
        if (status != 0) {
            return;
        }
        synchronized (loadedSounds) {
            // The table is keyed by resource id, not by sample id, so every entry is scanned for
            // the matching sample.
            Object[] keys = loadedSounds.keySet().toArray();
            for (Object key : keys) {
                if (((LoadedSound) loadedSounds.get(key)).soundId == sampleId) {
                    ((LoadedSound) loadedSounds.get(key)).loaded = true;
                    // key is an Object, so contains and remove match the Integer value rather than
                    // treating it as a list index.
                    if (!pendingLoads.contains(key)) {
                        // A sound first requested by play starts here, once and without looping.
                        playPooled((int) key, false);
                    } else {
                        pendingLoads.remove(key);
                    }
                }
            }
        }
    }


    public void processCommands() {
        boolean process = true;
        SoundCommand cmd;

        while (process) {
            try {
                cmd = null;
                // The lock is held only to take the head of the queue, so commands may be added
                // while one runs.
                synchronized (pendingCommands) {
                    if (pendingCommands.size() > 0) {
                        cmd = (SoundCommand) pendingCommands.get(0);
                        pendingCommands.remove(0);
                    }
                }
                if (cmd != null) {
                    dispatchCommand(cmd.command, cmd.argument);
                } else {
                    process = false;
                }
            } catch (Throwable ignore) {
                // Any failure ends this pass and leaves the remaining commands queued for the next
                // call.
                process = false;
            }
        }
    }

    /**
     * One queued request: a command code and its resource id, which is 0 for pause and resume.
     */
    private class SoundCommand {
        public int command;
        public int argument;

        public SoundCommand(int command, int argument) {
            this.command = command;
            this.argument = argument;
        }
    }

    /**
     * Pool state of one resource: its sample id, whether loading has finished, and the stream ids
     * currently playing it.
     */
    private class LoadedSound {
        public int soundId;
        public boolean loaded;
        public Set activeStreams;

        public LoadedSound(int soundId) {
            this.soundId = soundId;
            loaded = false;
            activeStreams = new HashSet();
        }
    }
}
