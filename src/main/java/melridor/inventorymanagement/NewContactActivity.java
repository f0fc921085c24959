/*
 * Creates or edits a customer or supplier contact for the signed-in Firebase user, storing it in
 * the Realtime Database under the user id and then "Customers" or "Suppliers", with an optional
 * photo in Firebase Storage. onCreate finds the views, reads the intent extras (the edit action
 * plus a parcelable contact fills the form), and wires the photo card and the contact-picker
 * button behind runtime permission checks. A photo flows from the picker dialog to onPickResult,
 * then to the crop activity, then back into onActivityResult, which sets the image and
 * photoChanged. A picked device contact returns to onActivityResult under 5151 and fills the name
 * and phone. The save menu item calls saveContact, which validates, builds a Contact, writes it
 * and uploads the photo if it changed.
 */
package melridor.inventorymanagement;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.enums.EPickType;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.ByteArrayOutputStream;

import melridor.inventorymanagement.Pojo.Contact;
import melridor.inventorymanagement.Utils.ContactActions;
import melridor.inventorymanagement.Utils.GlobalVariables;

public class NewContactActivity extends AppCompatActivity implements IPickResult {
    private TextView toolbarTitle;
    private ImageView contactPhotoView;
    private RadioButton customerRadio, supplierRadio;
    /**
     * contactUri is set from the contact picker's result before getContactDisplayName and
     * getContactPhoneNumber query it.
     */
    private Uri contactUri, uploadedPhotoUri;
    /**
     * contactId is overwritten by getContactPhoneNumber with the picked device contact's _ID;
     * userId is refreshed in onCreate and again on each save.
     */
    private String contactId, userId;
    /**
     * Money totals arrive as intent extras "tp" and "tr" (default 0) and are copied into the saved
     * contact in edit mode, so editing details does not reset them.
     */
    private double totalReceived, totalPayed;
    private Contact existingContact;
    private EditText mailEdit, nameEdit, phoneEdit, secondPhoneEdit, addressEdit;
    /**
     * Set only by readIntentExtras; it decides whether saving reuses the existing ID, totals and
     * photo URL, and whether the form is cleared afterwards.
     */
    private boolean isEditMode = false;
    /**
     * photoChanged is set by a successful crop result and cleared by clearFields; saveContact
     * uploads a photo only when it is true.
     */
    private boolean textChanged, photoChanged = false;
    /**
     * Distinct request codes let onRequestPermissionsResult recognise answers to this activity's
     * own three permission requests.
     */
    private int storagePermissionRequest = 1111, cameraPermissionRequest = 1212, contactsPermissionRequest = 1313;

    //Reading contact phone is done here
    private String getContactPhoneNumber() {
        ContentResolver cr = getContentResolver();
        // Two lookups are needed: the picked URI gives the contact's _ID, and phone numbers live
        // in a separate table keyed by CONTACT_ID.
        Cursor contactIDCursor = cr.query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

        String num = null;
        if (contactIDCursor != null && contactIDCursor.moveToFirst()) {
            contactId = contactIDCursor.getString(contactIDCursor.getColumnIndex(ContactsContract.Contacts._ID));
            contactIDCursor.close();
        } else if (contactIDCursor != null) contactIDCursor.close();

        // Only rows of type TYPE_MOBILE match, and the first one wins; a contact without a mobile
        // number yields null, which later empties the phone field.
        Cursor contactCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[]{contactId}, null);
        if (contactCursor != null && contactCursor.moveToFirst()) {
            num = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contactCursor.close();
        } else if (contactCursor != null) contactCursor.close();

