/*
 * Robolectric tests that open Game with the same intent Livelli sends. They check its views,
 * dialogs, stored preferences and sounds through Start's helpers. setUp resets the stubbed audio
 * and the static music flags, because static fields outlive a single test in the same JVM. Game
 * time moves only when a test idles the main looper, while the monsters' timers run on real
 * threads. Because of that, tests wait by polling with real sleeps.
 */
package it.cydaria.smashingmonsters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() {
        // Clears the player list so played() and released() see only this test's sounds.
        Start.audio();
        // Frames wait for the clock, so the views' fade-in does not run the countdown ahead.
        ShadowChoreographer.setPaused(true);
        MainActivity.musicasensoreb = 0;
        Livelli.musicadadove = 0;
    }

    /** Opens a level with the intent that Livelli sends. */
    static ActivityController<Game> open(int level) {
        // The extra is zero-based, so level 7 sends 6.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("Livello", level - 1);
        // setup runs the activity up to resumed and visible, so the countdown and monsters already
        // exist.
        return Robolectric.buildActivity(Game.class, intent).setup();
    }

    /** The monsters, or the friendly ones, that can still be tapped. */
    private static List<ImageButton> monsters(Game game, boolean friendly) {
        LinearLayout zone = game.findViewById(R.id.zonavirus);
        List<ImageButton> found = new ArrayList<>();
        for (int i = 0; i < zone.getChildCount(); i++) {
            ImageButton button = (ImageButton) zone.getChildAt(i);
            // Smashed monsters are disabled, so they drop out; the friendly one is told apart only
            // by its image's entry name.
            if (button.isEnabled() && Start.image(button).equals("monsterfriendly") == friendly) {
                found.add(button);
            }
        }
        return found;
    }

    static void smash(Game game, int times) {
        for (int i = 0; i < times; i++) {
            // Always takes the first unsmashed monster, and throws if none is left.
            monsters(game, false).get(0).performClick();
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle(long seconds) {
        // Moves the main looper's clock forward and runs every task that falls due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void levelSetsUpItsMonstersCountdownAndLives() throws InterruptedException {
        Game game = open(7).get();
        View screen = game.findViewById(R.id.lyoutgame).getRootView();

        assertEquals("Level - 7", text(screen, R.id.livello));
        // Level 7 needs 21 smashes, three per level, just as level 1 needs 3 and level 60 needs
        // 180 elsewhere.
        assertEquals("Eliminations required: 21", text(screen, R.id.virusrichiesti));
        assertEquals("25 sec.", text(screen, R.id.Timer));
        assertEquals("sfondo1", Start.image(game.findViewById(R.id.zonavirus).getBackground()));
        assertEquals(4, monsters(game, false).size());
        assertEquals(1, monsters(game, true).size());
        for (int life : new int[] {R.id.life1, R.id.life2, R.id.life3}) {
            assertEquals("life", Start.image(game.findViewById(life)));
        }
        idle(1);
        assertEquals("24 sec.", text(screen, R.id.Timer));
        // The monsters' timers run on their own threads and move them through the UI thread.
        ImageButton monster = monsters(game, false).get(0);
        // Polls up to 100 times with 20 ms real sleeps, then idles so the moves posted to the UI
        // thread run.
        for (int tries = 0; tries < 100 && monster.getX() == 0 && monster.getY() == 0; tries++) {
            Thread.sleep(20);
            idle(1);
        }
        assertTrue(monster.getX() != 0 || monster.getY() != 0);
    }

    @Test
    public void smashingTheRequiredMonstersWinsAndUnlocksTheNextLevel() {
        Game game = open(1).get();
        ImageButton first = monsters(game, false).get(0);

        // Level 1 starts with two monsters and one friendly one.
        first.performClick();
        assertTrue(Start.played(R.raw.splashmonster1));
        assertEquals("monster1s", Start.image(first));
        // The smashed button is disabled, so a second click is refused.
        assertFalse(first.performClick());
        assertEquals("Monsters smashed : 1", text(game.findViewById(R.id.lyoutgame).getRootView(), R.id.conteggio));
        // Still two, because a replacement appears for the smashed one.
        assertEquals(2, monsters(game, false).size());

        smash(game, 2);

        assertTrue(Start.played(R.raw.succes));
        // Winning level 1 raises the stored highest level to 2.
        assertEquals("2", Start.stored(R.string.salvataggio));
        Dialog won = ShadowDialog.getLatestDialog();
        assertTrue(won.isShowing());
        assertEquals("Congratulations! Continue to defend us from monsters", text(won.findViewById(R.id.prossimolivello).getRootView(), R.id.virusvince));
        // Two idle seconds are enough for every sound to finish and be released.
        idle(2);
        released();
    }

    /** Every sound's player has been released. */
    private static void released() {
        for (MediaPlayer player : Start.players) {
            // END is the state a player reaches after release().
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** The monsters' timer threads started since {@code before}. */
    private static Set<Thread> timers(Set<Thread> before) {
        Set<Thread> found = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads of java.util.Timer are named "Timer-" plus a number; threads in before are
            // left out so other tests' timers don't count.
            if (thread.getName().startsWith("Timer-") && thread.isAlive() && !before.contains(thread)) {
                found.add(thread);
            }
        }
        return found;
    }

    @Test
    public void monsterTimersStopWhenSmashedAndWhenTheGameCloses() throws InterruptedException {
        Set<Thread> before = timers(Set.of());
        ActivityController<Game> controller = open(1);
        // Two monsters and a friendly one; the smashed monster's replacement makes four.
        smash(controller.get(), 1);
        Set<Thread> running = timers(before);
        // Four: two monsters, the friendly one and the replacement; the smashed monster's timer
        // has not yet ended.
        assertEquals(4, running.size());
        // Waits up to about five seconds for the smashed monster's timer to stop.
        for (int tries = 0; tries < 100 && timers(before).size() == 4; tries++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(3, timers(before).size());

        // Destroying the game must end the remaining timer threads, each within two seconds.
        controller.pause().stop().destroy();
        for (Thread thread : running) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void replayedLevelUnlocksNothingAndTheLastLevelStaysTheLast() {
        Start.store(R.string.salvataggio, "5");
        // Winning level 2 with level 5 unlocked must not lower the stored value to 3.
        smash(open(2).get(), 6);
        assertEquals("5", Start.stored(R.string.salvataggio));

        Start.store(R.string.salvataggio, "60");
        // Level 60 is the last one: winning it keeps "60", plays the final applause and shows the
        // closing text.
        smash(open(60).get(), 180);
        assertEquals("60", Start.stored(R.string.salvataggio));
        assertTrue(Start.played(R.raw.finalapplause));
        String text = text(ShadowDialog.getLatestDialog().findViewById(R.id.prossimolivello).getRootView(), R.id.virusvince);
        assertTrue(text, text.startsWith("Wonderful! You are great! Now the planet is safe."));
    }

    @Test
    public void eachVariantKeepsItsOwnSmashedImageAndSoundFromLevelTen() {
        Game game = open(10).get();
        Set<String> seen = new HashSet<>();
        // Level 10 needs 30 smashes, so 29 clicks stay one short of a win and the board keeps
        // filling.
        for (int i = 0; i < 29; i++) {
            ImageButton monster = monsters(game, false).get(0);
            String variant = Start.image(monster);
            seen.add(variant);
            monster.performClick();
            assertEquals(variant + "s", Start.image(monster));
            // charAt(7) is the digit after "monster", which indexes the sound table; index 0 is
            // never used.
            assertTrue(Start.played(new int[] {0, R.raw.splashmonster1, R.raw.splashmonster2, R.raw.splashmonster3,
                    R.raw.splashmonster4}[variant.charAt(7) - '0']));
        }
        for (ImageButton monster : monsters(game, false)) {
            seen.add(Start.image(monster));
        }
        // At least one monster4 must show up on level 10; level 3 shows only monster1.
        assertTrue(seen.toString(), seen.contains("monster4"));

        for (ImageButton monster : monsters(open(3).get(), false)) {
            assertEquals("monster1", Start.image(monster));
        }
    }

    @Test
    public void backgroundFollowsTheLevel() {
        // Each pair is a level and its background number: 9 gives 1, 10 gives 2, and both 50 and
        // 60 give 6.
        int[][] levels = {{9, 1}, {10, 2}, {20, 3}, {30, 4}, {40, 5}, {50, 6}, {60, 6}};
        for (int[] level : levels) {
            assertEquals("sfondo" + level[1], Start.image(open(level[0]).get().findViewById(R.id.zonavirus).getBackground()));
        }
    }

    @Test
    public void heartsShowTheStoredLives() {
        String[][] hearts = {{"life", "life", "life"}, {"life", "life", "lifep"}, {"life", "lifep", "lifep"}, {"lifep", "lifep", "lifep"}};
        for (int lives = 3; lives >= 0; lives--) {
            Start.store(R.string.salvataggiovite, String.valueOf(lives));
            Game game = open(1).get();
            String[] shown = {Start.image(game.findViewById(R.id.life1)), Start.image(game.findViewById(R.id.life2)),
                    Start.image(game.findViewById(R.id.life3))};
            // Row 3 - lives: with 1 life, row 2 expects one "life" and two "lifep".
            assertEquals(String.join(",", hearts[3 - lives]), String.join(",", shown));
        }
    }

    @Test
    public void friendlyMonsterStopsTheCountdownAndCostsALife() {
        Game game = open(1).get();

        monsters(game, true).get(0).performClick();

        // No stored lives counts as 3, so one friendly hit leaves "2".
        assertEquals("2", Start.stored(R.string.salvataggiovite));
        assertTrue(Start.played(R.raw.fail));
        View fail = ShadowDialog.getLatestDialog().findViewById(R.id.restartlevel).getRootView();
        assertEquals(View.VISIBLE, fail.findViewById(R.id.anticorpscritta).getVisibility());
        assertEquals(View.INVISIBLE, fail.findViewById(R.id.virusvince).getVisibility());
        assertEquals(View.VISIBLE, fail.findViewById(R.id.restartlevel).getVisibility());
        idle(20);
        // After the friendly hit the countdown stops, so 20 seconds never reach "Done" or a second
        // dialog.
        assertNotEquals("Done", text(game.findViewById(R.id.lyoutgame).getRootView(), R.id.Timer));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void lastLifeLostHidesRestart() {
        Start.store(R.string.salvataggiovite, "1");

        monsters(open(1).get(), true).get(0).performClick();

        assertEquals("0", Start.stored(R.string.salvataggiovite));
        // With no life left, the restart button is hidden.
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.restartlevel).getVisibility());
    }

    @Test
    public void timeRunningOutClearsTheMonstersAndCostsALife() {
        Game game = open(1).get();

        // 16 seconds outlast level 1's countdown.
        idle(16);

        assertEquals("Done", text(game.findViewById(R.id.lyoutgame).getRootView(), R.id.Timer));
        // The monster area is gone from the layout once time runs out.
        assertNull(game.findViewById(R.id.zonavirus));
        assertEquals("2", Start.stored(R.string.salvataggiovite));
        View fail = ShadowDialog.getLatestDialog().findViewById(R.id.restartlevel).getRootView();
        assertEquals(View.VISIBLE, fail.findViewById(R.id.virusvince).getVisibility());
        assertEquals(View.INVISIBLE, fail.findViewById(R.id.anticorpscritta).getVisibility());
    }

    @Test
    public void timeRunningOutInTheBackgroundSendsToTheLevelListOnResume() {
        ActivityController<Game> controller = open(1);
        controller.pause();

        idle(16);
        // No dialog appears while the game is paused.
        assertNull(ShadowDialog.getLatestDialog());
        controller.resume();

        // On resume the game goes to the level list instead, sets musicadadove so the list takes
        // the music back, and stores no lives.
        assertEquals(Livelli.class.getName(), Start.name(shadowOf(controller.get()).getNextStartedActivity()));
        assertEquals(1, Livelli.musicadadove);
        assertNull(Start.stored(R.string.salvataggiovite));
    }

    @Test
    public void dialogButtonsOpenTheNextLevelTheSameLevelOrTheLevelList() {
        Game won = open(1).get();
        smash(won, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.prossimolivello).performClick();
        // The next-level button sends 1, which is level 2; restart sends 0 to replay level 1.
        assertEquals(1, shadowOf(won).getNextStartedActivity().getIntExtra("Livello", -1));
        assertTrue(Start.played(R.raw.tastogenerico));

        Game lost = open(1).get();
        monsters(lost, true).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.restartlevel).performClick();
        assertEquals(0, shadowOf(lost).getNextStartedActivity().getIntExtra("Livello", -1));
        assertTrue(lost.isFinishing());

        Game left = open(1).get();
        smash(left, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.listalivelli).performClick();
        assertEquals(Livelli.class.getName(), Start.name(shadowOf(left).getNextStartedActivity()));
        assertEquals(1, Livelli.musicadadove);
    }

    @Test
    public void mutedGamePlaysNoSound() {
        // "1" is the muted setting.
        Start.store(R.string.salvataggiosuono, "1");
        Game game = open(1).get();

        smash(game, 3);

        assertFalse(Start.played(R.raw.splashmonster1));
        assertFalse(Start.played(R.raw.succes));
        assertFalse(Start.started().contains("MusicaGame"));
        released();
    }
}
