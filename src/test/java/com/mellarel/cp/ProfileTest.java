/*
 * Exercises the profile, photo picker, password change, wallet, feedback, sharing, FAQ and contact
 * screens reached from the home side menu, signed in as one seeded customer. homeController starts
 * the app with that customer's token and waits for the five home tabs before any test goes on.
 * Tests check results in several places: the customer saved through CommonUtil, the customer held
 * by GlobalClass, dialogs and toasts, and the intents the activities start. The photo test keeps
 * ActivityControllers so it can recreate the profile screen and pause and resume home; the others
 * only need the activities.
 */
package com.mellarel.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.mellarel.cp.activities.ChangePassword;
import com.mellarel.cp.activities.FAQActivity;
import com.mellarel.cp.activities.FeedbackActivity;
import com.mellarel.cp.activities.HomeActivity;
import com.mellarel.cp.activities.ProfileActivity;
import com.mellarel.cp.activities.SignInActivity;
import com.mellarel.cp.activities.TellYourFriends;
import com.mellarel.cp.activities.WalletActivity;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.GlobalClass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile, photo, password, wallet and the side menu's other screens, as the seeded customer Nila (only these tests use her). */
public class ProfileTest extends AppTestBase {

    static ActivityController<HomeActivity> homeController() throws Exception {
        // started keeps the ActivityController rather than just the activity, so the photo test
        // can later pause and resume the home screen.
        ActivityController<HomeActivity> c = started(StartTest.start("tok-nila-profile"), HomeActivity.class);
        LinearLayout tabs = (LinearLayout) c.get().findViewById(R.id.categoriesHeader);
        // The categories header fills after start-up; five tabs means it has loaded, and
        // walletFromTab clicks the fifth one.
        waitFor(() -> tabs.getChildCount() == 5);
        return c;
    }

    static HomeActivity home() throws Exception {
        return homeController().get();
    }

    static Bitmap bitmap(android.view.View image) {
        // Throws a ClassCastException if the image holds anything but a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    static Customer saved() {
        // Reads the customer as persisted through CommonUtil, so assertions check what was saved,
        // not only what the screen shows.
        return CommonUtil.getCustomer(RuntimeEnvironment.getApplication());
    }

    @Test
    public void profileShowsTheCustomerAndUpdatesNameAndDate() throws Exception {
        ProfileActivity profile = menu(home(), "MY PROFILE", ProfileActivity.class);
        assertEquals("+919800000003", text(profile, R.id.contact));
        assertEquals("nila@example.com", text(profile, R.id.email));
        assertEquals("03-Feb-94", text(profile, R.id.dob));
        // The nanoTime suffix makes the name differ from the stored one, so update has a change to
        // save.
        type(profile, R.id.name, "Nila Das " + System.nanoTime());
        String name = text(profile, R.id.name);
        click(profile, R.id.anniversary);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is the sixth month, which the field shows
        // as Jun and the saved value as 06.
        picker.updateDate(2019, 5, 7);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The field is set from the dialog's callback, so the test polls for the formatted text.
        waitFor(() -> text(profile, R.id.anniversary).equals("07-Jun-19"));
        click(profile, R.id.update);
        dialog("Profile updated successfully");
        assertEquals(name, saved().name);
        assertEquals("2019-06-07", saved().anniversary);
    }

    @Test
    public void profileWithoutNameOrChangeSaysSo() throws Exception {
        ProfileActivity profile = menu(home(), "MY PROFILE", ProfileActivity.class);
        click(profile, R.id.update);
        // With nothing edited, update is refused first; clearing the name then fails the name
        // check instead.
        dialog("Nothing to update.");
        type(profile, R.id.name, "");
        click(profile, R.id.update);
        dialog("Please enter name");
    }

