package start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velvitro.prod.apollo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;
import testsupport.Harness;

/**
 * Starts the app the way Android does, with the stand-in game server, and prints each screen it
 * reaches and the requests the stand-in server answered on the way: README, "Start". Not a test
 * (surefire runs it only when named: -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Harness.reset();
        // The launcher intent from the manifest, as the home screen would start it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Harness.launch(launcher);
        System.out.println("screen: " + Harness.describe(screen));
        Intent next;
        int served = 0;
        // The run ends once nothing starts within 10 s.
        while ((next = Harness.awaitStarted(10000)) != null) {
            // A started intent with no component is a request to the system, not a screen of the
            // app.
            if (next.getComponent() == null) {
                // Asked of the system (the notification permission): not a screen of the app.
                System.out.println("asks the system: " + next.getAction());
                continue;
            }
            // Only the paths answered since the previous screen are printed. served counts those
            // already printed.
            for (String path : GameServer.paths().subList(served, GameServer.paths().size())) {
                System.out.println("server: " + path);
            }
            served = GameServer.paths().size();
            screen = Harness.launch(next);
            System.out.println("screen: " + Harness.describe(screen));
            // Only screens with the TAP button get tapped.
            View tap = screen.findViewById(R.id.button_tap);
            if (tap != null) {
                System.out.println("tap: TAP");
                tap.performClick();
            }
        }
        // Nothing else stops GameServer after this run.
        GameServer.stop();
    }
}
