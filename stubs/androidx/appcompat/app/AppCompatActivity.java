/*
 * Stand-in for AndroidX AppCompat's AppCompatActivity, which no registry reachable here serves.
 * Only the members that the app calls: the support action bar hands on to the platform's one.
 */
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * Hands back the platform ActionBar, unlike AppCompat's own ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
