package it.cydaria.smashingmonsters;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class MusicaGame extends Service {
    private MediaPlayer player;

    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Returning 1 (START_STICKY) asks the system to recreate the service if it is killed.
     * MainActivity ends it with stopService, which reaches onDestroy.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while the service runs keeps its player.
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.musicagame); // carico la musica
            player.setVolume(0.1f, 0.1f);// range di vol. min 0,0 max 1,0
            player.setLooping(true); // ripetizione musica
        }
        if (!player.isPlaying()) {
            //check if the player is already playing
            player.start();
        }
        return START_STICKY;

    }

    //implement the method when stopping the Service
    public void onDestroy() {
        super.onDestroy();
        if (player.isPlaying()) {
            player.pause();
        }
        player.release();
    }
}