        return num;
    }

    /**
     * Runs from the save menu item; name and phone are the compulsory fields, and an empty one
     * only shows a toast without writing anything.
     */
    private void saveContact() {
        if ((nameEdit.getText().toString().equals("") || nameEdit.getText() == null) || (phoneEdit.getText().toString().equals("") || phoneEdit.getText() == null)) {
            Toast.makeText(getApplicationContext(), getString(R.string.fill_contact_compulsory_fields), Toast.LENGTH_SHORT).show();
        } else {
            final Contact contact = new Contact();
            if (isEditMode) {
                // In edit mode the existing ID keeps the same database node and storage path, and
                // the previous photo URL survives a save that picks no new photo.
                contact.setContactID(existingContact.getContactID());
                contact.setTotalReceived(totalReceived);
                contact.setTotalPayed(totalPayed);
                contact.setPersonPhotoUrl(existingContact.getPersonPhotoUrl());
            } else
                contact.setContactID(String.valueOf(System.currentTimeMillis()).substring(6));

            if (customerRadio.isChecked())
                contact.setCustomer(true);
            else
                contact.setCustomer(false);
            contact.setPersonName(nameEdit.getText().toString());
            contact.setMail(mailEdit.getText().toString());
            contact.setPhoneNumber(phoneEdit.getText().toString());
            contact.setSecondPhoneNumber(secondPhoneEdit.getText().toString());
            contact.setAddress(addressEdit.getText().toString());

            // The node for the contact's current type; it differs from the old node only when the
            // radio selection changed during editing.
            final DatabaseReference contactsRef = getContactsRef(contact.isCustomer());
            // A contact whose type changed leaves its old node.
            if (isEditMode && existingContact.isCustomer() != contact.isCustomer())
                getContactsRef(existingContact.isCustomer()).child(contact.getContactID()).removeValue();
            // Refreshed here so both the database path and the storage path use the user signed in
            // at save time.
            userId = getCurrentUserId();

            // The photo object is stored at userId/contactID, so re-saving a contact with a new
            // photo writes to the same storage object.
            final StorageReference mStorageRef =
                    FirebaseStorage.getInstance().getReference()
                            .child(userId)
                            .child(contact.getContactID());

            if (photoChanged) {
                // The full contact is written first; the photo URL is added to the same node only
                // after the upload finishes.
                contactsRef.child(contact.getContactID()).setValue(contact).addOnFailureListener(e -> Snackbar.make(mailEdit, getString(R.string.create_contact_failed), Snackbar.LENGTH_SHORT).show());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                Bitmap bitmap = getImageBitmap(contactPhotoView);
                // Quality 20 trades image detail for a small upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                // continueWithTask chains the download-URL request onto the upload, so the
                // listener below sees a failure from either step.
                mStorageRef.putBytes(baos.toByteArray()).continueWithTask(uploadTask -> mStorageRef.getDownloadUrl())

                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                uploadedPhotoUri = task.getResult();
                                // The URL is stored as a string under the contact's "pp" child;
                                // Realtime Database applies one client's writes in order, so the
                                // earlier full-node setValue does not replace it.
                                contactsRef.child(contact.getContactID()).child("pp").setValue(uploadedPhotoUri.toString());
                                Log.d("Created New Contact", "New contact photo has been successfully uploaded");
                            } else {
                                Snackbar snackbar = Snackbar
                                        .make(addressEdit, R.string.photo_upload_failed, Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSoftRed));

                                snackbar.show();
                            }
                        });
                // The success snackbar appears as soon as the writes are issued, without waiting
                // for them; a failure shows a red snackbar later.
                Snackbar snackbar = Snackbar
                        .make(addressEdit, R.string.created_new_contact, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                snackbar.show();
                // A new contact clears the form for the next entry, while an edited contact stays
                // on screen.
                if (!isEditMode)
                    clearFields();
            } else {
                // Without a new photo, a single setValue writes the whole contact, including any
                // photo URL copied over in edit mode.
                contactsRef.child(contact.getContactID()).setValue(contact).addOnFailureListener(e -> {
                    Snackbar snackbar = Snackbar
                            .make(addressEdit, R.string.create_contact_failed, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSoftRed));
                    snackbar.show();
                });
                Snackbar snackbar = Snackbar
                        .make(addressEdit, R.string.created_new_contact, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));

                snackbar.show();
                if (!isEditMode)
                    clearFields();
            }
        }
    }

    /**
     * Offers gallery and camera in the library's own dialog rather than the system chooser;
     * because show(this) receives this IPickResult, the choice comes back through onPickResult.
     */
    private void showImagePicker() {
        PickSetup imagePickerOptions = new PickSetup();
        imagePickerOptions.setTitle(getString(R.string.selectfrom));
        imagePickerOptions.setCancelText(getString(R.string.com_facebook_loginview_cancel_action));
        imagePickerOptions.setFlip(true);
        imagePickerOptions.setSystemDialog(false);
        imagePickerOptions.setPickTypes(EPickType.GALLERY, EPickType.CAMERA);
        imagePickerOptions.setButtonOrientation(LinearLayoutCompat.HORIZONTAL);

        PickImageDialog.build(imagePickerOptions)
                .show(this);
    }

    private boolean hasCameraPermission() {
        // Before API 23 (M) permissions are granted at install time, so only newer versions need a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(Manifest.permission.CAMERA);

            if (permission != PackageManager.PERMISSION_GRANTED)
                return false;
            else
                return true;
        } else
            return true;
    }

    private boolean hasContactsPermission() {
        // Same pattern as the camera check, applied to READ_CONTACTS for the contact-picker
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(Manifest.permission.READ_CONTACTS);

            if (permission != PackageManager.PERMISSION_GRANTED)
                return false;
            else
                return true;
        } else
            return true;
    }

    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {

                Log.v("TAG", "Permission is revoked");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }

    //Finds the form's text fields and stores them in variables
    private void findViews() {
        mailEdit = findViewById(R.id.contactMailEdit);
        nameEdit = findViewById(R.id.contactName);
        phoneEdit = findViewById(R.id.contactPhoneNumber);
        secondPhoneEdit = findViewById(R.id.contactPhoneNumber2);
        addressEdit = findViewById(R.id.contactAddress);
    }

    /**
     * Expects a parcelable "contact" extra for editing; only the edit action turns on edit mode,
     * and any other action shows the new-contact title.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        existingContact = intent.getParcelableExtra("contact");
        totalPayed = intent.getDoubleExtra("tp", 0);
        totalReceived = intent.getDoubleExtra("tr", 0);

        if (intent.getAction().equals(ContactActions.actionEditContact)) {
            isEditMode = true;
            // The toolbar shows the contact's name only when it is non-empty; populateForm then
            // sets the title again from the same contact.
            if (existingContact != null && !existingContact.getPersonName().isEmpty()) {
                toolbarTitle.setText(existingContact.getPersonName());
            }
            if (existingContact != null) {
                populateForm(existingContact);
            }
        } else
            toolbarTitle.setText(getResources().getString(R.string.new_contact));


    }

    //Watches for changes on every text box to see whether the user changed texts
    private void watchTextChanges() {
        // One watcher is shared by all five fields; for every edit beforeTextChanged resets the
        // flag and the next two callbacks set it, so it ends up true after any change.
        final TextWatcher textWatcher;
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textChanged = false;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChanged = true;

            }

            @Override
            public void afterTextChanged(Editable s) {
                textChanged = true;

            }
        };

        addressEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        nameEdit.addTextChangedListener(textWatcher);
        mailEdit.addTextChangedListener(textWatcher);

        secondPhoneEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Called after a new contact is saved, returning the form to its initial state with the
     * default avatar and "customer" selected.
     */
    private void clearFields() {
        mailEdit.setText("");
        nameEdit.setText("");
        phoneEdit.setText("");
        secondPhoneEdit.setText("");
        addressEdit.setText("");
        contactPhotoView.setImageResource(R.drawable.user_avatar);
        // The next contact has no photo until one is picked for it.
        photoChanged = false;
        customerRadio.setChecked(true);
    }

    /**
     * Projection null returns all columns; DISPLAY_NAME is read from the first row, and null is
     * returned when the URI matches no row.
     */
    private String getContactDisplayName() {
        ContentResolver cr = getContentResolver();

        Cursor contactCursor = cr.query(contactUri, null, null, null, null);
        String name = null;
        if (contactCursor != null && contactCursor.moveToFirst()) {
            name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            contactCursor.close();
        } else if (contactCursor != null) contactCursor.close();

        return name;
    }

    /**
     * Returns null when no user is signed in; the id is used as the top-level database and storage
     * path segment.
     */
    public String getCurrentUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null ? user.getUid() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 200 and the crop request code share the crop handling, code 0 only reports a
        // cancellation, and 5151 is the contact picker started in onCreate.
        switch (requestCode) {
            case 0:
                Toast.makeText(getApplicationContext(), getString(R.string.msg_cancelled), Toast.LENGTH_SHORT).show();
                break;
            case 200:
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Parsed before resultCode is checked, so the error branch can also read the crop
                // error from it.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = null;
                    if (result != null) {
                        resultUri = result.getUri();
                    }
                    contactPhotoView.setImageURI(resultUri);
                    // Marks the photo for upload on the next save; the bitmap in contactPhotoView
                    // is what saveContact compresses.
                    photoChanged = true;
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE && result != null) {

                    Toast.makeText(this, result.getError().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 5151:
                // A cancelled pick (resultCode not OK) leaves the form untouched and shows
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        contactUri = data.getData();
                        String name = getContactDisplayName();
                        String phoneNumber = getContactPhoneNumber();
                        nameEdit.setText(name);
                        // The picked contact replaces any name and phone already typed.
                        phoneEdit.setText(phoneNumber);

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(addressEdit, R.string.error_reading_contact_details, Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSoftRed));
                        snackbar.show();
                    }
                }
                break;
        }
    }

    /**
     * Views and the toolbar title must be found before readIntentExtras, which writes the title
     * and fills the form in edit mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_contact);

        Toolbar toolbar = findViewById(R.id.newContactToolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        CardView cardViewPhotoHolder = findViewById(R.id.cardViewContactPhoto);
        contactPhotoView = findViewById(R.id.contactPhoto);
        customerRadio = findViewById(R.id.customerRadioButton);
        TextView getContactButton = findViewById(R.id.getContactButton);
        supplierRadio = findViewById(R.id.supplierRadioButton);

        toolbarTitle = findViewById(R.id.newContactToolbarTitle);
        userId = getCurrentUserId();

        findViews();
        readIntentExtras();
        // Registered after the form is filled, so filling an existing contact does not set
        // textChanged.
        watchTextChanges();

        // Camera permission is checked before storage; when either is missing only that one is
        // requested, and the user taps again after granting to open the picker.
        cardViewPhotoHolder.setOnClickListener(v -> {
            if (hasCameraPermission()) {
                if (hasStoragePermission()) {
                    showImagePicker();
                } else {
                    requestStoragePermission();
                }
            } else {
                requestCameraPermission();
            }
        });


        // Picks from the device's contacts and returns under request code 5151 to
        // onActivityResult.
        getContactButton.setOnClickListener(v -> {
            if (hasContactsPermission()) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 5151);
            } else {
                requestContactsPermission();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu options from the res/menu/editor_menu.xml file.
        // This adds menu items to the app bar.
        getMenuInflater().inflate(R.menu.editor_menu, menu);

        MenuItem saveItem = menu.findItem(R.id.save_new_prd);
        MenuItem deleteItem = menu.findItem(R.id.delete_button);


        // The usage score grows by 1 on every tap, even when saveContact rejects the form.
        saveItem.setOnMenuItemClickListener(item -> {
            saveContact();
            GlobalVariables.addUsageScore(this, 1);
            return true;
        });
        // The shared editor menu has a delete item, which this screen hides.
        deleteItem.setVisible(false);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // All three requests ask for one permission each, so only grantResults[0] is read; the
        // answer is just reported, and the action the user tapped is not retried.
        if (requestCode == cameraPermissionRequest || requestCode == storagePermissionRequest || requestCode == contactsPermissionRequest) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar snackbar = Snackbar
                        .make(addressEdit, R.string.permission_granted, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar
                        .make(addressEdit, R.string.permission_denied, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSoftRed));
                snackbar.show();
            }
        }
    }

    public void requestCameraPermission() {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                cameraPermissionRequest);
    }

    public void requestContactsPermission() {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CONTACTS},
                contactsPermissionRequest);
    }

    public void requestStoragePermission() {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                storagePermissionRequest);
    }

    /**
     * The radio buttons follow existingContact rather than the argument; both shown callers pass
     * existingContact, so they agree.
     */
    private void populateForm(Contact contact) {
        if (contact == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_reading_contact_details), Toast.LENGTH_SHORT).show();
        } else {
            nameEdit.setText(contact.getPersonName());
            phoneEdit.setText(contact.getPhoneNumber());
            secondPhoneEdit.setText(contact.getSecondPhoneNumber());
            mailEdit.setText(contact.getMail());
            addressEdit.setText(contact.getAddress());
            toolbarTitle.setText(contact.getPersonName());

            if (existingContact.isCustomer()) {
                customerRadio.setChecked(true);
                supplierRadio.setChecked(false);
            } else {
                supplierRadio.setChecked(true);
                customerRadio.setChecked(false);
            }

            // The photo loads asynchronously with noimage as placeholder and error image; with no
            // URL the layout's default image stays.
            if (contact.getPersonPhotoUrl() != null)
                Glide.with(getApplicationContext()).load(contact.getPersonPhotoUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.noimage).error(R.drawable.noimage))
                        .into(contactPhotoView);
        }


    }


    /**
     * Path is userId then "Customers" or "Suppliers"; saveContact calls it with both the new and
     * the old type when a contact switches type.
     */
    public DatabaseReference getContactsRef(boolean customer) {
        DatabaseReference databaseReference;
        databaseReference = FirebaseDatabase.getInstance().getReference();
        if (customer) {
            return databaseReference.child(userId).child("Customers");
        } else
            return databaseReference.child(userId).child("Suppliers");
    }

    private Bitmap getImageBitmap(ImageView imageView) {
        // The cast assumes the view currently holds a BitmapDrawable, as set by a crop result;
        // saveContact calls it only when photoChanged is true.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    @Override
    public void onPickResult(final PickResult result) {
        // When result.getError() is non-null, only its message is shown. Otherwise result.getUri() is passed
        // to the crop builder started from this activity. Its outcome arrives in onActivityResult
        // under the crop request code.
        if (result.getError() == null) {
            CropImage.ActivityBuilder cropImg = CropImage.activity(result.getUri());
            // A fixed 1:1 ratio always gives a square crop for the avatar.
            cropImg.setAspectRatio(1, 1);
            cropImg.setFixAspectRatio(true);
            cropImg.setCropShape(CropImageView.CropShape.RECTANGLE);
            cropImg.setCropMenuCropButtonTitle(getString(R.string.ok));
            cropImg.start(this);
        } else
            Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_LONG).show();
    }


}
