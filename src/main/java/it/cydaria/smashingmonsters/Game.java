/*
 * Runs one level of a tap game: onCreate reads the saved sound setting, lives and farthest level,
 * derives the level from the intent, and createGame builds a monster area filled with hostile and
 * friendly monsters that Timers move to random spots. Tapping a hostile monster counts it and
 * spawns a replacement, and reaching the required count ends the level as a win. Tapping a
 * friendly monster or letting the countdown expire costs a life. Both outcomes show a
 * non-cancelable dialog whose buttons restart this activity at the next or same level or open the
 * level list. The fields isInBackground and restart let a countdown that ends while paused be
 * handled in onResume, and onDestroy cancels every movement Timer.
 */
package it.cydaria.smashingmonsters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Game extends AppCompatActivity{

    /**
     * Three preference files hold the farthest unlocked level, the remaining lives and the sound
     * setting. Each file and key name is the decimal text of a string resource id, so reads and
     * writes match only while the same id is used on both sides.
     */
    public SharedPreferences sharedPref;
    public SharedPreferences SettingVite;
    public SharedPreferences SettingVolume;
    /**
     * 0 means sound on; any other value makes every MediaPlayer below be released without playing.
     */
    int checksound =0;
    int livelloarrivato;
    /**
     * Static, so it is shared by every instance of this activity; the countdown started by the
     * newest level replaces the reference.
     */
    public static CountDownTimer countDownTimer;
     final Context context = this;
    int livelloattuale;
    /**
     * Starts true and becomes false only in onResume, so a countdown that finishes before the
     * activity is resumed, or while it is paused, is deferred through restart.
     */
    boolean isInBackground = true;
    boolean restart =false;
    int richiesto;
    int count;
    /**
     * Level count; background choice, progress capping and the final-level dialog all depend on
     * it.
     */
    static int ultimolivello =60;
    /**
     * Period in ms of each monster's move timer; each move animation lasts 200 ms less, so it ends
     * before the next tick.
     */
    public int velocita = 1200;
    /** Every monster's timer, cancelled in onDestroy. */
    final ArrayList<Timer> timers = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and throws if the theme gives no support action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);

        sharedPref = this.getSharedPreferences(String.valueOf(R.string.salvataggio), Context.MODE_PRIVATE);
        SettingVite=this.getSharedPreferences(String.valueOf(R.string.salvataggiovite),Context.MODE_PRIVATE);
        SettingVolume=this.getSharedPreferences(String.valueOf(R.string.salvataggiosuono),Context.MODE_PRIVATE);
        // With nothing saved the default "0" is parsed, so sound starts on.
        checksound = Integer.parseInt(Objects.requireNonNull(SettingVolume.getString(String.valueOf(R.string.salvataggiosuono), "0")));

        livelloarrivato = Integer.parseInt(Objects.requireNonNull(sharedPref.getString(String.valueOf(R.string.salvataggio), "1")));

        // The extra is one below the level to play: a missing extra gives level 1, and actionnext
        // and actionrestart rely on this +1.
        livelloattuale = getIntent().getIntExtra("Livello",0);
        livelloattuale ++;

        TextView livello =findViewById(R.id.livello);

        livello.setText("Level - "+livelloattuale);

        createGame(livelloattuale);

    // Starts the ads SDK; its completion callback does nothing, so nothing here waits on it.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
        }
    });


    }

 /**
  * All level parameters grow with the level. For level 7: n = 2, so 4 hostile monsters, a 25 s
  * countdown, 21 required smashes and 1 friendly monster; the friendly count rises by one every 10
  * levels.
  */
 public void createGame(int livello){

       int n =livello/3;
       int numerovirusvari=n+2;
       int timer = 15 + (5*n);
       richiesto = livello*3;
     int anticorpo = (livello/10)+1;

     TextView scorerichiesto =findViewById(R.id.virusrichiesti);
     scorerichiesto.setText("Eliminations required: " + richiesto);

     LinearLayout layoutgame = findViewById(R.id.lyoutgame);

     LinearLayout linearLayout = new LinearLayout(this);
     // Gives the dynamic layout a fixed id so eventoclickvirus and clearvirus can find it later
     // with findViewById.
     linearLayout.setId(R.id.zonavirus);

     // The checks run from high to low, and the last true one wins. Level 25 sets sfondo6, 5, 4,
     // then 3 and stops, so it gets sfondo3. Above ultimolivello none match and the layout keeps
     // no background.
     if (livello <= ultimolivello){
         linearLayout.setBackgroundResource(R.drawable.sfondo6);
     }
     if (livello <50){
         linearLayout.setBackgroundResource(R.drawable.sfondo5);
     }
     if (livello <40){
         linearLayout.setBackgroundResource(R.drawable.sfondo4);}
     if (livello <30){
         linearLayout.setBackgroundResource(R.drawable.sfondo3);
     }
     if (livello <20){
         linearLayout.setBackgroundResource(R.drawable.sfondo2);
     }
     if (livello <10){
         linearLayout.setBackgroundResource(R.drawable.sfondo1);
     }

     LinearLayout.LayoutParams layoutParamsLL = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

     linearLayout.setLayoutParams(layoutParamsLL);

     if (layoutgame != null) {
        layoutgame.addView(linearLayout);
    }

    // Hostile monsters are never all cleared during play: each smash spawns a replacement, so this
    // count stays on screen.
    for(int k=0; k < numerovirusvari;k++){
        virusgenerate(linearLayout,velocita);
     }

    for (int i=0; i < anticorpo; i++){
         anticorp(linearLayout, velocita);
     }

     // Started last, after every monster has been added.
     countdown(timer);
 }

     public void countdown(int seconds){
      TextView tempo =findViewById(R.id.Timer);
      // onTick shows whole seconds remaining, truncated, so 24 999 ms remaining shows as "24
      // sec.".
      countDownTimer=new CountDownTimer(seconds*1000, 1000) {
          @Override
          public void onTick(long l) {
             tempo.setText(String.format(Locale.getDefault(),"%d sec.", l /1000));
          }
          @Override
          public void onFinish() {
            tempo.setText("Done");
              // The monster area is removed before the result dialog so it cannot be tapped under
              // the dialog.
              clearvirus();
             if (!isInBackground) {
                 // Reached only when the goal was not met during play; a win through
                 // eventoclickvirus cancels this timer first.
                 if (count >= richiesto) {
                   Finischcomplete();
                 } else {
                   Finischnot(0);
                 }
             } else {
                 // onResume sees this flag and leaves to the level list instead of showing a
                 // dialog.
                 restart = true;
             }
          }
      }.start();
     }

 /**
  * Picks a monster kind from the level: above 9, Math.random()*4+1 lies in [1,5) and truncates to
  * 1–4; levels 7–9 give 1–3; levels 4–6 give 1–2; up to level 3 only kind 1. Each kind has its own
  * image and click listener.
  */
 public void virusgenerate (LinearLayout zonavirus,final int velocita1){

     double numerovariantirandom = Math.random();
     int numerovariantirandomizzato;

     if (livelloattuale > 9){
     numerovariantirandom = (numerovariantirandom*4)+1;
     }
     if (livelloattuale > 6 && livelloattuale <= 9){
         numerovariantirandom = (numerovariantirandom*3)+1;
     }
     if (livelloattuale > 3 && livelloattuale <= 6){
        numerovariantirandom = (numerovariantirandom*2)+1;
     }
     if (livelloattuale <= 3){
         numerovariantirandom = 1;
     }

     numerovariantirandomizzato = (int) numerovariantirandom;


     final ImageButton buttonnew =new ImageButton(this);
     // Clearing the background and disabling click sounds leaves only the image and the listener's
     // own sound.
     buttonnew.setBackground(null);
     buttonnew.setSoundEffectsEnabled(false);
     buttonnew.setScaleType(ImageView.ScaleType.FIT_XY);

     if (numerovariantirandomizzato == 1) {
      buttonnew.setImageResource(R.drawable.monster1);
      buttonnew.setOnClickListener(onClickVirus1);
     }
     if (numerovariantirandomizzato == 2) {
         buttonnew.setImageResource(R.drawable.monster2);
         buttonnew.setOnClickListener(onClickVirus2);
     }
     if (numerovariantirandomizzato == 3) {
         buttonnew.setImageResource(R.drawable.monster3);
         buttonnew.setOnClickListener(onClickVirus3);
     }
     if (numerovariantirandomizzato == 4) {
         buttonnew.setImageResource(R.drawable.monster4);
         buttonnew.setOnClickListener(onClickVirus4);
     }
virus(zonavirus,velocita1,buttonnew);
 }

    /**
     * Adds the button, sizes it with a random side of 180 to 479 px, and fades it in after a
     * one-second delay over 500 ms. A per-monster Timer then moves it every velocita ms.
     */
    public void virus(LinearLayout zonavirus, final int velocita, final ImageButton buttonnew){

        if (zonavirus != null) {
            zonavirus.addView(buttonnew);}
        buttonnew.setTop(0);

        Timer t = new Timer();
        // Registered so onDestroy can cancel it even if the monster is never smashed.
        timers.add(t);
        int max = 300;
        int min =180;
        int lato =(int) ((Math.random()*max)+min);
        buttonnew.setLayoutParams(new LinearLayout.LayoutParams(lato, lato));
        Animation aa = new AlphaAnimation(0f, 1f);
        aa.setInterpolator(new AccelerateInterpolator());
        aa.setStartOffset(1000);
        aa.setDuration(500);
        // With false, each child animation keeps its own accelerate interpolator instead of a
        // shared one.
        AnimationSet setin = new AnimationSet(false);
        setin.addAnimation(aa);
        buttonnew.setAnimation(setin);

        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, and views may only be changed on the UI
                // thread, so each move is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final int durata = velocita-200;
                        final Random r2 = new Random();
                        // The target lies in [-120, width - 120) horizontally and [-120, height -
                        // 120) vertically, so a monster can sit partly past the left or top edge.
                        // Zone sizes are read at each tick, so they are measured after layout.
                        float resultx = (r2.nextFloat() * zonavirus.getWidth() - 120);
                        float resulty = (r2.nextFloat() * zonavirus.getHeight() - 120);
                        // A smashed monster is disabled: it stops moving and its timer is
                        // cancelled.
                        if (buttonnew.isEnabled()){
                        buttonnew.animate().x(resultx).y(resulty).setDuration(durata).start();
                        } else {
                            t.cancel();
                        }


                    }});
            }
        },0,velocita);
    }

    /**
     * Builds a friendly monster the same way as a hostile one, but with a fixed image and a
     * listener that fails the level.
     */
    public void anticorp(LinearLayout zonavirus, final int velocita){

        ImageButton buttonnew =new ImageButton(this);
        buttonnew.setImageResource(R.drawable.monsterfriendly);
        buttonnew.setBackground(null);
        buttonnew.setSoundEffectsEnabled(false);
        buttonnew.setScaleType(ImageView.ScaleType.FIT_XY);

        buttonnew.setOnClickListener(onClickListeneranticorp);

        if (zonavirus != null) {
            zonavirus.addView(buttonnew);
        }

        Timer t = new Timer();
        timers.add(t);
        int max = 200;
        int min =180;
        // Friendly monsters are smaller, 180 to 379 px, and are never disabled, so they keep
        // moving until the activity is destroyed.
        int lato =(int) ((Math.random()*max)+min);
        buttonnew.setLayoutParams(new LinearLayout.LayoutParams(lato, lato));

        Animation aa = new AlphaAnimation(0f, 1f);
        aa.setInterpolator(new AccelerateInterpolator());
        aa.setStartOffset(1000);
        aa.setDuration(500);

        AnimationSet setin = new AnimationSet(false);
        setin.addAnimation(aa);

        buttonnew.setAnimation(setin);

        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final int durata = velocita-200;
                        final Random r2 = new Random();
                        float resultx = (r2.nextFloat() * zonavirus.getWidth() - 120);
                        float resulty = (r2.nextFloat() * zonavirus.getHeight() - 120);

                        buttonnew.animate().x(resultx).y(resulty).setDuration(durata).start();
                        }});
            }
        },0,velocita);
    }

    View.OnClickListener onClickListeneranticorp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancelling first stops the countdown from later calling Finischnot a second time and
            // costing another life.
            countDownTimer.cancel();
            Finischnot(1);
        }
    };



    View.OnClickListener onClickVirus1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap creates its own player, which releases itself when playback completes; with
            // sound off it is released at once, so no player is kept either way.
            MediaPlayer mplayer = MediaPlayer.create(getApplicationContext(), R.raw.splashmonster1);
            mplayer.setOnCompletionListener(MediaPlayer::release);

            if (checksound == 0){
            mplayer.start();} else {
                mplayer.release();}

            // Swaps to the smashed image before eventoclickvirus hides and disables the button.
            ImageButton buttontriggered = (ImageButton) view;
            buttontriggered.setImageResource(R.drawable.monster1s);
            eventoclickvirus(view);

        }
    };
    View.OnClickListener onClickVirus2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            MediaPlayer mplayer2 = MediaPlayer.create(getApplicationContext(), R.raw.splashmonster2);
            mplayer2.setOnCompletionListener(MediaPlayer::release);
            if (checksound == 0){
                mplayer2.start();} else {
                mplayer2.release();}
            ImageButton buttontriggered = (ImageButton) view;
            buttontriggered.setImageResource(R.drawable.monster2s);
            eventoclickvirus(view);


        }
    };
    View.OnClickListener onClickVirus3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            MediaPlayer mplayer3 = MediaPlayer.create(getApplicationContext(), R.raw.splashmonster3);
            mplayer3.setOnCompletionListener(MediaPlayer::release);
            if (checksound == 0){
                mplayer3.start();} else {
                mplayer3.release();}
            ImageButton buttontriggered = (ImageButton) view;
            buttontriggered.setImageResource(R.drawable.monster3s);
            eventoclickvirus(view);

        }
    };
    View.OnClickListener onClickVirus4 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            MediaPlayer mplayer4 = MediaPlayer.create(getApplicationContext(), R.raw.splashmonster4);
            mplayer4.setOnCompletionListener(MediaPlayer::release);
            if (checksound == 0){
                mplayer4.start();} else {
                mplayer4.release();}
            ImageButton buttontriggered = (ImageButton) view;


            buttontriggered.setImageResource(R.drawable.monster4s);
            eventoclickvirus(view);

        }
    };

    /**
     * Shared by all hostile monster kinds after their own sound and image change.
     */
    public void eventoclickvirus (View view){

        count ++;

        // Disabling makes the monster's timer cancel itself on its next tick. Clearing the
        // listener stops further taps on the same view from counting again.
        view.setEnabled(false);
        view.clearAnimation();
        // Stops any move already in progress so the monster stays where it was hit.
        view.animate().cancel();
        view.setOnClickListener(null);

        Animation aa = new AlphaAnimation(1f, 0f);
        aa.setInterpolator(new AccelerateInterpolator());
        aa.setStartOffset(600);
        aa.setDuration(400);
        AnimationSet setin = new AnimationSet(false);
        setin.addAnimation(aa);
        view.setAnimation(setin);
        view.setVisibility(View.INVISIBLE);

        LinearLayout v = findViewById(R.id.zonavirus);
        // Spawns a random replacement with the same move period, keeping the number of hostile
        // monsters constant.
        virusgenerate(v, velocita);

        TextView conteggio = findViewById(R.id.conteggio);
        conteggio.setText("Monsters smashed : "+count);
        if (count >=richiesto){
            // The countdown is cancelled, so its end can neither open a second result dialog nor
            // send the player to the level list.
            isInBackground = true;
            countDownTimer.cancel();
            Finischcomplete();
        }
    }

    /**
     * Called with 0 when time runs out and 1 when a friendly monster is tapped. This shows a
     * failure dialog after spending one life.
     */
    public void Finischnot(int fail) {

        // fail = 0 -> no time.
       // fail = 1 -> friendly.

        int vite = Integer.parseInt(Objects.requireNonNull(SettingVite.getString(String.valueOf(R.string.salvataggiovite), "3")));
        // Nothing stops the count from going below zero; a stored 0 becomes -1.
        vite = vite -1;
        // apply writes the new value asynchronously, so checkvite in a later onResume reads it.
        SettingVite.edit().putString(String.valueOf(R.string.salvataggiovite), String.valueOf(vite)).apply();

        MediaPlayer failsound= MediaPlayer.create(getApplicationContext(), R.raw.fail);
        failsound.setOnCompletionListener(MediaPlayer::release);
        if (checksound == 0) {
            failsound.start();
        } else {
            failsound.release();
        }

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialogfail);

        final TextView anticorpo = dialog.findViewById(R.id.anticorpscritta);
        final TextView motivo = dialog.findViewById(R.id.virusvince);

        // The dialog's two texts give the failure reason; exactly one is visible.
        if (fail == 1){
            anticorpo.setVisibility(View.VISIBLE);
            motivo.setVisibility(View.INVISIBLE);
        }else
        {
            anticorpo.setVisibility(View.INVISIBLE);
            motivo.setVisibility(View.VISIBLE);
        }

        Button back = dialog.findViewById(R.id.listalivelli);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                actionlista();
            }
        });
        Button restartlevel = dialog.findViewById(R.id.restartlevel);
        restartlevel.setVisibility(View.VISIBLE);
        // With no lives left only the level-list button works; the hidden restart button gets no
        // listener.
        if (vite <=0){
            restartlevel.setVisibility(View.INVISIBLE);
        }else {
            restartlevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    actionrestart();
                }
            });
        }

        // Non-cancelable, so back cannot close it; the player must pick a button, which finishes
        // this activity.
        dialog.setCancelable(false);
        dialog.show();

        }

    /**
     * Plays the win sound, unlocks the next level when needed, and shows the success dialog.
     */
    public void Finischcomplete(){

        if (livelloattuale == ultimolivello){
            MediaPlayer finalapplause = MediaPlayer.create(getApplicationContext(), R.raw.finalapplause);
            finalapplause.setOnCompletionListener(MediaPlayer::release);
            if (checksound == 0){
                finalapplause.start();} else {
                finalapplause.release();}

        }else{
            MediaPlayer succes = MediaPlayer.create(getApplicationContext(), R.raw.succes);
            succes.setOnCompletionListener(MediaPlayer::release);
            if (checksound == 0){
                succes.start();} else {
                succes.release();}

        }

        // Progress moves only when the player beats the farthest unlocked level. With
        // livelloarrivato 5, beating level 5 stores 6, replaying level 3 stores nothing, and
        // beating level 60 stores 60 because of the cap.
        if (livelloattuale == livelloarrivato){
            int prossimolivello = livelloarrivato + 1;
            if (prossimolivello > ultimolivello) {
                prossimolivello = ultimolivello;
            }
            sharedPref.edit().putString(String.valueOf(R.string.salvataggio), String.valueOf(prossimolivello)).apply();
        }

        final Dialog dialogcomplete = new Dialog(context);
        dialogcomplete.setContentView(R.layout.dialogcomplete);
        dialogcomplete.setTitle("Title...");


        TextView messaggio=dialogcomplete.findViewById(R.id.virusvince);

        if (livelloattuale == ultimolivello){
            messaggio.setText("Wonderful! You are great! Now the planet is safe.\n\n" +
                    "But keep attention, monsters can come back... with new levels!");
        }else{
        messaggio.setText("Congratulations! Continue to defend us from monsters");
        }

        Button nextlevel = dialogcomplete.findViewById(R.id.prossimolivello);
        // There is no level after the last one.
        if (livelloattuale == ultimolivello){
            nextlevel.setVisibility(View.INVISIBLE);
        }
        nextlevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogcomplete.dismiss();
                actionnext();
            }

        });
        Button back = dialogcomplete.findViewById(R.id.listalivelli);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogcomplete.dismiss();
                actionlista();
           }
        });
        dialogcomplete.setCancelable(false);
        dialogcomplete.show();
    }

    /**
     * Passes the current level unchanged; onCreate adds one, so level 7 leads to level 8.
     */
    private void actionnext(){
        MediaPlayer tastosound = MediaPlayer.create(getApplicationContext(), R.raw.tastogenerico);
        tastosound.setOnCompletionListener(MediaPlayer::release);
        if (checksound == 0){
            tastosound.start();
        } else {
            tastosound.release();
        }
        // Set before leaving so onPause keeps the game music service running across the switch to
        // the new activity. The next onResume resets it to 0.
        MainActivity.musicasensoreb = 1;
        Intent there = new Intent(this, Game.class);
        there.putExtra("Livello", livelloattuale);
        this.startActivity(there);
        this.finish();
    }

    private void actionrestart(){
        MediaPlayer tastosound = MediaPlayer.create(getApplicationContext(), R.raw.tastogenerico);
        tastosound.setOnCompletionListener(MediaPlayer::release);
        if (checksound == 0){
            tastosound.start();
        } else {
            tastosound.release();
        }
        MainActivity.musicasensoreb = 1;
        Intent there = new Intent(this, Game.class);
        // Passes one less because onCreate adds one back, so level 7 restarts as level 7.
        there.putExtra("Livello", livelloattuale-1);

        this.startActivity(there);
        this.finish();
    }

    /**
     * Opens the level list and finishes this activity, used by both dialogs and by a deferred
     * countdown end.
     */
    private void actionlista(){
        MediaPlayer tastosound = MediaPlayer.create(getApplicationContext(), R.raw.tastogenerico);
        tastosound.setOnCompletionListener(MediaPlayer::release);
        if (checksound == 0){
            tastosound.start();
        } else {
            tastosound.release();
        }
        MainActivity.musicasensoreb = 1;
        Livelli.musicadadove =1;
        Intent back = new Intent(this, Livelli.class);

        this.startActivity(back);
        this.finish();
    }

    private void clearvirus(){
        // removes the monster area from the game layout
        LinearLayout viruszone = findViewById(R.id.zonavirus);
        ViewGroup parent = (ViewGroup) viruszone.getParent();
        if(parent != null)
            parent.removeView(viruszone);

    }

    /**
     * Game music is stopped only when the pause is not caused by this activity's own navigation,
     * which sets musicasensoreb to 1 beforehand.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isInBackground = true;
        if (MainActivity.musicasensoreb == 0){
            stopService(new Intent(this, MusicaGame.class));}
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInBackground = false;
        // Refreshes the life icons on every resume, including after a failure has lowered the
        // stored count.
        checkvite();
        // Handles a countdown that finished while in the background: the level list replaces this
        // activity.
        if(restart){
            actionlista();
        }
        // Zero means the activity was not reached through its own navigation. In that case game
        // music starts if sound is on, and intro music stops.
        if (MainActivity.musicasensoreb == 0){
            if (checksound == 0) {
                startService(new Intent(this,MusicaGame.class));
            }
            stopService(new Intent(this,MusicaIntro.class));
        }
        MainActivity.musicasensoreb =0;
    }

    @Override
    protected void onDestroy() {
        // Timer threads would otherwise keep posting moves for views of a finished activity.
        super.onDestroy();
        for (Timer t : timers) {
            t.cancel();
        }
    }

    /**
     * Maps the stored lives to three icons, emptying life3 first and life1 last. 3 or more shows
     * all full, 2 empties life3, 1 empties life3 and life2, and 0 or less empties all.
     */
    public void checkvite(){

        int vite = Integer.parseInt(Objects.requireNonNull(SettingVite.getString(String.valueOf(R.string.salvataggiovite), "3")));
        ImageView life3 = findViewById(R.id.life3);
        ImageView life2 = findViewById(R.id.life2);
        ImageView life1 = findViewById(R.id.life1);

        if (vite >= 3){
         life1.setImageResource(R.drawable.life);
         life2.setImageResource(R.drawable.life);
         life3.setImageResource(R.drawable.life);
      }
        if (vite == 2){
            life3.setImageResource(R.drawable.lifep);
            life1.setImageResource(R.drawable.life);
            life2.setImageResource(R.drawable.life);
    }
        if (vite == 1){
            life3.setImageResource(R.drawable.lifep);
            life2.setImageResource(R.drawable.lifep);
            life1.setImageResource(R.drawable.life);

        }
        if (vite <= 0){
            life3.setImageResource(R.drawable.lifep);
            life2.setImageResource(R.drawable.lifep);
            life1.setImageResource(R.drawable.lifep);
    }
    }
}
