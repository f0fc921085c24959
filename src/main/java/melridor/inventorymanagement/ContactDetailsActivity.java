/*
 * Shows one customer or supplier. It reads the contact from the launching intent, keeps the
 * contact's details and totals live from the realtime database, and lists the contact's latest
 * transactions from Firestore. onCreate must run loadContactFromIntent before the loads, because
 * it sets contactType, which is part of the database path. It must also run loadTransactions
 * before loadTotals, because the totals listener calls into the adapter that loadTransactions
 * creates. The transaction list and moneyAccount are the same objects the adapter holds, so
 * changes to them reach the rows on screen. The options menu opens the editor with the current
 * contact and totals, or deletes the contact after a confirmation dialog.
 */
package melridor.inventorymanagement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.AccountTransaction;
import melridor.inventorymanagement.Pojo.Contact;
import melridor.inventorymanagement.Pojo.MoneyAccount;
import melridor.inventorymanagement.Utils.ContactActions;
import melridor.inventorymanagement.Utils.GlobalVariables;
import melridor.inventorymanagement.adapter.AccountTransactionAdapter;

/**
 * This activity displays the contact name, phone number, total receivable and total due.
 * Also contains a list with the contact's latest transactions.
 * He/she can be removed too.
 */
public class ContactDetailsActivity extends AppCompatActivity {

    private TextView toolbarTitleView;
    private TextView totalPayedView;
    private TextView totalReceivedView;
    private TextView balanceView;
    private TextView nameView;
    private TextView phoneView;
    private TextView phone2View;
    private TextView mailView;
    private TextView addressView;
    private ImageView photoView;
    private RecyclerView transactionsRecycler;
    private ProgressBar progressBar;
    private LinearLayout emptyTransactionsView;
    private Contact contact;
    private ArrayList<AccountTransaction> transactions;
    private AccountTransactionAdapter transactionAdapter;
    private MoneyAccount moneyAccount;
    private String contactType;
    private String userId;
    private FirebaseFirestore firestore;
    /**
     * Static, so it holds the reference set by whichever instance last ran onCreate; deleteContact
     * and onDestroy build their paths from it.
     */
    private static DatabaseReference database;
    /**
     * Listener returned by loadTotals. It stays null when the contact has no ID, and onDestroy
     * removes it only when it is set.
     */
    private ValueEventListener contactListener;

    /**
     * Binds the views with objects from view for later modification.
     */
    private void bindViews() {
        photoView = findViewById(R.id.contactDetailPhoto);
        nameView = findViewById(R.id.contactDetailName);
        toolbarTitleView = findViewById(R.id.contactDetailsToolbarTitle);
        totalPayedView = findViewById(R.id.contactTotalPayed);
        totalReceivedView = findViewById(R.id.contactTotalReceived);
        balanceView = findViewById(R.id.contactBalance);
        phoneView = findViewById(R.id.contactDetailPhone);
        phone2View = findViewById(R.id.contactDetailPhone2);
        mailView = findViewById(R.id.contactDetailMail);
        addressView = findViewById(R.id.contactDetailAddress);
        transactionsRecycler = findViewById(R.id.contactTransactionsRecyclerView);
        progressBar = findViewById(R.id.contactDetailsFragmentProgressBar);
        emptyTransactionsView = findViewById(R.id.contactDetailsEmptyTransactions);
    }

    /**
     * Deletes the contact and its stored file, then closes the screen.
     */
    private void deleteContact(){
        Log.d("contactDetails", "type: " + contactType + "\nuserID: " + userId + "\n");
        // Setting the node to null removes the contact under the user's Customers or Suppliers
        // node. The stored file under the user's ID and contact ID is deleted, and the screen
        // closed, only after the database write succeeds. The live listener then sees a missing
        // node, getValue yields null, and its null check leaves the views as they were.
        database.child(userId).child(contactType).child(contact.getContactID())
                .setValue(null)
                .addOnSuccessListener(aVoid -> {
                   FirebaseStorage.getInstance().getReference().child(userId).child(contact.getContactID()).delete();
                   finish();
                });
    }

