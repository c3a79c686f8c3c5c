/*
 * Robolectric tests of the two music services and of which activity starts or stops them.
 * playsLoopingQuietly builds a service, starts it twice, checks its one player's track, looping
 * and volume, then destroys it. The game test follows the music from the menu into a game, across
 * to the next level, and out again.
 */
package it.cydaria.smashingmonsters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.media.MediaPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicaTest {

    @Before
    public void setUp() {
        Start.audio();
        MainActivity.musicasensorea = 0;
        MainActivity.musicasensoreb = 0;
    }

    private static void playsLoopingQuietly(Class<? extends Service> music, int track) {
        // Resets the player list, so index 0 is this service's player.
        Start.audio();
        // Started again while it plays, it keeps its one player.
        ServiceController<? extends Service> service = Robolectric.buildService(music).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, Start.players.size());
        MediaPlayer player = Start.players.get(0);

        assertEquals(track, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // The left channel plays at 0.1.
        assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0f);

        service.destroy();
        // Destroying the service releases its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void eachServicePlaysItsTrackAndReleasesItWhenStopped() {
        playsLoopingQuietly(MusicaIntro.class, R.raw.funnysong);
        playsLoopingQuietly(MusicaGame.class, R.raw.musicagame);
    }

    @Test
    public void leavingTheMenuStopsTheIntroMusic() {
        Robolectric.buildActivity(MainActivity.class).setup().pause();

        assertTrue(Start.stopped().contains("MusicaIntro"));
    }

    @Test
    public void gameSwitchesToItsMusicKeepsItForTheNextLevelAndStopsItWhenLeft() {
        ActivityController<Game> game = GameTest.open(1);
        // Opening a game swaps intro music for game music.
        assertEquals(List.of("MusicaGame"), Start.started());
        assertEquals(List.of("MusicaIntro"), Start.stopped());

        GameTest.smash(game.get(), 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.prossimolivello).performClick();
        game.pause();
        // Pausing a game that is moving on to its next level leaves the game music running, and
        // the next level starts none.
        assertEquals(List.of(), Start.stopped());
        ActivityController<Game> next = Robolectric.buildActivity(Game.class, shadowOf(game.get()).getNextStartedActivity()).setup();
        assertEquals(List.of(), Start.started());

        next.pause();
        // Pausing the next level stops the game music.
        assertEquals(List.of("MusicaGame"), Start.stopped());
    }
}
