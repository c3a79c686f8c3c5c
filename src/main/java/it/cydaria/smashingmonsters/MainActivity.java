/*
 * Runs the game's main menu. It shows a banner ad and preloads an interstitial, plays a click
 * sound on every button while sound is on, and sends the player to the level screen, the rules
 * dialog, the store page, the sound toggle or exit. The sound state lives in checksound (0 on, 1
 * off); it is saved as a string in the SettingVolume preferences and reread in onResume, which
 * also starts or stops the intro music service. The static musicasensorea flag is set to 1 by go()
 * just before moving on, so that onPause leaves the intro music running.
 */
package it.cydaria.smashingmonsters;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    public SharedPreferences sharedPref;
    public SharedPreferences SettingVolume;
    /**
     * Set to 1 only by go() here. When it is 1, onPause keeps the intro music and onResume skips
     * its music handling, and onResume then resets it to 0.
     */
    public static int musicasensorea;
    public static int musicasensoreb;
    private InterstitialAd mInterstitialAd;
    /** The menu buttons' click, released in onDestroy. */
    private MediaPlayer mp;
    /**
     * 0 means sound on and 1 means off. Every click handler plays mp only when this is 0, and
     * onResume reloads it from preferences.
     */
    int checksound = 0;
    final Context context = this;

    @Override

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Objects.requireNonNull(getSupportActionBar()).hide();


        // The completion callback does nothing, so the ad requests below are sent without waiting
        // for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The interstitial is loaded once, here. Viaalgioco shows it only if loading has finished
        // by then; otherwise it goes straight to the level screen.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_intersticial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        //CHEK IL SUONO
        sharedPref = getSharedPreferences(
                String.valueOf(R.string.salvataggio), Context.MODE_PRIVATE);
        // The preference file name and key are the resource id integer turned to text, not the
        // string's content. setsound and onResume build the key the same way, so all three must
        // stay matched.
        SettingVolume = getSharedPreferences(
                String.valueOf(R.string.salvataggiosuono), Context.MODE_PRIVATE);
        // One click player is shared by all five menu buttons and released in onDestroy.
        mp = MediaPlayer.create(getApplicationContext(), R.raw.tastogenerico);


        Button startbutton = findViewById(R.id.startbutton);
        startbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checksound == 0) {
                    mp.start();
                }
                Viaalgioco();

            }
        });

        Button quitgame = findViewById(R.id.quitgame);
        quitgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checksound == 0) {
                    mp.start();
                }
                exitgame();
            }
        });

        ImageButton volume = findViewById(R.id.volume);
        volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checksound == 0) {
                    mp.start();
                }
                setsound();
            }
        });


        final ImageButton reg = findViewById(R.id.regolamento);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checksound == 0) {
                    mp.start();
                }
                regole();
            }

        });

        ImageButton cuore = findViewById(R.id.like);
        cuore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checksound == 0) {
                    mp.start();
                }
                like();
            }
        });



    }

    private void like() {
        // The market: scheme is tried first. If no app handles it, ActivityNotFoundException falls
        // back to the web store URL.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    private void regole() {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialogregole);
        dialog.setTitle("Title...");


        Button closed = dialog.findViewById(R.id.closed);
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press of the dialog's close button makes its own player, separate from mp.
                // It is released on completion, or at once when sound is off, so no player
                // outlives the click.
                final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.tastogenerico);
                mp.setOnCompletionListener(MediaPlayer::release);
                if (checksound == 0) {
                    mp.start();
                } else {
                    mp.release();
                }

                dialog.dismiss();
            }

        });

        // The rules dialog can then be closed only through its closed button.
        dialog.setCancelable(false);
        dialog.show();

    }


    private void setsound() {


        ImageButton volume = findViewById(R.id.volume);
        // Switching from on to off stores "1" and stops both music services. Switching from off to
        // on stores "0" and restarts only the intro music.
        if (checksound == 0) {
            volume.setImageResource(R.drawable.volumeno);
            SettingVolume.edit().putString(String.valueOf(R.string.salvataggiosuono), String.valueOf(1)).apply();
            stopService(new Intent(MainActivity.this, MusicaIntro.class));
            stopService(new Intent(MainActivity.this, MusicaGame.class));
            checksound = 1;
        } else {
            volume.setImageResource(R.drawable.volumesi);
            SettingVolume.edit().putString(String.valueOf(R.string.salvataggiosuono), String.valueOf(0)).apply();
            startService(new Intent(MainActivity.this, MusicaIntro.class));
            checksound = 0;
        }
    }


    private void exitgame() {

        final Button quitgame = findViewById(R.id.quitgame);
        // The button spins 720 degrees over 400 ms, and only then does exit() run.
        quitgame.animate().
                rotation(720).
                setDuration(400).
                withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        exit();
                    }
                }).start();
    }

    public void Viaalgioco() {

        final Button startbutton = findViewById(R.id.startbutton);
        startbutton.animate().
                rotation(720).
                setDuration(400).
                withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // When the ad is shown, go() runs later from onAdClosed instead. That
                        // listener is set below after the animation starts but before its 400 ms
                        // end action, so it is in place in time.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            go();
                        }
                    }

                }).start();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                go();
            }
        });

    }

    public void go() {
        // The work is posted with a 1 ms delay. It raises the flag before starting Livelli, so
        // this activity's onPause keeps the intro music playing across the switch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                musicasensorea = 1;
                Intent intent = new Intent(MainActivity.this, Livelli.class);
                startActivity(intent);
                finish();
            }
        }, 1);
    }

    public void exit() {
        stopService(new Intent(MainActivity.this, MusicaIntro.class));
        MainActivity.this.finish();
        // finish() alone would only close the screen; System.exit(0) then ends the whole process.
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the shared click player created in onCreate.
        mp.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The intro music stops whenever the menu leaves the foreground, except when go() is
        // moving on to the levels.
        if (musicasensorea == 0) {
            stopService(new Intent(MainActivity.this, MusicaIntro.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The default "0" means sound is on at first launch. Stored text other than a number makes
        // parseInt throw NumberFormatException.
        checksound = Integer.parseInt(Objects.requireNonNull(SettingVolume.getString(String.valueOf(R.string.salvataggiosuono), "0")));
        ImageButton volume = findViewById(R.id.volume);

        if (checksound == 0) {
            volume.setImageResource(R.drawable.volumesi);
        } else {
            volume.setImageResource(R.drawable.volumeno);

        }

        // With the flag at 0, the intro music is restarted if sound is on and the game music is
        // stopped. The flag is cleared afterwards, so the next resume does this again.
        if (musicasensorea == 0) {

            if (checksound == 0) {
                startService(new Intent(MainActivity.this, MusicaIntro.class));
            }
            stopService(new Intent(MainActivity.this, MusicaGame.class));
        }

        musicasensorea = 0;
    }
}
