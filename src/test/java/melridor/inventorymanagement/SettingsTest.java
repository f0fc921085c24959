/*
 * Drives the settings screen, opened from card 6 of the home screen after signIn(), through the
 * rows its tests tap: purchase, password reset, e-mail change, feedback, bug report and user
 * guide. The helpers lay each ListView out by hand so its row views exist to be tapped, and
 * settle() after a tap lets the Firebase Auth and Firestore calls finish before results are
 * checked. Feedback documents are read back by querying the Feedbacks collection for the signed-in
 * mail.
 */
package melridor.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTestBase {

    private Activity settings() {
        Activity settings = openCard(signIn(), 6);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    /** Lays a list out so that its rows exist. */
    private static ListView listView(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // measure(0, 0) passes unspecified size specs, and the fixed 1080 × 4000 layout then gives
        // the list room to create its child views; without it getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Taps a row of a list as the user does. */
    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = listView(activity, listId);
        // performItemClick with the row's view, position and item ID reaches the list's item click
        // listener as a touch would; the position must be within the laid-out rows.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static void type(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    private List<QueryDocumentSnapshot> feedbacks() {
        // Feedbacks is a top-level collection, filtered by this user's mail so only this test's
        // documents are counted.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("Feedbacks").whereEqualTo("mail", mail).get();
        settle();
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        // getResult() is read only after settle(); a query that had not completed would throw
        // here.
        for (QueryDocumentSnapshot doc : task.getResult()) {
            docs.add(doc);
        }
        return docs;
    }

    @Test
    public void settingsListAndPurchaseScreenWithoutStore() {
        Activity settings = settings();
        ListView list = listView(settings, R.id.settingsList);
        assertEquals(6, list.getCount());
        assertEquals(settings.getString(R.string.purchase), text(list.getChildAt(0), R.id.itemSettingTitle));
        assertEquals(settings.getString(R.string.user_guide), text(list.getChildAt(5), R.id.itemSettingTitle));

        tapRow(settings, R.id.settingsList, 0);
        // Without a store connection the purchase screen shows the payment-account toast and
        // disables yillikLayout.
        Activity purchase = startNext(settings);
        assertTrue(purchase instanceof PurchaseActivity);
        assertEquals(purchase.getString(R.string.check_play_payment_account), ShadowToast.getTextOfLatestToast());
        assertFalse(purchase.findViewById(R.id.yillikLayout).isEnabled());
    }

    @Test
    public void resetPasswordSendsOnceThenOnlyShowsTheMessage() {
        Activity settings = settings();
        View progress = settings.findViewById(R.id.settingsProgressBar);
        // The first tap shows the progress bar until the send completes, then hides it and shows a
        // snackbar.
        tapRow(settings, R.id.settingsList, 1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        settle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(settings.getString(R.string.resetPasswordToast), snackbar(settings));

        // The second tap sends nothing: no progress while a request runs, just the message again.
        tapRow(settings, R.id.settingsList, 1);
        assertEquals(View.GONE, progress.getVisibility());
        settle();
        assertEquals(settings.getString(R.string.resetPasswordToast), snackbar(settings));
    }

    @Test
    public void changeEmailAfterPasswordReauthentication() {
        Activity settings = settings();
        tapRow(settings, R.id.settingsList, 2);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(mail, ((TextView) dialog.findViewById(R.id.dialogUpdateEmailCurrentEmailEdit)).getText().toString());
        type(dialog, R.id.dialogUpdateEmailCurrentPasswordEdit, PASSWORD);
        type(dialog, R.id.dialogUpdateEmailNewEmailEdit, "new." + mail);
        tap(dialog, R.id.dialogUpdateEmailUpdateButton);
        // Reauthenticating with the right password updates the e-mail, closes the dialog and hides
        // the progress bar.
        assertFalse(dialog.isShowing());
        assertEquals(settings.getString(R.string.please_check_your_inbox), ShadowToast.getTextOfLatestToast());
        assertEquals("new." + mail, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(View.GONE, settings.findViewById(R.id.settingsProgressBar).getVisibility());
    }

    @Test
    public void changeEmailRefusesWrongPasswordAndEmptyNewMail() {
        Activity settings = settings();
        tapRow(settings, R.id.settingsList, 2);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.dialogUpdateEmailCurrentPasswordEdit, "wrong-password");
        type(dialog, R.id.dialogUpdateEmailNewEmailEdit, "new." + mail);
        tap(dialog, R.id.dialogUpdateEmailUpdateButton);
        // A wrong password fails reauthentication, and the dialog stays open for another try.
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.failed_authentication), ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.dialogUpdateEmailCurrentPasswordEdit, PASSWORD);
        type(dialog, R.id.dialogUpdateEmailNewEmailEdit, "");
        tap(dialog, R.id.dialogUpdateEmailUpdateButton);
        // An empty new mail closes the dialog with a toast and leaves the account's e-mail
        // unchanged.
        assertFalse(dialog.isShowing());
        assertEquals(settings.getString(R.string.fillEmail), ShadowToast.getTextOfLatestToast());
        assertEquals(mail, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void feedbackWithTypeAndBugReportWithout() {
        Activity settings = settings();
        tapRow(settings, R.id.settingsList, 3);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A feedback type is chosen first; with a subject but no details, the create button leaves
        // the dialog open.
        dialog.findViewById(R.id.notRightButton).performClick();
        type(dialog, R.id.feedback_subject_editText, "Totals");
        tap(dialog, R.id.feedbackDialogCreate);
        assertTrue(dialog.isShowing());
        type(dialog, R.id.feedback_detail_editText, "Tax is added twice");
        tap(dialog, R.id.feedbackDialogCreate);
        assertFalse(dialog.isShowing());
        assertEquals(settings.getString(R.string.successful_feedback), snackbar(settings));

        tapRow(settings, R.id.settingsList, 4);
        settle();
        Dialog bug = ShadowDialog.getLatestDialog();
        // The bug-report dialog hides the type choice, so its stored document has no type.
        assertEquals(View.GONE, bug.findViewById(R.id.typeRadioButton).getVisibility());
        type(bug, R.id.feedback_subject_editText, "Crash");
        type(bug, R.id.feedback_detail_editText, "On export");
        tap(bug, R.id.feedbackDialogCreate);
        assertFalse(bug.isShowing());

        List<QueryDocumentSnapshot> docs = feedbacks();
        assertEquals(2, docs.size());
        // Each document's id field equals its document ID; the one with a type stores the chosen
        // type as text.
        for (QueryDocumentSnapshot doc : docs) {
            if (doc.get("subject").equals("Totals")) {
                assertEquals("tam olarak doğru olmayan bir şey", doc.get("type"));
                assertEquals("Tax is added twice", doc.get("details"));
            } else {
                assertEquals("On export", doc.get("details"));
                assertNull(doc.get("type"));
            }
            assertEquals(doc.getId(), doc.get("id"));
        }
    }

    @Test
    public void userGuideTopicsThenAStepList() {
        Activity settings = settings();
        tapRow(settings, R.id.settingsList, 5);
        Activity guide = startNext(settings);
        assertTrue(guide instanceof UserGuideActivity);
        // The guide lists 19 topics; row 17 opens an eight-step list.
        assertEquals(19, listView(guide, R.id.userGuideItemsList).getCount());

        // "Using on a computer": 8 steps, the first without a picture.
        tapRow(guide, R.id.userGuideItemsList, 17);
        Intent open = nextIntent(guide);
        // The system hands the extra over as a parcel.
        Parcel parcel = Parcel.obtain();
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The intent rebuilt from the parcel carries its extras as they arrive after marshalling,
        // so GuideDetailsActivity reads unparcelled data.
        Activity steps = start(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        assertTrue(steps instanceof GuideDetailsActivity);
        ListView list = steps.findViewById(R.id.guideItemDetailsList);
        assertEquals(8, list.getCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.guideDetailImage).getVisibility());
        assertEquals(steps.getString(R.string.detail_text_1_bluestac), text(list.getChildAt(0), R.id.guideDetailText));

        // Scrolled to the end, the recycled rows show the pictures of the steps that have one.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(150);
        }
        // After 20 scrolls of 150 pixels, the eighth step at position 7 is the last visible row.
        assertEquals(7, list.getLastVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.guideDetailImage).getVisibility());
        }
        assertEquals(steps.getString(R.string.detail_text_5_bluestac),
                text(list.getChildAt(list.getChildCount() - 1), R.id.guideDetailText));
    }
}
