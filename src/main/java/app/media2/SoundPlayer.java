/*
 * Plays one sound from a raw resource, with optional vibration. A single MediaPlayer is created
 * when sound is allowed, rewound after each play and recreated after most errors; close releases
 * it. refreshPlayer recomputes whether sound is allowed from the enable flag and the ringer mode,
 * so setSoundEnabled takes effect only at the next refreshPlayer call. play, close, onError and
 * refreshPlayer all synchronize on the instance.
 */
package app.media2;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import res.SoundResources;

import java.io.Closeable;
import java.io.IOException;

public final class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable
{

    private static final String   LOG_TAG    = SoundPlayer.class.getSimpleName();

    private static final int      soundResId = SoundResources.SOUND_RES_ID;

    private final Context         context;

    private boolean               soundEnabled   = true;
    private boolean               vibrateEnabled = false;

    private boolean               shouldPlay;

    private boolean               closeOnComplete = false;

    private AudioManager          audioManager;

    private MediaPlayer           player;

    /**
     * Silent and vibrate ringer modes turn sound off. In any other mode, or when sound is
     * disabled, the flag is returned unchanged.
     */
    private static boolean isSoundAllowed(boolean enabled, Context context)
    {
        if (enabled)
        {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            switch (audio.getRingerMode())
            {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return false;
            }
        }

        return enabled;
    }

    public SoundPlayer(Context context)
    {
        this.context = context;
        player = null;
        refreshPlayer();
    }

    /**
     * Loads the raw sound, sets a fixed volume of 0.17 on both channels and prepares
     * synchronously. An IOException releases the partly built player and returns null, so play
     * then skips the sound.
     */
    private MediaPlayer createPlayer(Context context)
    {
        MediaPlayer mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        try
        {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(soundResId);

            try
            {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            finally
            {
                // The descriptor is closed right after setDataSource, even when that call fails.
                afd.close();
            }

            mediaPlayer.setVolume(0.17f, 0.17f);
            mediaPlayer.prepare();

            return mediaPlayer;
        }
        catch (IOException ex)
        {
            Log.w(LOG_TAG, ex);

            mediaPlayer.release();

            return null;
        }
    }

    public synchronized void play()
    {
        // shouldPlay comes from the last refreshPlayer call, not from the current ringer mode.
        // Vibration ignores both it and soundEnabled.
        if (shouldPlay && player != null)
            player.start();
        
        if(vibrateEnabled)
        {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // Vibrate for 500 milliseconds
            v.vibrate(500);

        }
    }

    @Override
    public synchronized void close()
    {
        if (player != null)
        {
            player.release();
            player = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.
     * media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Rewinding leaves the player ready for the next play. With closeOnComplete the player is
        // released instead and stays null until refreshPlayer builds a new one.
        if(closeOnComplete)
            close();
        else
            mp.seekTo(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer
     * , int, int)
     */
    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Unless the media server died, the failed player is dropped and a new one is built if
        // sound is still allowed. Returning true marks the error as handled, so the completion
        // listener is not called.
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED)
        {
            mp.release();
            player = null;
            refreshPlayer();
        }
        return true;
    }

    /**
     * @param soundEnabled
     *            the soundEnabled to set
     */
    public void setSoundEnabled(boolean soundEnabled)
    {
        this.soundEnabled = soundEnabled;
    }

    /**
     * @param vibrateEnabled
     *            the vibrateEnabled to set
     */
    public void setVibrateEnabled(boolean vibrateEnabled)
    {
        this.vibrateEnabled = vibrateEnabled;
    }
    
    public void setCloseOnComplete(boolean value)
    {
        closeOnComplete = value;
    }

    public synchronized void refreshPlayer()
    {
        if (audioManager == null)
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        shouldPlay = isSoundAllowed(soundEnabled, context);

        // An existing player is kept even when sound becomes disallowed; shouldPlay alone then
        // keeps play silent.
        if (shouldPlay && player == null)
        {
            // For an activity, the volume keys then control the music stream that the player uses.
            if (context != null && context instanceof Activity)
                ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);

            player = createPlayer(context);
        }
    }
}
