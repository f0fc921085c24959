/*
 * Robolectric tests of the home screen (MainActivity) and of UserSessionStore's premium, trial and
 * days-left rules, run against the Firebase setup that AppTestBase supplies. Each test signs in,
 * then moves the profile's lastSignIn in Firestore or writes a purchase under the user's
 * realtime-database node. It calls settle() before checking the screen, the stored profile or
 * UserSessionStore's answers. The helpers read Firestore through success listeners that fill a
 * one-element array, so each read is only complete once settle() has run.
 */
package melridor.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import melridor.inventorymanagement.Pojo.MyPurchase;
import melridor.inventorymanagement.Utils.UserSessionStore;

public class HomeTest extends AppTestBase {
    /**
     * One day in milliseconds (86,400,000); the 24L literal keeps every product in long, so 40 *
     * DAY cannot overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The grid of 7 cards, the mail, a new account's days left, and each card opening its screen. */
    @Test
    public void homeShowsMailDaysLeftAndEachCardOpensItsScreen() {
        MainActivity home = signIn();
        assertEquals(mail, text(home, R.id.user_mail));
        // 30 days from creation less the moments since, in whole days
        assertEquals("29 " + home.getString(R.string.days_left), text(home, R.id.daysLeft));
        RecyclerView grid = home.findViewById(R.id.fragmentsList);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(7, grid.getAdapter().getItemCount());
        // The seventh card, settings, spans two columns where the sixth spans one, so the last
        // card fills a row by itself.
        assertEquals(1, spans.getSpanSize(5));
        assertEquals(2, spans.getSpanSize(6));
        Class<?>[] screens = {WarehousesActivity.class, ProductEditorActivity.class,
                CustomersSuppliersTabbedActivity.class, StockTransactionsActivity.class, OrderSummariesActivity.class,
                OtherIncomesExpensesActivity.class, SettingsActivity.class};
        // The index of screens is the card position, so the order of this array must match the
        // adapter's order.
        for (int i = 0; i < screens.length; i++) {
            Activity screen = openCard(home, i);
            assertEquals(screens[i], screen.getClass());
        }
        assertEquals(home.getString(R.string.title_settings), text(grid.getChildAt(6), R.id.homePageItemText));
    }

    /** Once the trial is over, cards 1-5 show the premium-ended snackbar; its action opens the purchase screen. */
    @Test
    public void gatedCardsShowPremiumEndedSnackbarOnceTrialIsOver() {
        MainActivity home = signIn();
        // 31 days after creation is past the 30-day trial and no purchase exists, so premium is
        // off.
        setLastSignIn(created() + 31 * DAY);
        for (int i = 1; i <= 5; i++) {
            tapCard(home, i);
            // A gated card starts nothing; it shows the snackbar instead.
            assertNull("card " + i, nextIntent(home));
        }
        assertEquals(home.getString(R.string.ended_premium), snackbar(home));
        // Card 0 (warehouses) stays open without premium.
        assertEquals(WarehousesActivity.class, openCard(home, 0).getClass());
        // The snackbar's action button has the Material library's id and is found through the
        // window's decor view.
        home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(PurchaseActivity.class, startNext(home).getClass());
    }

    /** Rule: a purchase counts when purchased (1) or pending (2) and expiring after the last sign-in. */
    @Test
    public void premiumCheckTakesPurchasedOrPendingPurchaseExpiringAfterLastSignIn() {
        MainActivity home = signIn();
        // At 40 days the trial is over, so only a purchase can grant premium.
        long signedIn = created() + 40 * DAY;
        setLastSignIn(signedIn);
        assertFalse(UserSessionStore.hasPremium(home));
        purchase(1, signedIn + DAY);
        assertTrue(UserSessionStore.hasPremium(home));
        assertEquals(CustomersSuppliersTabbedActivity.class, openCard(home, 2).getClass());
        purchase(2, signedIn + DAY);
        assertTrue(UserSessionStore.hasPremium(home));
        // Payment state 0 does not count even with a future expiry.
        purchase(0, signedIn + DAY);
        assertFalse(UserSessionStore.hasPremium(home));
        // An expiry one millisecond before the last sign-in no longer counts.
        purchase(1, signedIn - 1);
        assertFalse(UserSessionStore.hasPremium(home));
        assertFalse(UserSessionStore.isPurchaseActive(home));
    }

