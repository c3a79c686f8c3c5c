/*
 * A JUnit class that doubles as the program's entry point: main runs its start test through
 * JUnitCore and exits with 0 or 1. The other tests use its static helpers. audio stubs MediaPlayer
 * and collects every player, and played checks those players. launch opens the launcher activity,
 * and started and stopped drain the service queues. store and stored use the app's preference
 * convention, and image resolves a drawable's resource name. start prints the menu's view tree.
 */
package it.cydaria.smashingmonsters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric is the app's host here. This launches the manifest's launcher activity
 * as Android would and prints what the main menu shows. Run it by name with
 * {@code mvn -q test-compile exec:exec}; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The class carries the Robolectric runner, so JUnitCore runs start() inside the simulated
        // Android.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Every player that the app creates, for the tests to ask what played. */
    static final List<MediaPlayer> players = new ArrayList<>();

    /** Stands for the device's audio: Robolectric's MediaPlayer plays a source once told its media info. */
    static void audio() {
        players.clear();
        // Each source reports 1000 ms of length and no preparation delay, so players can be
        // prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every player the app creates is recorded, whichever class makes it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Whether a player of that raw sound was started. */
    static boolean played(int sound) {
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            // A sound counts as played whether it is still playing or already finished; a released
            // player, in END, does not.
            if (shadow.getSourceResId() == sound && (shadow.getState() == ShadowMediaPlayer.State.STARTED
                    || shadow.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the activity that the manifest's launcher intent names, as Android starts the app. */
    static Activity launch() throws ClassNotFoundException {
        audio();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher's class name is loaded by reflection, so the manifest decides which
        // activity opens.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    /** The class that an intent opens, or null where there is none. */
    static String name(Intent intent) {
        // Expects an intent with an explicit component.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Takes the services started since the last call, by simple class name. */
    static List<String> started() {
        return drain(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedService);
    }

    /** Takes the services stopped since the last call, by simple class name. */
    static List<String> stopped() {
        return drain(shadowOf(RuntimeEnvironment.getApplication())::getNextStoppedService);
    }

    private static List<String> drain(Supplier<Intent> next) {
        List<String> names = new ArrayList<>();
        // Each get() removes one intent from the queue, so a second call returns only newer
        // events.
        for (Intent intent; (intent = next.get()) != null; ) {
            // The short name of a class in the app's package starts with a dot, as ".MusicaIntro",
            // so substring(1) gives "MusicaIntro".
            names.add(intent.getComponent().getShortClassName().substring(1));
        }
        return names;
    }

    /** Stores a setting as Game and MainActivity do: file and key are String.valueOf the id. */
    static void store(int setting, String value) {
        String key = String.valueOf(setting);
        // commit writes synchronously, so the activity opened next reads the value.
        RuntimeEnvironment.getApplication().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    static String stored(int setting) {
        String key = String.valueOf(setting);
        // null when the setting was never stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
    }

    /** The entry name of the image an ImageView shows. */
    static String image(ImageView view) {
        return image(view.getDrawable());
    }

    /** The entry name of the resource a drawable was made from. */
    static String image(Drawable drawable) {
        // The shadow drawable remembers the resource id it was made from, which maps back to a
        // name such as "monster1s".
        return RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    @Test
    public void start() throws ClassNotFoundException {
        Activity menu = launch();
        System.out.println(menu.getClass().getSimpleName() + " shows:");
        print(menu.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        // Views without an id are printed by class name only.
        if (view.getId() != View.NO_ID) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            line += " [" + image((ImageView) view) + "]";
        }
        System.out.println(line);
        // Children are printed depth-first, two more spaces per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
