/*
 * Robolectric tests of the main menu, which Start.launch opens through the manifest's launcher
 * intent. They check the intro music, the delayed start into the level list, and quitting through
 * System.exit. They also check the volume toggle, the rules dialog and the like button's
 * store-or-web choice. Start.started() and stopped() drain queues, so tests call them before
 * acting to drop earlier service events.
 */
package it.cydaria.smashingmonsters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static flag that survives between tests, so each test resets it.
        MainActivity.musicasensorea = 0;
    }

    @Test
    public void startShowsTheMenuAndPlaysIntroMusic() throws Exception {
        Activity menu = Start.launch();

        assertTrue(menu instanceof MainActivity);
        assertTrue(menu.findViewById(R.id.adView) instanceof AdView);
        assertEquals("Start", ((android.widget.Button) menu.findViewById(R.id.startbutton)).getText().toString());
        assertEquals("volumesi", Start.image(menu.findViewById(R.id.volume)));
        assertEquals(List.of("MusicaIntro"), Start.started());
    }

    @Test
    public void startButtonSpinsThenOpensTheLevelListKeepingTheMusic() throws Exception {
        MainActivity menu = (MainActivity) Start.launch();
        // Empties the stopped-service queue, so the final check sees only stops after the click.
        Start.stopped();

        menu.findViewById(R.id.startbutton).performClick();
        assertTrue(Start.played(R.raw.tastogenerico));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Nothing starts at 300 ms; by 600 ms the level list has been started.
        assertNull(shadowOf(menu).getNextStartedActivity());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertEquals(Livelli.class.getName(), Start.name(shadowOf(menu).getNextStartedActivity()));
        assertTrue(menu.isFinishing());
        menu.onPause();
        // Leaving for the level list keeps the intro music playing.
        assertEquals(List.of(), Start.stopped());
    }

    @Test
    public void quitButtonStopsTheMusicAndEndsTheProcess() throws Exception {
        MainActivity menu = (MainActivity) Start.launch();
        Start.stopped();
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // checkPermission allows everything, so installing this manager and later calls still
        // work. checkExit records the code and throws, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            menu.findViewById(R.id.quitgame).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        } catch (SecurityException expected) {
            // exit() reached System.exit, which the test keeps from ending its own process.
        } finally {
            // Restored in finally, so a failure cannot leave the manager installed for other
            // tests.
            System.setSecurityManager(before);
        }

        assertEquals(0, status[0]);
        assertTrue(menu.isFinishing());
        assertEquals(List.of("MusicaIntro"), Start.stopped());
    }

    @Test
    public void volumeButtonMutesAndUnmutes() throws Exception {
        MainActivity menu = (MainActivity) Start.launch();
        ImageButton volume = menu.findViewById(R.id.volume);
        Start.started();
        Start.stopped();

        volume.performClick();
        assertEquals("volumeno", Start.image(volume));
        assertEquals("1", Start.stored(R.string.salvataggiosuono));
        // Muting stops both music services, intro first.
        assertEquals(List.of("MusicaIntro", "MusicaGame"), Start.stopped());

        volume.performClick();
        assertEquals("volumesi", Start.image(volume));
        assertEquals("0", Start.stored(R.string.salvataggiosuono));
        assertEquals(List.of("MusicaIntro"), Start.started());
    }

    @Test
    public void mutedMenuStartsNoMusic() throws Exception {
        Start.store(R.string.salvataggiosuono, "1");

        Activity menu = Start.launch();

        assertEquals("volumeno", Start.image(menu.findViewById(R.id.volume)));
        assertEquals(List.of(), Start.started());
    }

    @Test
    public void rulesDialogClosesOnlyWithItsButton() throws Exception {
        Activity menu = Start.launch();

        menu.findViewById(R.id.regolamento).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        // The back key must not close the rules dialog.
        rules.onBackPressed();
        assertTrue(rules.isShowing());

        rules.findViewById(R.id.closed).performClick();
        assertFalse(rules.isShowing());
    }

    /**
     * Registers a fake activity that views the given scheme. checkActivities(true) makes
     * startActivity fail for intents that nothing resolves, so the like button's fallback can be
     * tested.
     */
    private void handle(String scheme) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName handler = new ComponentName("handler." + scheme, "Viewer");
        packages.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(handler, filter);
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void likeOpensTheStorePage() throws Exception {
        Activity menu = Start.launch();
        handle("market");

        menu.findViewById(R.id.like).performClick();

        assertEquals("market://details?id=it.cydaria.smashingmonsters",
                shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void likeFallsBackToTheWebPageWithoutAStore() throws Exception {
        Activity menu = Start.launch();
        handle("http");

        menu.findViewById(R.id.like).performClick();

        String page = shadowOf(menu).getNextStartedActivity().getDataString();
        // With only an http handler, the web page is opened instead of the store.
        assertTrue(page, page.startsWith("http://") && page.endsWith("details?id=it.cydaria.smashingmonsters"));
    }
}
