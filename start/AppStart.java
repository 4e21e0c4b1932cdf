// The app's start under Robolectric, its host here; a run, not a test of anything. It serves the
// stand-in bundles of stubs/server on 127.0.0.1:8080, launches the activity of the manifest's
// launcher intent, lets the 2 s splash run out, waits for the start-up fetches and prints which
// screen is in front and what it shows. Run it with: mvn -q -Pstart test
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import bundleserver.BundleServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BundleServer.serve(new File("stubs/server"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launched " + front.getClass().getSimpleName());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                String name = app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
                front = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
                System.out.println("Started " + front.getClass().getSimpleName() + " for " + next.getData());
            }
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("In front: " + front.getClass().getSimpleName());
        System.out.println("It shows: " + texts(front.getWindow().getDecorView()));
    }

    private static String texts(View view) {
        if (view instanceof TextView && view.isShown()) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