    @Test
    public void pickedPhotoIsUploadedAndShownInProfileAndMenu() throws Exception {
        ActivityController<HomeActivity> home = homeController();
        menu(home.get(), "MY PROFILE");
        // The profile is opened from the menu, then built with started to keep a controller that
        // can recreate it.
        ActivityController<ProfileActivity> shown = started(home.get(), ProfileActivity.class);
        click(shown.get(), R.id.profilePic);
        // The photo tap starts a picker for a result; the request intent is kept so the result can
        // be delivered to the recreated activity.
        Intent pick = shadowOf(shown.get()).getNextStartedActivityForResult().intent;
        ProfileActivity profile = shown.recreate().get(); // as the system may while the picker is open
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x30 PNG is registered as the content behind the uri, so the app decodes a real image
        // through the resolver.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers an OK result from the picker carrying that uri.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        GlobalClass app = (GlobalClass) profile.getApplication();
        // The image is handled off the test's thread, so the test polls until the app's customer
        // holds the bitmap.
        waitFor(() -> app.getCustomer().userImageBitmap != null);
        Bitmap photo = app.getCustomer().userImageBitmap;
        // assertSame checks that the screen shows the very bitmap object the customer holds.
        assertSame(photo, bitmap(profile.findViewById(R.id.profilePic)));
        profile.finish();
        // The menu header is checked after home goes through a pause and resume, as when returning
        // from the profile; its first row holds the picture.
        home.pause().resume();
        ImageView header = (ImageView) ((RecyclerView) home.get().findViewById(R.id.recyclerView)).getChildAt(0)
                .findViewById(R.id.profilePic);
        assertSame(photo, bitmap(header));
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        ProfileActivity profile = menu(home(), "MY PROFILE", ProfileActivity.class);
        click(profile, R.id.changePassword);
        ChangePassword change = next(profile, ChangePassword.class);
        type(change, R.id.currentPassword, "nila1234");
        type(change, R.id.newPassword, "nila5678");
        type(change, R.id.retypePassword, "nila5678");
        click(change, R.id.changePassword);
        ((android.support.v7.app.AlertDialog) dialog("Password changed successfully."))
                .getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes after the success dialog's positive button is tapped; the test waits
        // for that before signing in again.
        waitFor(change::isFinishing);
        // Signing in on a fresh screen with the new password and reaching home shows the server
        // stored the change.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.email, "nila@example.com");
        type(signIn, R.id.password, "nila5678");
        click(signIn, R.id.signIn);
        next(signIn, HomeActivity.class);
    }

    @Test
    public void changePasswordMistakesShowTheirMessages() throws Exception {
        ProfileActivity profile = menu(home(), "MY PROFILE", ProfileActivity.class);
        click(profile, R.id.changePassword);
        ChangePassword change = next(profile, ChangePassword.class);
        // Checks run in order: empty current password, empty new password, mismatched retype, then
        // the server's reply that the current password is wrong.
        click(change, R.id.changePassword);
        dialog("Please enter current password");
        type(change, R.id.currentPassword, "not-my-password");
        click(change, R.id.changePassword);
        dialog("Please enter new password");
        type(change, R.id.newPassword, "abc12345");
        type(change, R.id.retypePassword, "abc1234");
        click(change, R.id.changePassword);
        dialog("Passwords do not match");
        type(change, R.id.retypePassword, "abc12345");
        click(change, R.id.changePassword);
        dialog("Current password is incorrect.");
    }

    static WalletActivity walletFromTab() throws Exception {
        HomeActivity home = home();
        ((LinearLayout) home.findViewById(R.id.categoriesHeader)).getChildAt(4).performClick();
        // The fifth header tab opens the wallet.
        WalletActivity wallet = next(home, WalletActivity.class);
        // The balance comes from the server; the trailing " INR" marks it as loaded.
        waitFor(() -> text(wallet, R.id.walletBalance).endsWith(" INR"));
        return wallet;
    }

