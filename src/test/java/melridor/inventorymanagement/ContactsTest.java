/*
 * Runs the contacts feature end to end through the app's screens on top of AppTestBase. Each test
 * signs in a new account, seeds the user's Realtime Database nodes, Firestore documents or Storage
 * files directly, drives the screens with taps, typing and activity results, then checks both what
 * they show and what was stored. Contacts live under Customers or Suppliers keyed by id, their
 * transactions are documents of UserData/{uid}/AccountTransactions, and a photo is a Storage file
 * under {uid}/{contact id}. PhoneContacts answers the app's reads of the device's contact book.
 */
package melridor.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melridor.inventorymanagement.Pojo.AccountTransaction;
import melridor.inventorymanagement.Pojo.Contact;

public class ContactsTest extends AppTestBase {

    /**
     * A long press may open a dialog or start work that answers later, so the looper is settled
     * before the caller looks.
     */
    static void longPress(View view) {
        view.performLongClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> node(String path) {
        // Casts the plain value of a node to a map of its children; a missing node gives null
        // rather than an empty map.
        return (Map<String, Object>) stored(path);
    }

    /** The documents of one of the user's Firestore collections. */
    static List<QueryDocumentSnapshot> documents(String collection) {
        // Reads from the user's document in UserData; settle lets the task complete first, since
        // getResult fails on a task that is still running.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("UserData").document(FirebaseAuth.getInstance().getUid())
                .collection(collection).get();
        settle();
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        task.getResult().forEach(out::add);
        return out;
    }

    static Contact contact(String id, String name, String phone, boolean customer, double received, double paid) {
        Contact contact = new Contact(name, phone, null, name.toLowerCase() + "@mail.test", "Main St", null, customer);
        contact.setContactID(id);
        contact.setTotalReceived(received);
        contact.setTotalPayed(paid);
        return contact;
    }

    /** The contacts screen with its tabs laid out; returns the given tab's view. */
    static View tab(Activity contacts, int position) {
        ViewPager pager = contacts.findViewById(R.id.container);
        // Measured and laid out at an exact size so the pager attaches its pages and the fragment
        // returned has a view.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1800);
        settle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    Activity newContactScreen() {
        // Card 2 of the home grid opens the contacts screen, whose floating button opens the
        // contact form.
        Activity contacts = openCard(signIn(), 2);
        click(contacts, R.id.fab);
        return startNext(contacts);
    }

    void fillAndSave(Activity editor, String name, String phone) {
        type(editor, R.id.contactName, name);
        type(editor, R.id.contactPhoneNumber, phone);
        // Saves through the toolbar's menu item, as a user tap does, so the activity's own menu
        // handling runs.
        menu(editor, R.id.newContactToolbar, R.id.save_new_prd);
    }

    // ---- customers and suppliers tabs ----

    @Test
    public void tabsListEachTypeLiveAndTheButtonOpensAnEmptyForm() {
        MainActivity home = signIn();
        // Stored before the contacts screen opens, so the first answer of each tab's listener
        // already holds them.
        store("Customers/11", contact("11", "Ann", "555 1", true, 0, 0));
        store("Customers/12", contact("12", "Bob", "555 2", true, 0, 0));
        store("Suppliers/21", contact("21", "Sam", "555 3", false, 0, 0));
        Activity contacts = openCard(home, 2);
        assertTrue(contacts instanceof CustomersSuppliersTabbedActivity);
        // each tab's title, selected or not, and the indicator stand out from the bar
        TabLayout tabs = contacts.findViewById(R.id.fragmentsTab);
        // The selected and unselected title colours and the indicator colour each need a contrast
        // ratio of at least 4.5 against colorPrimary.
        for (int color : new int[]{tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0),
                tabs.getTabTextColors().getDefaultColor(), ReflectionHelpers.getField(tabs, "tabSelectedIndicatorColor")}) {
            assertTrue(ColorUtils.calculateContrast(color, app.getColor(R.color.colorPrimary)) >= 4.5);
        }

        // Tab 0 lists Customers and tab 1 Suppliers, in the order of their keys, 11 before 12.
        assertEquals(List.of("Ann", "Bob"), rowTexts(tab(contacts, 0), R.id.contactsRecyclerView, R.id.item_contact_name));
        assertEquals(List.of("Sam"), rowTexts(tab(contacts, 1), R.id.contactsRecyclerView, R.id.item_contact_name));
        // Changes made after the screen opened reach the open tabs: a new customer is appended,
        // and storing null removes Sam's node.
        store("Customers/13", contact("13", "Cem", "555 4", true, 0, 0));
        store("Suppliers/21", null);
        assertEquals(List.of("Ann", "Bob", "Cem"), rowTexts(tab(contacts, 0), R.id.contactsRecyclerView, R.id.item_contact_name));
        // With its only contact gone, the suppliers tab shows its empty text.
        assertEquals(View.VISIBLE, tab(contacts, 1).findViewById(R.id.emptyContactsText).getVisibility());

        click(contacts, R.id.fab);
        Activity editor = startNext(contacts);
        assertTrue(editor instanceof NewContactActivity);
        // The form opened this way is blank and titled as a new contact.
        assertEquals(app.getString(R.string.new_contact), text(editor, R.id.newContactToolbarTitle));
        assertEquals("", text(editor, R.id.contactName));
    }

    // ---- new and edited contacts ----

    @Test
    public void newContactNeedsNameAndPhoneAndGoesUnderItsType() {
        Activity editor = newContactScreen();
        // An empty phone number is refused with a toast, and nothing is written under Customers.
        fillAndSave(editor, "Ann Lee", "");
        assertEquals(app.getString(R.string.fill_contact_compulsory_fields), ShadowToast.getTextOfLatestToast());
        assertNull(stored("Customers"));

        // The supplier choice sends the first save under Suppliers; the form stays open and shows
        // its snackbar.
        click(editor, R.id.supplierRadioButton);
        fillAndSave(editor, "Ann Lee", "555 0101");
        assertEquals(app.getString(R.string.created_new_contact), snackbar(editor));
        // Bob is saved without touching the type again and lands under Customers, so a save puts
        // the form back to a customer.
        fillAndSave(editor, "Bob Kay", "555 0202");

        Map<String, Object> suppliers = node("Suppliers");
        assertEquals(1, suppliers.size());
        Map<?, ?> ann = (Map<?, ?>) suppliers.values().iterator().next();
        assertEquals("Ann Lee", ann.get("n"));
        assertEquals("555 0101", ann.get("pn"));
        assertEquals(false, ann.get("cs"));
        // The id field repeats the key the contact was stored under.
        assertEquals(suppliers.keySet().iterator().next(), ann.get("cID"));
        Map<?, ?> bob = (Map<?, ?>) node("Customers").values().iterator().next();
        assertEquals("Bob Kay", bob.get("n"));
        assertEquals(true, bob.get("cs"));
        // After a save the form is cleared for the next contact.
        assertEquals("", text(editor, R.id.contactName));
    }

    /**
     * Native graphics, so the PNG written and the cropped bitmap have real pixel sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsPickedCroppedSquareAndUploadedOnSave() throws Exception {
        Activity editor = newContactScreen();
        click(editor, R.id.cardViewContactPhoto);
        // Each tap checks one permission at a time: the first asks with one request code, and once
        // CAMERA is granted the next asks with another; only with both granted does a tap open the
        // source dialog.
        assertEquals(1212, shadowOf(editor).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(editor, R.id.cardViewContactPhoto);
        assertEquals(1111, shadowOf(editor).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(editor, R.id.cardViewContactPhoto);

        // Item 0 of that dialog asks for a picture with ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = new File(app.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 60 by 40 picture, wider than it is high, so a square crop has to cut its width.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();

        // The picked picture goes on to the cropper under the library's own request code.
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // CropImageActivity is run for real and its result is handed back to the form, as if the
        // user had accepted the crop.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.contactPhoto)).getDrawable()).getBitmap();
        // The shown photo is 40 by 40, the square taking the shorter side of the 60 by 40 picture.
        assertEquals(40, shown.getWidth());
        assertEquals(40, shown.getHeight());

        fillAndSave(editor, "Ann Lee", "555 0101");
        Map.Entry<String, Object> saved = node("Customers").entrySet().iterator().next();
        // The upload is named by the new contact's key inside the user's folder, and the stored
        // photo URL points at that file.
        File uploaded = new File(app.getFilesDir(), "firebase-storage/" + uid() + "/" + saved.getKey());
        Bitmap stored = BitmapFactory.decodeFile(uploaded.getPath());
        assertEquals(40, stored.getWidth());
        assertEquals(40, stored.getHeight());
        assertEquals(Uri.fromFile(uploaded).toString(), ((Map<?, ?>) saved.getValue()).get("pp"));
        // the next contact of the same form has no photo
        fillAndSave(editor, "Bob Kay", "555 0202");
        assertEquals(1, node("Customers").values().stream().filter(c -> ((Map<?, ?>) c).get("pp") != null).count());
    }

    /** The phone's contacts: a contact by its Uri, and its phone numbers by contact id and type. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) keeps the tables in memory, so each registration starts with
         * the same two contacts.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            // The columns carry the names ContactsContract uses for phone rows: contact_id, data1
            // for the number and data2 for its type.
            db.execSQL("CREATE TABLE phones (contact_id TEXT, data1 TEXT, data2 INTEGER)");
            db.execSQL("INSERT INTO contacts VALUES (7, 'Ann Lee'), (8, 'Bob Kay')");
            // Contact 7 has a number of type 1 and one of type 2, 2 being Phone.TYPE_MOBILE; the
            // test expects the type 2 number.
            db.execSQL("INSERT INTO phones VALUES ('7', '555 0100', 1), ('7', '555 0101', 2), ('8', '555 0202', 2)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone queries keep the caller's selection and arguments; any other Uri is read as
            // one contact whose id is its last path segment.
            if (uri.getPath().startsWith("/data/phones"))
                return db.query("phones", projection, selection, args, null, null, sortOrder);
            return db.query("contacts", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
        }

        /**
         * Only reads are needed, so the other operations do nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void nameAndMobileNumberComeFromThePhonesContacts() {
        // Registered under the contacts authority, so the app's resolver queries reach this
        // provider.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity editor = newContactScreen();
        click(editor, R.id.getContactButton);
        // The first tap only asks for READ_CONTACTS; the answer is delivered by hand, and the
        // permission is then granted too so that the next tap passes the check.
        assertEquals(1313, shadowOf(editor).getLastRequestedPermission().requestCode);
        editor.onRequestPermissionsResult(1313, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(app.getString(R.string.permission_granted), snackbar(editor));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        click(editor, R.id.getContactButton);
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A picked Uri ending in 7 selects Ann Lee; of her two numbers the type 2 one, 555 0101,
        // is filled in.
        assertEquals(5151, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        settle();
        assertEquals("Ann Lee", text(editor, R.id.contactName));
        assertEquals("555 0101", text(editor, R.id.contactPhoneNumber));

        click(editor, R.id.getContactButton);
        IntentForResult again = shadowOf(editor).getNextStartedActivityForResult();
        // A result with no data shows an error snackbar instead of failing.
        shadowOf(editor).receiveResult(again.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(app.getString(R.string.error_reading_contact_details), snackbar(editor));
    }

    // ---- contact details ----

    @Test
    public void detailsShowTotalsAndTransactionsThenEditKeepsIdTotalsPhotoAndDeleteRemovesAll() {
        MainActivity home = signIn();
        // A Storage file at {uid}/11, so the delete later can be seen removing the photo.
        FirebaseStorage.getInstance().getReference().child(uid()).child("11").putBytes(new byte[]{1, 2, 3});
        Contact ann = contact("11", "Ann", "555 1", true, 300, 420);
        ann.setPersonPhotoUrl(Uri.fromFile(new File(app.getFilesDir(), "firebase-storage/" + uid() + "/11")).toString());
        store("Customers/11", ann);
        store("Customers/12", contact("12", "Bob", "555 2", true, 0, 0));
        for (String[] t : new String[][]{{"1", "11", "paid in"}, {"2", "11", "refund"}, {"3", "12", "other"}}) {
            // Three transaction documents with ids 1 to 3; the details of contact 11 are expected
            // to list only the first two.
            AccountTransaction transaction = new AccountTransaction(50, t[2], t[0].equals("1"), null, t[1], t[0], true);
            FirebaseFirestore.getInstance().collection("UserData").document(uid()).collection("AccountTransactions")
                    .document(t[0]).set(transaction);
            settle();
        }
        Activity contacts = openCard(home, 2);
        row(tab(contacts, 0), R.id.contactsRecyclerView, 0).performClick();
        Activity details = startNext(contacts);

        assertEquals("Ann", text(details, R.id.contactDetailsToolbarTitle));
        assertEquals("300.0", text(details, R.id.contactTotalReceived));
        assertEquals("420.0", text(details, R.id.contactTotalPayed));
        // Received 300 minus paid 420 gives a balance of -120.0, shown in the soft red colour.
        assertEquals("-120.0", text(details, R.id.contactBalance));
        assertEquals(app.getColor(R.color.colorSoftRed), ((TextView) details.findViewById(R.id.contactBalance)).getCurrentTextColor());
        // Only Ann's transactions are listed, document 2 above document 1.
        assertEquals(List.of("refund", "paid in"), rowTexts(details, R.id.contactTransactionsRecyclerView, R.id.item_acc_tr_desc));

        shadowOf(details).clickMenuItem(R.id.edit_contact);
        Activity editor = startNext(details);
        // The edit form opens filled with the contact and titled with its name.
        assertEquals("Ann", text(editor, R.id.newContactToolbarTitle));
        assertEquals("555 1", text(editor, R.id.contactPhoneNumber));
        fillAndSave(editor, "Ann Lee", "555 9");
        Map<String, Object> customers = node("Customers");
        // Still two customers: the edit rewrote node 11 instead of adding one, keeping its id,
        // both totals and the photo URL; whole totals come back from the database as Long, hence
        // 300L.
        assertEquals(2, customers.size());
        Map<?, ?> edited = (Map<?, ?>) customers.get("11");
        assertEquals("Ann Lee", edited.get("n"));
        assertEquals("555 9", edited.get("pn"));
        assertEquals("11", edited.get("cID"));
        assertEquals(300L, edited.get("tr"));
        assertEquals(420L, edited.get("tp"));
        assertEquals(ann.getPersonPhotoUrl(), edited.get("pp"));
        // the details show the contact as stored now, and hand it to the next edit
        assertEquals("Ann Lee 555 9 Ann Lee", text(details, R.id.contactDetailName) + " "
                + text(details, R.id.contactDetailPhone) + " " + text(details, R.id.contactDetailsToolbarTitle));
        shadowOf(details).clickMenuItem(R.id.edit_contact);
        // A second edit gets the phone number saved by the first, not the one the details were
        // opened with.
        assertEquals("555 9", text(startNext(details), R.id.contactPhoneNumber));

        shadowOf(details).clickMenuItem(R.id.delete_contact);
        // Deleting asks first; the yes button removes the node and the Storage file, closes the
        // details and updates the open list.
        tap(dialog(), R.id.exitDialogYesButton);
        assertNull(stored("Customers/11"));
        assertTrue(details.isFinishing());
        assertFalse(new File(app.getFilesDir(), "firebase-storage/" + uid() + "/11").exists());
        assertEquals(List.of("Bob"), rowTexts(tab(contacts, 0), R.id.contactsRecyclerView, R.id.item_contact_name));
        // the closed details follow the contact no more
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(details);
        // A different name is written to the same key after destruction; the shown name still
        // reading Ann Lee is the proof.
        store("Customers/11", contact("11", "Zed", "555 0", true, 0, 0));
        assertEquals("Ann Lee", text(details, R.id.contactDetailName));
    }

    @Test
    public void anEditThatChangesTheTypeMovesTheContactToTheOtherTab() {
        MainActivity home = signIn();
        store("Customers/11", contact("11", "Ann", "555 1", true, 0, 0));
        Activity contacts = openCard(home, 2);
        row(tab(contacts, 0), R.id.contactsRecyclerView, 0).performClick();
        Activity details = startNext(contacts);
        shadowOf(details).clickMenuItem(R.id.edit_contact);
        Activity editor = startNext(details);
        // Switching to supplier and saving takes the contact out of the customers tab and into the
        // suppliers tab.
        click(editor, R.id.supplierRadioButton);
        menu(editor, R.id.newContactToolbar, R.id.save_new_prd);
        assertEquals(View.VISIBLE, tab(contacts, 0).findViewById(R.id.emptyContactsText).getVisibility());
        assertEquals(List.of("Ann"), rowTexts(tab(contacts, 1), R.id.contactsRecyclerView, R.id.item_contact_name));
    }

    @Test
    public void callFromARowNeedsThePermissionThenAConfirmation() {
        MainActivity home = signIn();
        store("Customers/11", contact("11", "Ann", "555 1", true, 0, 0));
        Activity contacts = openCard(home, 2);
        // Without CALL_PHONE the call button shows a toast and asks for it with request code 1.
        tap(row(tab(contacts, 0), R.id.contactsRecyclerView, 0), R.id.item_contact_call_button);
        assertEquals("You must accept call permission to use of call feature", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(contacts).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(row(tab(contacts, 0), R.id.contactsRecyclerView, 0), R.id.item_contact_call_button);
        // With the permission granted, a confirmation about charges comes first; its yes starts
        // ACTION_CALL with the contact's number as a tel: Uri.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.incur_charges), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = nextIntent(contacts);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555 1", call.getData().toString());
        // a device that has no app for calls
        shadowOf(app).checkActivities(true);
        tap(row(tab(contacts, 0), R.id.contactsRecyclerView, 0), R.id.item_contact_call_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(app.getString(R.string.errorString), ShadowToast.getTextOfLatestToast());
    }

    // ---- payments from a row ----

    @Test
    public void paymentsFromARowMoveTheContactsTotalsOnlyAndADeletedOneTakesItsAmountBack() {
        MainActivity home = signIn();
        store("Customers/11", contact("11", "Ann", "555 1", true, 100, 40));
        Activity contacts = openCard(home, 2);
        // A long press on a row opens the payment dialog.
        longPress(row(tab(contacts, 0), R.id.contactsRecyclerView, 0));
        tap(dialog(), R.id.dialog_receive_button);
        // An empty amount and a lone "." each keep the dialog open, with their own error on the
        // field.
        assertEquals(app.getString(R.string.must_fill_fields),
                ((TextView) dialog().findViewById(R.id.acc_transaction_amount_editText)).getError().toString());
        type(dialog(), R.id.acc_transaction_amount_editText, ".");
        tap(dialog(), R.id.dialog_receive_button);
        assertEquals(app.getString(R.string.check_the_entered_number),
                ((TextView) dialog().findViewById(R.id.acc_transaction_amount_editText)).getError().toString());
        type(dialog(), R.id.acc_transaction_amount_editText, "250");
        type(dialog(), R.id.acc_transaction_desc_editText, "deposit");
        tap(dialog(), R.id.dialog_receive_button);
        assertEquals(app.getString(R.string.saved_transaction), ShadowToast.getTextOfLatestToast());
        longPress(row(tab(contacts, 0), R.id.contactsRecyclerView, 0));
        // A second dialog on the same row: 60.5 paid for goods.
        type(dialog(), R.id.acc_transaction_amount_editText, "60.5");
        type(dialog(), R.id.acc_transaction_desc_editText, "goods");
        tap(dialog(), R.id.dialog_pay_button);

        // Received goes from 100 to 350 with the 250 deposit and paid from 40 to 100.5 with the
        // 60.5; a whole number comes back as Long, a fraction as Double.
        assertEquals(350L, node("Customers/11").get("tr"));
        assertEquals(100.5, node("Customers/11").get("tp"));
        // No MoneyAccount node is written: payments from a row change only the contact's totals.
        assertNull(stored("MoneyAccount"));
        List<QueryDocumentSnapshot> saved = documents("AccountTransactions");
        assertEquals(2, saved.size());
        // Both documents name contact 11 as a customer, with cs stored true, and only the deposit
        // is income.
        for (QueryDocumentSnapshot doc : saved) {
            AccountTransaction t = doc.toObject(AccountTransaction.class);
            assertEquals("11", t.getContactID());
            assertTrue(t.isCustomer());
            assertEquals(true, doc.get("cs"));
            assertEquals(t.getDescription().equals("deposit"), t.isIncome());
        }

        row(tab(contacts, 0), R.id.contactsRecyclerView, 0).performClick();
        Activity details = startNext(contacts);
        View screen = details.getWindow().getDecorView();
        // The details list goods above deposit.
        assertEquals(List.of("goods", "deposit"), rowTexts(screen, R.id.contactTransactionsRecyclerView, R.id.item_acc_tr_desc));
        // the file:// check a phone's system turns on at app start, for the manifest's target
        StrictMode.initVmDefaults(app.getApplicationInfo());
        // Row 1 is the deposit; option 0 of its menu shares it as an image without a confirmation.
        longPress(row(screen, R.id.contactTransactionsRecyclerView, 1));
        pick(0, false);
        Intent chooser = nextIntent(details);
        // prepareToLeaveProcess runs the Uri exposure check that applies when the intent leaves
        // the app; the finally puts the lax policy back so the strict one does not stay on for
        // later tests in this JVM.
        try {
            chooser.prepareToLeaveProcess(app);
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        // The chooser wraps the share intent, which carries a PNG whose file must not be empty.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);

        longPress(row(screen, R.id.contactTransactionsRecyclerView, 1));
        // Option 1 deletes after a confirmation: the deposit's 250 leaves received, taking it from
        // 350 back to 100, paid stays 100.5, and the details total follows.
        pick(1, true);
        assertEquals(100L, node("Customers/11").get("tr"));
        assertEquals(100.5, node("Customers/11").get("tp"));
        assertEquals(1, documents("AccountTransactions").size());
        assertEquals(List.of("goods"), rowTexts(screen, R.id.contactTransactionsRecyclerView, R.id.item_acc_tr_desc));
        assertEquals("100.0", text(details, R.id.contactTotalReceived));
    }
}
