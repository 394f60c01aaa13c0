/*
 * Runs the app under Robolectric as a walk-through of its screens. It first saves the token from
 * the prettyme.token system property, when that property is set. It then starts each activity that
 * the previous screen launched, beginning with the launch intent, and stops after five screens or
 * when a screen launches nothing within its wait.
 */
package com.mellarel.cp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mellarel.cp.activities.TutorialActivity;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.GlobalClass;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start command: launches the manifest's launcher activity and prints each screen it reaches. */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The token goes both into saved storage and into the application's accessToken field, so
        // both copies agree before the first activity is created.
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        String token = System.getProperty("prettyme.token");
        if (token != null) {
            CommonUtil.saveAccessToken(token, app);
            app.accessToken = token;
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int step = 0; intent != null && step < 5; step++) {
            // setup() takes the activity through create, start and resume, so its start-up code
            // has run before its name is printed.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("screen: " + activity.getClass().getSimpleName());
            if (activity instanceof TutorialActivity) {
                // a user pages through the tutorial to its last page and goes on
                for (int page = 0; page < 4; page++) {
                    activity.findViewById(R.id.next).performClick();
                }
            }
            intent = null;
            // Each screen gets up to 250 polls. That is 250 × 100 ms = 25 s of main-looper time,
            // while the 20 ms sleeps give other threads about 5 s of real time to finish.
            for (int i = 0; intent == null && i < 250; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(20);
            }
        }
    }
}