    /** Rule: the trial runs while a whole day or more is left of creation + 30 days, counted at the last sign-in. */
    @Test
    public void trialCountsWholeDaysFromAccountCreation() {
        MainActivity home = signIn();
        assertTrue(UserSessionStore.hasPremium(home));
        assertFalse(UserSessionStore.isPurchaseActive(home));
        // At 28.5 days, 1.5 days are left, which truncates to 1 whole day, so the trial still
        // runs.
        setLastSignIn(created() + 28 * DAY + DAY / 2);
        assertTrue(UserSessionStore.isWithinTrialPeriod(home));
        // At 29.5 days only 0.5 is left, which truncates to 0, so the trial has ended.
        setLastSignIn(created() + 29 * DAY + DAY / 2);
        assertFalse(UserSessionStore.isWithinTrialPeriod(home));
        assertFalse(UserSessionStore.hasPremium(home));
    }

    /** Rule: days left = whole days to the purchase's expiry (not below 0) + the trial's whole days left. */
    @Test
    public void daysLeftAddsPurchaseDaysToTrialDaysAndIsSavedToProfile() {
        MainActivity home = signIn();
        long signedIn = UserSessionStore.getLastSignInDate(home).getTime();
        // 10.5 days to expiry gives 10 whole days; with the trial's 29 that makes 39.
        purchase(1, signedIn + 10 * DAY + DAY / 2);
        assertDaysLeft(home, 39);
        setLastSignIn(created() + 40 * DAY);
        // From a sign-in at 40 days, an expiry at 45.5 days leaves 5 whole days; the expected 5
        // shows the ended trial adds nothing.
        purchase(1, created() + 45 * DAY + DAY / 2);
        assertDaysLeft(home, 5);
        // The expiry is one day before the sign-in, so -1 is raised to 0.
        purchase(1, created() + 39 * DAY);
        assertDaysLeft(home, 0);
    }

    /** Back asks first; No keeps the home screen, Yes (here reached from the toolbar logo) finishes it. */
    @Test
    public void backOpensExitDialogNoKeepsYesFinishes() {
        MainActivity home = signIn();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exitDialogNoButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        click(home, R.id.mainToolbarLogo);
        // The logo builds a new dialog rather than reshowing the dismissed one.
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        again.findViewById(R.id.exitDialogYesButton).performClick();
        assertTrue(home.isFinishing());
    }

    /** The profile, the cached last sign-in, the device and the purchase mirrored from the database. */
    @Test
    public void startSyncsProfileLastSignInDeviceAndMirrorsPurchase() {
        // a device has an id; the host's settings hold none until given one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2e9a7b3d4c60");
        MainActivity home = signIn();
        DocumentSnapshot user = profile();
        assertEquals(uid(), user.get("userID"));
        assertEquals(mail, user.get("mail"));
        assertEquals(Build.MODEL, user.get("deviceName"));
        // Firestore returns whole numbers as Long, hence 29L.
        assertEquals(29L, user.get("daysLeft"));
        assertEquals(((Timestamp) user.get("lastSignIn")).toDate(), UserSessionStore.getLastSignInDate(home));
        assertEquals(Boolean.TRUE, rtdb("Devices/5f1c2e9a7b3d4c60", Boolean.class));
        // the store answers unpaid: nothing is mirrored until the database holds a purchase
        assertNull(UserSessionStore.getLocalPurchase(home));
        assertNull(rtdb("Purchase", MyPurchase.class));
        // The expiry is 100 days after now so the mirrored purchase is still current.
        purchase(1, System.currentTimeMillis() + 100 * DAY);
        MyPurchase local = UserSessionStore.getLocalPurchase(home);
        assertEquals("GPA.1", local.getOrderId());
        assertEquals(1, local.getPaymentState());
        assertEquals(rtdb("Purchase", MyPurchase.class).getExpiryTime(), local.getExpiryTime());
    }