    /**
     * Receives the contact from intent and binds data to views.
     */
    private void loadContactFromIntent(){
        // contactType follows isCustomer: true maps to Customers, anything else to Suppliers, and
        // both are path segments in the realtime database. With no contact extra, contactType
        // stays null and nothing is shown.
        contact = getIntent().getParcelableExtra("contact");
        if(contact != null){
            if(contact.isCustomer())
                contactType = "Customers";
            else contactType = "Suppliers";
        }

        if(contact != null){
            showContact(contact);
        }
    }

    /**
     * Shows a delete dialog.
     */
    private void showDeleteDialog(){
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        TextView text = dialog.findViewById(R.id.exitDialogText);
        TextView cancelButton = dialog.findViewById(R.id.exitDialogNoButton);
        TextView okButton = dialog.findViewById(R.id.exitDialogYesButton);
        cancelButton.setText(getResources().getString(R.string.no));
        okButton.setText(getResources().getString(R.string.yes));
        text.setText(getResources().getString(R.string.delete_contact_warninng));
        // The dialog closes at once while the delete runs asynchronously; the screen finishes
        // later from the delete's success callback.
        okButton.setOnClickListener(v -> {
            deleteContact();
            dialog.dismiss();
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Returns the root of the default realtime database; onCreate stores it in the static field,
     * and loadTotals asks for its own reference.
     */
    public DatabaseReference getDatabase(){
        return com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        Toolbar toolbar = findViewById(R.id.contactDetailsToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        moneyAccount = new MoneyAccount();
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        bindViews();
        // Must come before the loads below, because it sets contact and contactType, which both
        // queries and the listener path depend on.
        loadContactFromIntent();

        toolbarTitleView.setText(contact.getPersonName());
        transactions = new ArrayList<>();
        // The signed-in user's ID prefixes every database and Firestore path on this screen, so it
        // is read before any load starts.
        userId = FirebaseAuth.getInstance().getUid();
        database = getDatabase();
        firestore = FirebaseFirestore.getInstance();

        // loadTransactions creates transactionAdapter, which the totals listener updates, so this
        // call has to stay first.
        loadTransactions(contact.getContactID());
        loadTotals(contact.getContactID());

        GlobalVariables.addUsageScore(this, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The contact's listener goes with its screen.
        if (contactListener != null)
            database.child(userId).child(contactType).child(contact.getContactID()).removeEventListener(contactListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int options = item.getItemId();

        if(options == R.id.edit_contact) {
            // The totals are parsed back from the views, where the contact listener writes them
            // with String.valueOf. They go to the editor as tp and tr, alongside the contact the
            // listener keeps current.
            double payed = Double.parseDouble(totalPayedView.getText().toString());
            double received = Double.parseDouble(totalReceivedView.getText().toString());

            Intent editContactIntent = new Intent(this, NewContactActivity.class);
            editContactIntent.putExtra("contact", contact);
            editContactIntent.putExtra("tp", payed);
            editContactIntent.putExtra("tr", received);
            editContactIntent.setAction(ContactActions.actionEditContact);
            startActivity(editContactIntent);
        }
        if(options == R.id.delete_contact){
            showDeleteDialog();
        }

        // Both branches fall through to the base class, so the return value always comes from it.
        return super.onOptionsItemSelected(item);
    }

    private void loadTransactions(String contactId){
        // The adapter holds the same transactions list and moneyAccount objects, so clearing and
        // refilling them in the callback is what changes the rows.
        transactionAdapter = new AccountTransactionAdapter(this, transactions, true, moneyAccount);
        progressBar.setVisibility(View.VISIBLE);
        // Reads UserData/{userId}/AccountTransactions for documents whose cID equals this contact,
        // newest timestamp first, at most 20 of them.
        firestore.collection("UserData")
                 .document(userId)
                 .collection("AccountTransactions")
                 .whereEqualTo("cID", contactId)
                 .orderBy("timestamp", Query.Direction.DESCENDING)
                 .limit(20)
                 .get()
                 .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                     @Override
                     public void onComplete(@androidx.annotation.NonNull Task<QuerySnapshot> task) {
                         if (task.isSuccessful()) {
                             // Only a successful query replaces the list; on failure the previous
                             // contents stay and the error is logged.
                             transactions.clear();
                             for (QueryDocumentSnapshot document : task.getResult()) {
                                 transactions.add(document.toObject(AccountTransaction.class));
                                 Log.d("ContactDetailsFragment", "Reading document: " + document.toObject(AccountTransaction.class).getId());
                             }
                         } else {
                             Log.d("ContactDetailsFragment", "Error getting documents: ", task.getException());
                         }
                         transactionAdapter.notifyDataSetChanged();
                         // With 0 results the empty view is shown, and the progress bar is hidden
                         // whether the query succeeded or failed.
                         if(transactions.size() < 1) emptyTransactionsView.setVisibility(View.VISIBLE);
                         progressBar.setVisibility(View.INVISIBLE);
                     }
                 });
        // The recycler is set up right after the query is started; the completion callback arrives
        // later, so the adapter is already attached when it is notified.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        transactionsRecycler.setLayoutManager(layoutManager);
        transactionsRecycler.setHasFixedSize(true);
        transactionsRecycler.setAdapter(transactionAdapter);
        transactionsRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
    }

    /**
     * Shows contact's details on screen.
     * Shows a snackbar if contact is null.
     *
     * @param contact contact to show.
     */
    private void showContact(Contact contact){
        // A null contact produces only a red snackbar; the views keep their layout text.
        if(contact == null) {
            Snackbar snackbar = Snackbar.make(transactionsRecycler, R.string.error_reading_contact_details, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSoftRed));
            snackbar.show();
        }else {
            nameView.setText(contact.getPersonName());
            phoneView.setText(contact.getPhoneNumber());
            phone2View.setText(contact.getSecondPhoneNumber());
            mailView.setText(contact.getMail());
            addressView.setText(contact.getAddress());
            // The photo URL comes from the field rather than the parameter. Both callers set the
            // field to the same object first, so the two agree.
            if(this.contact.getPersonPhotoUrl() != null) {
                Glide.with(getApplicationContext()).load(this.contact.getPersonPhotoUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.noimage).error(R.drawable.noimage))
                        .into(photoView);
            }
        }
    }

    private void loadTotals(String cid){
        DatabaseReference db = getDatabase();
        // With a null ID no listener is attached, and contactListener stays null.
        if(cid != null)
            contactListener = db.child(userId)
                    .child(contactType)
                    .child(cid)
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@androidx.annotation.NonNull com.google.firebase.database.DataSnapshot dataSnapshot) {
                            // The listener fires once with the current value and again on each
                            // change under the contact node, including the null that follows a
                            // delete.
                            Contact c = dataSnapshot.getValue(Contact.class);
                            if(c != null) {
                                // The contact as stored now is shown and handed to the editor.
                                contact = c;
                                showContact(c);
                                toolbarTitleView.setText(c.getPersonName());
                                totalReceivedView.setText(String.valueOf(c.getTotalReceived()));
                                totalPayedView.setText(String.valueOf(c.getTotalPayed()));
                                balanceView.setText(String.valueOf(c.getBalance()));
                                // moneyAccount is the object the adapter was built with. It is
                                // updated and handed to the adapter again, so the rows can use the
                                // latest totals.
                                moneyAccount.setTotalPayed(c.getTotalPayed());
                                moneyAccount.setTotalReceived(c.getTotalReceived());
                                transactionAdapter.setMoneyAccount(moneyAccount);
                                // Only a negative balance is red: -5.0 shows red, while 0.0 and
                                // 12.5 show green.
                                if(c.getBalance() < 0)
                                    balanceView.setTextColor(getApplicationContext().getResources().getColor(R.color.colorSoftRed));
                                else balanceView.setTextColor(getApplicationContext().getResources().getColor(R.color.colorDarkGreen));
                            }
                        }

                        // A cancelled listener leaves the last shown values in place.
                        @Override
                        public void onCancelled(@androidx.annotation.NonNull com.google.firebase.database.DatabaseError databaseError) {

                        }
                    });
    }
}
