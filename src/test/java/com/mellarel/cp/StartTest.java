/*
 * Robolectric tests of the app's start-up paths, each one launched at SplashActivity through start
 * and followed screen by screen with the helpers from AppTestBase. The paths are a first run
 * paging through the tutorial to GetStarted, a saved token reaching HomeActivity with its tabs and
 * customer, an unrecognised token being cleared, and a login that gets an error page and shows an
 * error dialog.
 */
package com.mellarel.cp;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarel.cp.activities.GetStarted;
import com.mellarel.cp.activities.HomeActivity;
import com.mellarel.cp.activities.SplashActivity;
import com.mellarel.cp.activities.TutorialActivity;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.GlobalClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    /** Starts the app as the launcher does, with this token saved (null: none). */
    static SplashActivity start(String token) {
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        if (token != null) {
            CommonUtil.saveAccessToken(token, app);
            app.accessToken = token;
        }
        // setup() runs create, start and resume, so the splash screen's own token check has
        // already begun when the caller receives it.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstStartShowsTheTutorialThenGetStarted() throws Exception {
        TutorialActivity tutorial = next(start(null), TutorialActivity.class);
        // The loop counts from 1 because each click should move the pager one page. After three
        // clicks it sits at index 3, the last page, where the button reads "Get Started".
        for (int page = 1; page < 4; page++) {
            click(tutorial, R.id.next);
            assertEquals(page, ((ViewPager) tutorial.findViewById(R.id.pager)).getCurrentItem());
        }
        assertEquals("Get Started", ((TextView) tutorial.findViewById(R.id.next)).getText().toString());
        click(tutorial, R.id.next);
        next(tutorial, GetStarted.class);
    }

    @Test
    public void savedTokenLogsInAndHomeShowsTheTabs() throws Exception {
        final HomeActivity home = next(start("tok-meera-home"), HomeActivity.class);
        final LinearLayout tabs = (LinearLayout) home.findViewById(R.id.categoriesHeader);
        // The header can still be empty when HomeActivity appears, so waitFor polls until it holds
        // five children before the first (Hair) and last (Wallet) are checked.
        waitFor(() -> tabs.getChildCount() == 5);
        assertEquals("Hair", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Wallet", ((TextView) tabs.getChildAt(4)).getText().toString());
        assertEquals("Meera Nair", ((GlobalClass) home.getApplication()).getCustomer().name);
    }

    @Test
    public void unknownTokenIsClearedAndOpensGetStarted() throws Exception {
        next(start("no-such-token"), GetStarted.class);
        // After the token is rejected, the access token read back from storage must be the empty
        // string.
        assertEquals("", CommonUtil.getAccessToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void errorPageAtLoginIsShownAsAnError() throws Exception {
        // The value badGateway returns is written back to the prettyme.api property in the finally
        // block, so the following tests get that setting back even if the dialog check fails.
        String api = badGateway();
        try {
            start("tok-meera-home");
            dialog("An error occurred.Please try again");
        } finally {
            System.setProperty("prettyme.api", api);
        }
    }
}