    /** Past 100 uses the prompts come; rate us opens the store and stops them, feedback carries the mail. */
    @Test
    public void ratingPromptsOncePastHundredUntilRated() {
        SharedPreferences usage = app.getSharedPreferences("AppUsageScore", Context.MODE_PRIVATE);
        usage.edit().putInt("counter", 100).apply();
        signIn();
        assertEquals(0, ratingDialogs());
        // The counter rose by two during sign-in and no rating dialog appeared.
        assertEquals(102, usage.getInt("counter", 0));

        // did you like it? no -> anything to tell us? yes -> the feedback dialog
        start(new Intent(app, MainActivity.class));
        Dialog liked = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.did_you_like_app), heading(liked));
        liked.findViewById(R.id.noButton).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.feedback_to_us), heading(prompt));
        prompt.findViewById(R.id.yesButton).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((TextView) feedback.findViewById(R.id.feedback_subject_editText)).setText("Export");
        // Only the subject is filled: the dialog stays open and no feedback is stored, so the
        // detail is required.
        feedback.findViewById(R.id.feedbackDialogCreate).performClick();
        settle();
        assertTrue(feedback.isShowing());
        assertNull(feedbackFrom(mail));
        ((TextView) feedback.findViewById(R.id.feedback_detail_editText)).setText("Add PDF export please");
        feedback.findViewById(R.id.feedbackDialogCreate).performClick();
        settle();
        assertFalse(feedback.isShowing());
        assertEquals(app.getString(R.string.successful_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals("Add PDF export please", feedbackFrom(mail).get("details"));
        // Sending feedback resets the counter to 0 and keeps askAgain set, so the prompts can
        // return later.
        assertEquals(0, usage.getInt("counter", -1));
        assertTrue(usage.getBoolean("askAgain", false));

        // did you like it? yes -> rate us? sure -> the store, and no more prompts
        usage.edit().putInt("counter", 150).apply();
        Activity home = start(new Intent(app, MainActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_us), heading(rate));
        rate.findViewById(R.id.yesButton).performClick();
        Intent store = nextIntent(home);
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Choosing to rate clears askAgain.
        assertFalse(usage.getBoolean("askAgain", true));
        // Even with a high counter, no new rating dialog appears once askAgain is false.
        usage.edit().putInt("counter", 150).apply();
        long shown = ratingDialogs();
        start(new Intent(app, MainActivity.class));
        assertEquals(shown, ratingDialogs());
    }

    /**
     * Counts every dialog shown so far that has a headingText view; comparing the count before and
     * after a start shows whether a new prompt appeared.
     */
    private static long ratingDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.headingText) != null).count();
    }

    private static String heading(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.headingText)).getText().toString();
    }

    /**
     * Account creation time in epoch milliseconds, from the Auth user's metadata; the trial is
     * counted from here.
     */
    private long created() {
        return FirebaseAuth.getInstance().getCurrentUser().getMetadata().getCreationTimestamp();
    }

    /** The server's last sign-in of the profile, which the home screen caches for UserSessionStore. */
    private void setLastSignIn(long millis) {
        // Stored as a Date, which Firestore keeps as a Timestamp; settle() lets the write land
        // before the screen or the store is checked.
        FirebaseFirestore.getInstance().collection("Users").document(uid()).update("lastSignIn", new Date(millis));
        settle();
    }

    /** A purchase as the server side stores it under {uid}/Purchase; the home screen mirrors it. */
    private void purchase(int state, long expiry) {
        MyPurchase purchase = new MyPurchase();
        purchase.setOrderId("GPA.1");
        purchase.setPaymentState(state);
        purchase.setExpiryTime(expiry);
        store("Purchase", purchase);
    }

    private void assertDaysLeft(MainActivity home, long days) {
        // Checks both the label and the daysLeft saved to the profile; the boxed long equals the
        // Long that Firestore returns.
        assertEquals(days + " " + home.getString(R.string.days_left), text(home, R.id.daysLeft));
        assertEquals(days, profile().get("daysLeft"));
    }

    private static void tapCard(MainActivity home, int position) {
        RecyclerView grid = home.findViewById(R.id.fragmentsList);
        // Measuring and laying out the grid at 1080 by 4000 creates view holders for all seven
        // positions; findViewHolderForAdapterPosition returns null for a position that is not laid
        // out.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.homePageItemCard).performClick();
        settle();
    }

    private DocumentSnapshot profile() {
        // A one-element array lets the listener lambda set the result; it stays null if the read
        // fails.
        DocumentSnapshot[] result = {null};
        FirebaseFirestore.getInstance().collection("Users").document(uid()).get()
                .addOnSuccessListener(snapshot -> result[0] = snapshot);
        settle();
        return result[0];
    }

    private static QueryDocumentSnapshot feedbackFrom(String mail) {
        QueryDocumentSnapshot[] result = {null};
        FirebaseFirestore.getInstance().collection("Feedbacks").whereEqualTo("mail", mail).get()
                .addOnSuccessListener(snapshots -> snapshots.forEach(doc -> result[0] = doc));
        settle();
        return result[0];
    }

    private static <T> T rtdb(String path, Class<T> type) {
        // Reads the path under db() and maps it to type; the value is null when nothing is stored
        // there.
        return read(db().child(path)).getValue(type);
    }
}
