/*
 * Shows the list of levels and opens the chosen one in Game. onCreate reads the sound setting and
 * the highest unlocked level from shared preferences. When the list is reached from a game, it
 * swaps the game music for the intro music. It then builds one button per level, from 1 to
 * Game.ultimolivello, and enables only those at or below the unlocked level. An enabled button
 * plays the click sound unless muted, starts Game with the zero-based level and finishes this
 * list; onDestroy releases the click player created in onCreate.
 */
package it.cydaria.smashingmonsters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class Livelli extends AppCompatActivity {

    /**
     * The highest unlocked level, stored as a string; the file name and the key are both
     * String.valueOf(R.string.salvataggio).
     */
    public SharedPreferences sharedPref;
    public SharedPreferences SettingVolume;
    /**
     * Set to 1 by Game.actionlista: the level list then takes the music over from the game.
     */
    public static int musicadadove;
    /**
     * 0 means sound on; any other value mutes, since every check compares with 0.
     */
    int checksound = 0;
    /**
     * One-based; a level is playable when its number is at or below this value.
     */
    int livelloarrivato;
    /** The level buttons' click, released in onDestroy. */
    private MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livelli);
        Objects.requireNonNull(getSupportActionBar()).hide();

        // The same preference files and keys as Game and MainActivity.
        sharedPref = getSharedPreferences(String.valueOf(R.string.salvataggio), Context.MODE_PRIVATE);
        SettingVolume = getSharedPreferences(String.valueOf(R.string.salvataggiosuono), Context.MODE_PRIVATE);
        // A missing setting reads as "0", so sound starts on; a value that is not a number makes
        // parseInt throw here.
        checksound = Integer.parseInt(Objects.requireNonNull(SettingVolume.getString(String.valueOf(R.string.salvataggiosuono), "0")));
        // The default "1" leaves only the first level open on a fresh install; a stored "3"
        // enables buttons 1 to 3.
        livelloarrivato = Integer.parseInt(Objects.requireNonNull(sharedPref.getString(String.valueOf(R.string.salvataggio), "1")));

        if (musicadadove == 1) {
            // Game music is always stopped here, but intro music starts only when checksound is 0.
            stopService(new Intent(this, MusicaGame.class));
            if (checksound == 0) {
                startService(new Intent(this, MusicaIntro.class));
            }
            // Game.actionlista left this at 1; the next game must switch to its own music.
            MainActivity.musicasensoreb = 0;
            musicadadove = 0;
        }

        mp = MediaPlayer.create(getApplicationContext(), R.raw.tastogenerico);
        LinearLayout elenco = findViewById(R.id.elencolivelli);
        // The bound is inclusive, so the button for level n is child n-1 of the list.
        for (int livello = 1; livello <= Game.ultimolivello; livello++) {
            Button pulsante = new Button(this);
            pulsante.setText("Level " + livello);
            // The listener needs a final copy, because livello keeps changing after the button is
            // made.
            final int scelto = livello;
            if (livello <= livelloarrivato) {
                pulsante.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checksound == 0) {
                            mp.start();
                        }
                        // Game adds 1 to the zero-based "Livello" extra.
                        Intent intent = new Intent(Livelli.this, Game.class);
                        // Level 3, for example, sends 2.
                        intent.putExtra("Livello", scelto - 1);
                        startActivity(intent);
                        // Closing the list also leads to onDestroy, which releases mp.
                        finish();
                    }
                });
            } else {
                // Levels above the highest unlocked one cannot be opened.
                pulsante.setEnabled(false);
            }
            elenco.addView(pulsante);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
    }
}
