/*
 * Drives the sign-up, sign-in, forgotten-password, Facebook login and logout screens end to end
 * against the backend started by AppTestBase. That backend prints one-time and reset codes to
 * standard output. readPrinted copies System.out into a buffer before each test, so printedCode
 * can find a code by its prefix, and reset restores the stream and clears the Facebook token
 * afterwards. The helpers chain screens: a click, then next waits for the activity that was
 * started and builds it, so each helper returns the screen it reached. Tests then check the
 * customer held by the application object.
 */
package com.mellarel.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.mellarel.cp.activities.ForgotPassword;
import com.mellarel.cp.activities.GetStarted;
import com.mellarel.cp.activities.HomeActivity;
import com.mellarel.cp.activities.SignInActivity;
import com.mellarel.cp.activities.SignUpActivity;
import com.mellarel.cp.activities.TutorialActivity;
import com.mellarel.cp.activities.VerifyOTPActivity;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.GlobalClass;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AccountsTest extends AppTestBase {

    /** What the backend replacement prints (OTPs, reset codes: its SMS and e-mail stand-ins) during a test. */
    static ByteArrayOutputStream printed;
    /**
     * Keeps the real stream, so the copying stream can forward to it and reset can put it back.
     */
    PrintStream out;

    @Before
    public void readPrinted() {
        out = System.out;
        printed = new ByteArrayOutputStream();
        // Every byte goes both to the real console and to the buffer, so codes stay visible in the
        // test log while printedCode searches them.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true));
    }

    @After
    public void reset() {
        System.setOut(out);
        // The current AccessToken is static state. Clearing it stops a later test from opening
        // GetStarted already logged in.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Returns the digits printed after "prefix: ". For example, the prefix "OTP for +917400400002"
     * matches the line "OTP for +917400400002: 5731" and returns "5731". It waits until such a
     * line appears and fails through waitFor if none does.
     */
    static String printedCode(String prefix) throws Exception {
        // Pattern.quote keeps the "+" of a phone prefix literal.
        final Matcher m = Pattern.compile(Pattern.quote(prefix) + ": (\\d+)").matcher("");
        // The matcher was built on empty input, so each retry resets it onto the whole buffer.
        // find takes the earliest match, so if the same prefix is printed twice, the first code
        // wins.
        waitFor(() -> m.reset(printed.toString()).find());
        return m.group(1);
    }

    /** Opens GetStarted and clicks one of its buttons. */
    static <T extends android.app.Activity> T from(int button, Class<T> screen) throws Exception {
        // A fresh GetStarted is built on each call, so tests share no screen instance.
        return next(Robolectric.buildActivity(GetStarted.class).setup().get(), button, screen);
    }

    static <T extends android.app.Activity> T next(android.app.Activity a, int button, Class<T> screen) throws Exception {
        click(a, button);
        return next(a, screen);
    }

    /** Picks a date with the date picker the field opens. */
    static void pick(SignUpActivity s, int field, int year, int month, int day) {
        click(s, field);
        // The month is zero-based, as in Calendar, so 1991, 2, 14 is the date later asserted as
        // "1991-03-14".
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's listener write the date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the form (e-mail and passwords only when shown) and sends it: the OTP screen. */
    static VerifyOTPActivity sendForm(SignUpActivity s, String first, String email, String phone) throws Exception {
        type(s, R.id.firstName, first);
        type(s, R.id.lastName, "Tester");
        // After a Facebook login the email is prefilled and disabled and the password fields are
        // hidden, so only the fields a user could type in are filled.
        if (s.findViewById(R.id.email).isEnabled()) {
            type(s, R.id.email, email);
            type(s, R.id.password, "secret1");
            type(s, R.id.retypePassword, "secret1");
        }
        type(s, R.id.phone, phone);
        pick(s, R.id.dob, 1991, 2, 14);
        return next(s, R.id.signUp, VerifyOTPActivity.class);
    }

    /** Types the four digits: the fourth submits. */
    static void enterOtp(VerifyOTPActivity v, String otp) {
        for (int i = 0; i < 4; i++) {
            // The digit fields are found by the names digit1 to digit4. otp needs at least four
            // characters, or substring throws.
            type(v, CommonUtil.getIdFromName("digit" + (i + 1), R.id.class), otp.substring(i, i + 1));
        }
    }

    /** Signs up a new customer through the screens: Home. */
    static HomeActivity signUp(SignUpActivity s, String first, String email, String phone) throws Exception {
        VerifyOTPActivity verify = sendForm(s, first, email, phone);
        // The printed line carries the number with +91 in front, so the code found belongs to this
        // sign-up's phone.
        enterOtp(verify, printedCode("OTP for +91" + phone));
        return next(verify, HomeActivity.class);
    }

    static Customer customer() {
        return ((GlobalClass) RuntimeEnvironment.getApplication()).getCustomer();
    }

    static void ok(String message) throws Exception {
        ((AlertDialog) dialog(message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signUpWithOtpReachesHome() throws Exception {
        SignUpActivity s = from(R.id.signUp, SignUpActivity.class);
        // Month 11 is December here, hence "2018-12-01" below.
        pick(s, R.id.anniversary, 2018, 11, 1);
        signUp(s, "Ilse", "ilse.signup@example.com", "7400400001");
        assertEquals("Ilse Tester", customer().name);
        assertEquals("1991-03-14", customer().dateOfBirth);
        assertEquals("2018-12-01", customer().anniversary);
        // A non-empty access token shows that the session was stored.
        assertNotEquals("", CommonUtil.getAccessToken(s));
    }

    @Test
    public void signUpMistakesShowTheirMessage() throws Exception {
        SignUpActivity s = from(R.id.signUp, SignUpActivity.class);
        type(s, R.id.email, "jo.mistakes@example.com");
        type(s, R.id.phone, "7400400002");
        type(s, R.id.dob, "02-Jan-95"); // text the picker did not set, as a restored screen has
        type(s, R.id.password, "secret1");
        type(s, R.id.retypePassword, "secret1");
        click(s, R.id.signUp);
        ok("Enter first name");
        type(s, R.id.firstName, "Jo");
        click(s, R.id.signUp);
        // A date typed into the field without the picker is not accepted as a date of birth.
        ok("Please enter date of birth");
        pick(s, R.id.dob, 1995, 0, 2);
        type(s, R.id.retypePassword, "secret2");
        click(s, R.id.signUp);
        ok("Passwords do not match");
        type(s, R.id.retypePassword, "secret1");
        VerifyOTPActivity verify = next(s, R.id.signUp, VerifyOTPActivity.class);
        String otp = printedCode("OTP for +917400400002");
        // This picks a four-digit code that is sure to differ from the real one: "4321" if the
        // real one is "1234", otherwise "1234".
        enterOtp(verify, otp.equals("1234") ? "4321" : "1234");
        ok("Invalid OTP. Please try again.");
        // A failed verification leaves no token stored.
        assertEquals("", CommonUtil.getAccessToken(s));
    }

    @Test
    public void signInReachesHome() throws Exception {
        SignInActivity in = from(R.id.signIn, SignInActivity.class);
        type(in, R.id.email, "meera@example.com");
        type(in, R.id.password, "meera1234");
        next(in, R.id.signIn, HomeActivity.class);
        assertEquals("Meera Nair", customer().name);
        assertNotEquals("", CommonUtil.getAccessToken(in));
    }

    @Test
    public void signInAndForgotPasswordMistakesShowTheirMessage() throws Exception {
        SignInActivity in = from(R.id.signIn, SignInActivity.class);
        type(in, R.id.email, "meera@example.com");
        type(in, R.id.password, "wrong-password");
        click(in, R.id.signIn);
        ok("Incorrect credentials.");
        ForgotPassword forgot = next(in, R.id.forgotPassword, ForgotPassword.class);
        click(forgot, R.id.changePassword);
        ok("Please enter email");
        type(forgot, R.id.email, "meera@example.com");
        click(forgot, R.id.changePassword);
        // The password fields appear only after the server answers the reset request, so the test
        // waits for them to become visible.
        waitFor(() -> forgot.findViewById(R.id.passwordParent).getVisibility() == View.VISIBLE);
        type(forgot, R.id.password, "new-pass1");
        type(forgot, R.id.retypePassword, "new-pass2");
        click(forgot, R.id.changePassword);
        ok("Passwords do not match");
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatSignsIn() throws Exception {
        signUp(from(R.id.signUp, SignUpActivity.class), "Gita", "gita.forgot@example.com", "7400400004");
        SignInActivity in = from(R.id.signIn, SignInActivity.class);
        ForgotPassword forgot = next(in, R.id.forgotPassword, ForgotPassword.class);
        type(forgot, R.id.email, "gita.forgot@example.com");
        click(forgot, R.id.changePassword);
        waitFor(() -> forgot.findViewById(R.id.passwordParent).getVisibility() == View.VISIBLE);
        // The reset code is read from the line printed for this e-mail address.
        type(forgot, R.id.resetCode, printedCode("Password reset code for gita.forgot@example.com"));
        type(forgot, R.id.password, "fresh-pass");
        type(forgot, R.id.retypePassword, "fresh-pass");
        click(forgot, R.id.changePassword);
        ok("Password updated successfully.Please login.");
        // The form closes after the success dialog, and the sign-in screen opened earlier is
        // reused.
        waitFor(forgot::isFinishing);
        type(in, R.id.email, "gita.forgot@example.com");
        type(in, R.id.password, "fresh-pass");
        next(in, R.id.signIn, HomeActivity.class);
        assertEquals("Gita Tester", customer().name);
    }

    @Test
    public void facebookLoginOfARegisteredUserReachesHome() throws Exception {
        // The token is set before GetStarted is built, so the connectFb button finds a current
        // session. This id belongs to a registered customer, so the flow goes straight to Home.
        AccessToken.setCurrentAccessToken(new AccessToken("fbtok-meera", "fb-1001", null));
        from(R.id.connectFb, HomeActivity.class);
        assertEquals("meera@example.com", customer().email);
    }

    @Test
    public void facebookLoginOfANewUserSignsUpPrefilled() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("fbtok-rahul", "fb-2002", null));
        SignUpActivity s = from(R.id.connectFb, SignUpActivity.class);
        TextView email = (TextView) s.findViewById(R.id.email);
        assertEquals("rahul@example.com", email.getText().toString());
        // The e-mail comes from the Facebook profile and cannot be edited.
        assertFalse(email.isEnabled());
        assertEquals("Rahul", ((TextView) s.findViewById(R.id.firstName)).getText().toString());
        assertEquals("Verma", ((TextView) s.findViewById(R.id.lastName)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.password).getVisibility());
        type(s, R.id.phone, "7400400003");
        pick(s, R.id.dob, 1989, 5, 30);
        VerifyOTPActivity verify = next(s, R.id.signUp, VerifyOTPActivity.class);
        enterOtp(verify, printedCode("OTP for +917400400003"));
        next(verify, HomeActivity.class);
        assertEquals("fb-2002", customer().fbId);
        assertEquals("Rahul Verma", customer().name);
        // the public Facebook id is no password
        SignInActivity in = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The account made through Facebook must not accept its public id as a password.
        type(in, R.id.email, "rahul@example.com");
        type(in, R.id.password, "fb-2002");
        click(in, R.id.signIn);
        ok("Incorrect credentials.");
    }

    @Test
    public void logoutFromTheSideMenuForgetsTheToken() throws Exception {
        // StartTest.start with a stored token leads straight to Home.
        HomeActivity home = next(StartTest.start("tok-meera-home"), HomeActivity.class);
        menu(home, "LOGOUT", GetStarted.class);
        assertEquals("", CommonUtil.getAccessToken(home));
        // Starting again with no token leads to the tutorial, which shows that nothing of the
        // session remains.
        next(StartTest.start(null), TutorialActivity.class);
    }
}
