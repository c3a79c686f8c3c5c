/*
 * Robolectric tests of the level list, with three levels unlocked in setUp. They cover opening an
 * unlocked level, refusing a locked one and taking the music back after a game. The level helper
 * maps a one-based level to child n-1 of the list.
 */
package it.cydaria.smashingmonsters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivelliTest {

    @Before
    public void setUp() {
        Start.audio();
        Livelli.musicadadove = 0;
        MainActivity.musicasensoreb = 0;
        // With "3" stored, buttons 1 to 3 are enabled and button 4 is the first locked one.
        Start.store(R.string.salvataggio, "3");
    }

    private static Button level(Livelli list, int n) {
        return (Button) ((LinearLayout) list.findViewById(R.id.elencolivelli)).getChildAt(n - 1);
    }

    @Test
    public void unlockedLevelOpensTheGameAtThatLevel() {
        Livelli list = Robolectric.buildActivity(Livelli.class).setup().get();
        assertEquals(Game.ultimolivello, ((LinearLayout) list.findViewById(R.id.elencolivelli)).getChildCount());

        level(list, 3).performClick();

        Intent game = shadowOf(list).getNextStartedActivity();
        assertEquals(Game.class.getName(), Start.name(game));
        // The zero-based extra: level 3 becomes 2.
        assertEquals(2, game.getIntExtra("Livello", -1));
        assertTrue(Start.played(R.raw.tastogenerico));
        assertTrue(list.isFinishing());
    }

    @Test
    public void lockedLevelCannotBeOpened() {
        Livelli list = Robolectric.buildActivity(Livelli.class).setup().get();
        View locked = level(list, 4);

        assertFalse(locked.isEnabled());
        // A disabled button's performClick returns false and starts nothing.
        assertFalse(locked.performClick());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void openedFromAGameItTakesTheMusicBack() {
        Livelli.musicadadove = 1;
        MainActivity.musicasensoreb = 1;

        Robolectric.buildActivity(Livelli.class).setup();

        // With sound on by default, the list stops MusicaGame, starts MusicaIntro and then clears
        // both flags.
        assertEquals(List.of("MusicaGame"), Start.stopped());
        assertEquals(List.of("MusicaIntro"), Start.started());
        assertEquals(0, Livelli.musicadadove);
        assertEquals(0, MainActivity.musicasensoreb);
    }
}