    @Test
    public void walletShowsOffersAndRedeems() throws Exception {
        WalletActivity wallet = walletFromTab();
        assertTrue(text(wallet, R.id.walletDesc).startsWith("Earn wallet money"));
        assertEquals("NILA100", text(wallet, R.id.referralCode));
        LinearLayout offers = (LinearLayout) wallet.findViewById(R.id.offerParent);
        // Two offers are listed; tapping the second shows its description in a dialog.
        assertEquals(2, offers.getChildCount());
        offers.getChildAt(1).performClick();
        dialog("Use wallet money for up to 20% of any booking at checkout.");
        Spinner options = (Spinner) wallet.findViewById(R.id.redeemOptionPicker);
        // The picker has three entries; selecting index 1 shows Bank transfer.
        assertEquals(3, options.getCount());
        options.setSelection(1);
        waitFor(() -> text(wallet, R.id.redeemOption).equals("Bank transfer"));
        click(wallet, R.id.redeemOptionInfo);
        dialog("The amount is transferred to your bank account within 7 days.");
        // Parses the balance number so the expected value after redeeming 50 can be computed, e.g.
        // 300 INR becomes 250 INR.
        int balance = Integer.parseInt(text(wallet, R.id.walletBalance).replace(" INR", ""));
        type(wallet, R.id.redeemAmount, "50");
        click(wallet, R.id.redeem);
        dialog("Your request to redeem 50 INR as Bank transfer has been received.");
        assertEquals((balance - 50) + " INR", text(wallet, R.id.walletBalance));
    }

    @Test
    public void walletRedeemMistakesShowTheirMessages() throws Exception {
        WalletActivity wallet = walletFromTab();
        click(wallet, R.id.redeemOptionInfo);
        // Order of checks: info needs a chosen option, redeem needs a valid amount, then one
        // within the balance, then a chosen option.
        dialog("Please select an option to view description.");
        click(wallet, R.id.redeem);
        dialog("Please enter correct redeem amount.");
        type(wallet, R.id.redeemAmount, "100000");
        click(wallet, R.id.redeem);
        dialog("Redeem amount cannot be greater than wallet balance.");
        type(wallet, R.id.redeemAmount, "10");
        click(wallet, R.id.redeem);
        dialog("Please select an option for redemption.");
    }

    @Test
    public void feedbackIsSentAndClosesTheScreen() throws Exception {
        FeedbackActivity feedback = menu(home(), "FEEDBACK", FeedbackActivity.class);
        click(feedback, R.id.submit);
        dialog("Please enter feedback.");
        type(feedback, R.id.feedback, "Lovely stylists.");
        click(feedback, R.id.submit);
        // Sending finishes the screen and leaves a thank-you toast.
        waitFor(feedback::isFinishing);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tellYourFriendsSharesTheReferralCode() throws Exception {
        TellYourFriends tell = menu(home(), "TELL YOUR FRIENDS", TellYourFriends.class);
        assertEquals("NILA100", text(tell, R.id.referralCode));
        click(tell, R.id.share);
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with the referral
        // code in its text.
        Intent send = shadowOf(tell).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("referral code NILA100"));
    }

    @Test
    public void faqShowsTheSavedMetadataText() throws Exception {
        FAQActivity faq = menu(home(), "FAQ", FAQActivity.class);
        // The FAQ text starts with the seeded first question.
        assertTrue(text(faq, R.id.faq).startsWith("How do I book?"));
    }

    /** Taps Contact us in the menu, then this item of its dialog; returns the intent started. */
    static Intent contactUs(HomeActivity home, int item) throws Exception {
        // Contact us shows a list dialog; the test waits until it is showing with its list before
        // clicking an item.
        menu(home, "CONTACT US");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Returns the next intent the home screen started, or null if none was started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void contactUsMailsOrDialsAndRateAppOpensTheStore() throws Exception {
        HomeActivity home = home();
        // Item 0 sends mail through a chooser; item 1 dials the customer care number.
        Intent mail = contactUs(home, 0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("customercare@beauty-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent dial = contactUs(home, 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100100", dial.getDataString());
        menu(home, "RATE MELLAREL");
        Intent[] rate = new Intent[1];
        // The assignment inside the lambda keeps the intent taken while polling, since
        // getNextStartedActivity removes it from the queue.
        waitFor(() -> (rate[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, rate[0].getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.mellarel.cp", rate[0].getDataString());
    }
}
