/*
 * Plays the game's sound effects and one looping background track through a single shared
 * instance. Short effects are preloaded into a SoundPool and looked up by the Sound value's
 * ordinal. The loop uses its own MediaPlayer, which is kept across pause and restart, replaced
 * when a different sound is asked for, and dropped by stopLoopSound so the next play creates one.
 * realease frees both players and clears the shared instance.
 */
package fr.velvonia.game.motus.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import fr.velvonia.game.motus.R;
import fr.velvonia.game.motus.util.Common;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    public enum Sound {
        KEY_CLICK,
        BEEP,
        BEEP_FOUND,
        BEEP_ERROR,
        BEEP_MENU,
        GAME_LOST,
        GAME_WON,
        MENU_MUSIC
    }
    private static SoundManager instance = null;
    private Context context;
    private SoundPool soundPool;
    /**
     * Maps a Sound's ordinal to the ID that SoundPool.load returned, which play needs.
     */
    private Map<Integer, Integer> soundMap;

    private MediaPlayer mediaPlayer;
    private Sound loopSound;

    private final float LOOP_VOLUME = 0.2f;

    private SoundManager(Context context) {
        this.soundMap = new HashMap<Integer, Integer>();
        this.context = context;
        // Allows at most four effects to sound at once on the music stream.
        this.soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC, 100);
        initSoundMap();
    }

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    private void initSoundMap() {
        // Loading runs in the background, so a sound played right after startup may not be ready
        // yet.
        soundMap.put(Sound.KEY_CLICK.ordinal(), soundPool.load(context, R.raw.key_click, 1));
        soundMap.put(Sound.BEEP.ordinal(), soundPool.load(context, R.raw.beep, 1));
        soundMap.put(Sound.BEEP_FOUND.ordinal(), soundPool.load(context, R.raw.beep_found, 1));
        soundMap.put(Sound.BEEP_ERROR.ordinal(), soundPool.load(context, R.raw.beep_error, 1));
        soundMap.put(Sound.BEEP_MENU.ordinal(), soundPool.load(context, R.raw.beep_menu, 1));
        soundMap.put(Sound.GAME_LOST.ordinal(), soundPool.load(context, R.raw.game_lost, 1));
        soundMap.put(Sound.GAME_WON.ordinal(), soundPool.load(context, R.raw.game_won, 1));
        soundMap.put(Sound.MENU_MUSIC.ordinal(), soundPool.load(context, R.raw.menu_music, 1));
    }

    /**
     * Volume follows the music stream: at volume 5 of 15, both channels play at 5 / 15 = 0.33.
     */
    public void playSound(Sound sound) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        //getting the current volume stream
        float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        //getting the max volume
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        //getting the channel volume
        float leftVolume = curVolume / maxVolume;
        float rightVolume = curVolume / maxVolume;

        //Playing the sound
        int priority = 1;
        int no_loop = 0; //no loop
        float normal_playback_rate = 1f;
        soundPool.play(soundMap.get(sound.ordinal()), leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
    }

    /**
     * With no player, one is created; with a different sound playing, it is stopped and replaced;
     * with the same sound, playback resumes only if it is paused.
     */
    public void playLoopSound(Sound sound)  {
        try {
            if(mediaPlayer == null) {
                createMediaPlayer(sound);
            } else {
                if(loopSound != sound) {
                    if(mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    createMediaPlayer(sound);
                } else {
                    restartLoopSound();
                }
            }
        } catch (IOException e){
            Common.printError(e);
        }
    }

    private void createMediaPlayer(Sound sound) throws IOException{
        loopSound = sound;
        // The raw resource comes from getLoopSoundId, which only maps MENU_MUSIC.
        mediaPlayer = MediaPlayer.create(context, getLoopSoundId(sound));
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The loop plays at a fixed 0.2 volume whatever the stream volume, unlike playSound.
        mediaPlayer.setVolume(LOOP_VOLUME, LOOP_VOLUME);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * A player must exist already, so call this only after playLoopSound has created one.
     */
    public void restartLoopSound(){
        Common.log(Log.DEBUG, "Media player is playing : " + mediaPlayer.isPlaying());
        if(!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }
    /**
     * The player is kept, so the next playLoopSound with the same sound resumes where it was
     * paused.
     */
    public void pauseLoopSound(){
        if(mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void stopLoopSound(){
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Clearing the reference makes the next playLoopSound build a new player.
            mediaPlayer = null;
        }
    }

    /**
     * Every sound except MENU_MUSIC yields 0.
     */
    private int getLoopSoundId(Sound sound){
        int soundId = 0;
        switch (sound){
            case MENU_MUSIC:
                soundId = R.raw.menu_music;
                break;
            default:
                break;
        }
        return soundId;
    }

    /**
     * Releases the players and clears the singleton so the next getInstance builds a fresh manager.
     */
    public void realease(){
        stopLoopSound();
        soundPool.release();
        instance = null;
    }
}
