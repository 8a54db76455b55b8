package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.CookieStore;

import butterknife.internal.DebouncingOnClickListener;

import com.android.billingclient.api.BillingStore;
import com.velvitro.prod.apollo.core.ActivityStateTracker;
import com.velvitro.prod.apollo.core.AppDelegate;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.GameServer;

/**
 * Does the host's part for the tests and the start command: a clean app state, the stand-in
 * server, screens launched as Android launches them, and the main looper run while the app's
 * background requests come back.
 */
public final class Harness {

    private Harness() {
    }

    /** Clears what one run leaves for the next in this process: preferences, domain choice, store. */
    public static void reset() {
        clearPreferences();
        try {
            // A tap turns ButterKnife's clicks back on through the main looper, which is emptied
            // between tests: a tap at the end of one test would silence the next one's.
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            // The field is static, so the receiver is null.
            clicks.setBoolean(null, true);
            // A new process: no billing screen is in front (a test's screens are never paused).
            for (String flag : new String[] {"beginnerBillingActive", "packBillingActive"}) {
                Field active = ActivityStateTracker.class.getDeclaredField(flag);
                active.setAccessible(true);
                active.setBoolean(null, false);
            }
        } catch (ReflectiveOperationException e) {
            // A field renamed in the app fails every test here rather than leaving one run's state
            // to the next.
            throw new IllegalStateException(e);
        }
        AppDelegate.getEnvConfig().setDomainIndex(0);
        BillingStore.reset();
        // The device decodes the app's sounds: every one plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GameServer.stop();
        GameServer.start();
    }

    /** Clears the app's preferences, as on a device that never ran the app. */
    public static void clearPreferences() {
        try {
            // The field is static. The clear is committed, not applied, so it is done before this
            // returns.
            Field prefs = CookieStore.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            ((SharedPreferences) prefs.get(null)).edit().clear().commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock moving on 100 ms a step, until the condition holds; false
     * when it did not within the time (real time, so that the app's requests can come back).
     */
    public static boolean pump(BooleanSupplier done, long timeoutMs) {
        // Wall-clock deadline, so the app's background requests and the server get real time to
        // answer.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The looper clock moves 100 ms a step while real time moves only about 20 ms plus the
            // step's work. With a timeout of 1000 that is at most about 50 steps, or some 5 s of
            // looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked after a step, so even a condition already true lets the looper run once. A
            // timeout of 0 still gives one step and one check.
            if (done.getAsBoolean()) {
                return true;
            }
            // A condition that became true on the last step still returns true, because it is
            // checked before the deadline.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller, and counts as a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Launches the activity that the intent names, through its whole start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name a component: an implicit intent fails here.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Also gives the window focus, which setup() alone does not.
            return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        // Each call takes the intent off Robolectric's queue, so a second call gives the one after
        // it, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent awaitStarted(long timeoutMs) {
        // A holder, since the lambda cannot assign a local.
        Intent[] started = new Intent[1];
        // On timeout the result is null; pump's false is not passed on.
        pump(() -> (started[0] = nextStarted()) != null, timeoutMs);
        return started[0];
    }

    /** The dialog fragment shown under the tag, or null. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment still found by its tag but no longer added counts as not shown.
        return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    /** The screen as a line: its class and the texts of its visible text views. */
    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // For example "MainActivity [Title, OK]": the texts in tree order, each parent before its
        // children.
        return activity.getClass().getSimpleName() + " " + texts;
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, even children that are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews, so their texts count too; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
