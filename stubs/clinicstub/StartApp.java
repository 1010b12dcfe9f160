package clinicstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldanor.dr100Pacjent.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, under Robolectric (its host here), with the clinic stand-in
 * running, and prints what its first screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ClinicServer server = new ClinicServer();
        server.start();
        AndroidHttp.install();
        System.out.println("Clinic stand-in on port " + server.getPort() + "; log in as "
                + ClinicServer.LOGIN + " / " + ClinicServer.PASSWORD + " (the clinic's subscription: unpaid)");
        Robolectric.buildActivity(Splash.class).setup();
        Intent next = null;
        // Unlike Android, which starts each activity an app requests, this drains the main looper
        // every 10 ms for up to 500 rounds (about five seconds) until Splash requests one, then
        // builds only that activity.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), screen);
        server.shutdown();
    }

    private static void print(View view, Activity screen) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : screen.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": \"" + text.getText()
                    + "\"" + (text.getHint() != null ? " (hint: " + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), screen);
    }
}
