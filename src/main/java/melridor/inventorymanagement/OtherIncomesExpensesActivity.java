/*
 * Shows a signed-in user's income and expense entries and keeps their totals on screen, using two
 * Firebase stores. The totals live in the Realtime Database node userId/MoneyAccount/1. A value
 * listener watches that node, fills the paid, received and balance views, and passes the account
 * to the adapter. The entries live in the Firestore collection
 * UserData/userId/MoneyAccountTransactions, where a snapshot listener on the newest 40 fills the
 * shared transactions list. Adding an entry writes a Firestore document and, separately,
 * overwrites the account node with the increased total. Both listeners are attached in onCreate
 * and detached in onDestroy.
 */
package melridor.inventorymanagement;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.AccountTransaction;
import melridor.inventorymanagement.Pojo.MoneyAccount;
import melridor.inventorymanagement.Utils.GlobalVariables;
import melridor.inventorymanagement.adapter.AccountTransactionAdapter;

public class OtherIncomesExpensesActivity extends AppCompatActivity {

    private AccountTransactionAdapter transactionAdapter;
    /**
     * Backing list for the adapter, kept newest first; the snapshot listener inserts by index and
     * clearAllTransactions removes entries as each delete completes.
     */
    private ArrayList<AccountTransaction> transactions;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Path key in both stores; set in onCreate, set again on every save, and needed again in
     * onDestroy to detach the account listener.
     */
    private String userId;
    private TextView totalPayedView, totalReceivedView, emptyText, balanceView;
    ImageView emptyImage;

    /**
     * Latest account from the Realtime Database listener; null until the first callback, or when
     * the node does not exist.
     */
    private MoneyAccount moneyAccount;

    /**
     * Kept so onDestroy can stop the Firestore query.
     */
    private ListenerRegistration listenerRegistration;
    private ValueEventListener accountListener;

     // Resets the account totals, then deletes every loaded transaction
     private void clearAllTransactions(){
         // This local replaces the whole node with zero totals rather than editing the field
         // shared with the adapter.
         MoneyAccount moneyAccount = new MoneyAccount();
         moneyAccount.setTotalReceived(0);
         moneyAccount.setTotalPayed(0);
         // Deletions start only after the zeroed account is written; if that write fails, no entry
         // is deleted.
         getDatabase().child(userId).child("MoneyAccount").child("1").setValue(moneyAccount).addOnSuccessListener(unused -> {
             FirebaseFirestore db = FirebaseFirestore.getInstance();
             for (AccountTransaction t:transactions) {
                 db.collection("UserData").document(userId).collection("MoneyAccountTransactions")
                         .document(t.getId()).delete().addOnCompleteListener(task -> {
                     // The position is read before removal because notifyItemRemoved needs the old
                     // index; this runs on completion whether or not the delete succeeded.
                     int index = transactions.indexOf(t);
                     transactions.remove(t);
                     transactionAdapter.notifyItemRemoved(index);
                 });
             }
         });
    }

     /**
      * Returns null when nobody is signed in.
      */
     private String currentUserId(){
         FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
         if(firebaseUser!=null){
             return firebaseUser.getUid();
         }
         return null;
    }

    /**
     * Reuses the exit dialog layout with cancel and delete labels; only the yes button triggers
     * the reset, and the dialog closes right after the reset is started.
     */
    private void showDeleteDialog(){
         final Dialog alertDialog = new Dialog(this);
         alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         alertDialog.setContentView(R.layout.dialog_exit);

         TextView deleteDialogText = alertDialog.findViewById(R.id.exitDialogText);
         TextView noButton = alertDialog.findViewById(R.id.exitDialogNoButton);
         TextView yesButton = alertDialog.findViewById(R.id.exitDialogYesButton);
         noButton.setText(getString(R.string.cancel));
         yesButton.setText(getString(R.string.delete));
         yesButton.setTextColor(getResources().getColor(R.color.colorSoftRed));
         deleteDialogText.setText(getString(R.string.delete_other_ie_transactions));

         noButton.setOnClickListener(view -> alertDialog.dismiss());
         yesButton.setOnClickListener(view -> {
             clearAllTransactions();
             alertDialog.dismiss();
         });

         alertDialog.show();
    }

    /**
     * Returns the database root; every account path is built from it with userId/MoneyAccount/1.
     */
    public DatabaseReference getDatabase() {
        return FirebaseDatabase.getInstance().getReference();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_expense_entry);

        // Firestore settings can only be applied before the instance is otherwise used, so this
        // runs before the query below.
        setupFirestore();

        Toolbar toolbar = findViewById(R.id.iePageToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        FloatingActionButton buttonNavAdd = findViewById(R.id.income_expense_entry);
        recyclerView = findViewById(R.id.income_expense_recyclerview);
        totalPayedView = findViewById(R.id.totalPayed);
        totalReceivedView = findViewById(R.id.totalReceived);
        emptyImage = findViewById(R.id.emptyIncomesExpensesPageImage);
        emptyText = findViewById(R.id.emptyIncomesExpensesPage);
        progressBar = findViewById(R.id.money_account_fragment_progressBar);
        balanceView = findViewById(R.id.balance);
        transactions = new ArrayList<>();

        final FirebaseFirestore firestoreInstance = FirebaseFirestore.getInstance();

        userId = FirebaseAuth.getInstance().getUid();

        // Fires once with the current value and again after every change, including the writes
        // made by updateAccountBalance and clearAllTransactions.
        accountListener = getDatabase().child(userId).child("MoneyAccount").child("1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                moneyAccount = dataSnapshot.getValue(MoneyAccount.class);
                if (moneyAccount != null) {
                    totalPayedView.setText(String.valueOf(moneyAccount.getTotalPayed()));
                    totalReceivedView.setText(String.valueOf(moneyAccount.getTotalReceived()));
                    balanceView.setText(String.valueOf(moneyAccount.getBalance()));
                }else {
                    totalPayedView.setText("0");
                    totalReceivedView.setText("0");
                    balanceView.setText("0");
                }

                // Passes null on through when the node is absent.
                transactionAdapter.setMoneyAccount(moneyAccount);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Reads the field at click time, so the dialog gets whatever account has loaded by then,
        // possibly null.
        buttonNavAdd.setOnClickListener(v -> showAddTransactionDialog(moneyAccount));

        // The account is normally still null here; the listener supplies it later through
        // setMoneyAccount.
        transactionAdapter = new AccountTransactionAdapter(this, transactions, false, moneyAccount);

        // Newest first by timestamp, capped at 40 documents; with persistence on, the first
        // snapshot may come from the local cache.
        listenerRegistration = firestoreInstance.collection("UserData").document(userId).collection("MoneyAccountTransactions").orderBy("timestamp", Query.Direction.DESCENDING).limit(40L).addSnapshotListener(
                (snapshots, e) -> {

                    if (e != null) {
                        Log.w("FirestoreDemo", "Listen failed.", e);
                        return;
                    }
                    // Only ADDED changes reach the list, at their place in the newest-first order.
                    // Modified documents are logged but not refreshed, and removed documents are
                    // not taken out here.
                    for (DocumentChange dc : snapshots.getDocumentChanges()) {
                        switch (dc.getType()) {
                            case ADDED:
                                Log.d("IncomeExpense", "New object: " + dc.getDocument().getId()
                                        + " Cache " + snapshots.getMetadata().isFromCache());
                                AccountTransaction transaction = dc.getDocument().toObject(AccountTransaction.class);
                                // getNewIndex places each entry at its query position; an entry
                                // with the latest timestamp arrives at index 0 and pushes the rest
                                // down one.
                                transactions.add(dc.getNewIndex(), transaction);
                                break;
                            case MODIFIED:
                                Log.d("IncomeExpense", "Modified object: " + dc.getDocument().getId());
                                break;
                        }
                    }
                    // The empty placeholder is re-evaluated after every snapshot, so it reappears
                    // once the list drains to zero.
                    if (transactions.size() < 1) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                    }

                    Log.d("Firestore Reading", "Successfully fetched");
                    // A full refresh follows each snapshot, since inserts above are not reported
                    // one by one.
                    transactionAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.INVISIBLE);

                });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size lets RecyclerView skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(transactionAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Each opening of the page adds 1 to the usage score; each saved entry adds 2 in
        // updateAccountBalance.
        GlobalVariables.addUsageScore(this, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cus_sup, menu);

        MenuItem menuItem = menu.findItem(R.id.action_settings);
        menuItem.setTitle(getString(R.string.reset_account_page));
        menuItem.setVisible(true);
        // Returning false leaves the click to normal menu handling after the dialog is shown.
        menuItem.setOnMenuItemClickListener(item -> {
            showDeleteDialog();
            return false;
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are detached so their callbacks stop touching views of a destroyed
        // activity.
        listenerRegistration.remove();
        getDatabase().child(userId).child("MoneyAccount").child("1").removeEventListener(accountListener);
    }

    public void setupFirestore() {
        final FirebaseFirestore firestoreInstance = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings.Builder builder = new FirebaseFirestoreSettings.Builder();
        // Persistence keeps a local cache, so writes are queued and reads served while offline.
        builder.setPersistenceEnabled(true);
        firestoreInstance.setFirestoreSettings(builder.build());
    }

    /**
     * The account passed in is the one captured when the add button was clicked.
     */
    private void showAddTransactionDialog(MoneyAccount moneyAccount) {

        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_account_transaction);

        TextView descText = alertDialog.findViewById(R.id.amountTextViewDesc);
        descText.setText(R.string.amount);

        Button receiveButton = alertDialog.findViewById(R.id.dialog_receive_button);
        Button payButton = alertDialog.findViewById(R.id.dialog_pay_button);

        EditText descriptionEditText = alertDialog.findViewById(R.id.acc_transaction_desc_editText);
        EditText amountEditText = alertDialog.findViewById(R.id.acc_transaction_amount_editText);
        ProgressBar progressBar = alertDialog.findViewById(R.id.acc_transaction_progress);
        ConstraintLayout constraintLayout = alertDialog.findViewById(R.id.acc_transaction_dialog_layout);

        receiveButton.setOnClickListener(view -> saveReceivedTransaction(amountEditText, constraintLayout,
                descriptionEditText, progressBar, moneyAccount, alertDialog, view));

        payButton.setOnClickListener(v -> {
            // Paying needs both an amount and a description, while receiving checks only the
            // amount.
            if (!amountEditText.getText().toString().equals("") && !descriptionEditText.getText().toString().equals("")){
                double amount;
                try {
                    // For example "12.5" becomes 12.5; "abc" shows a toast and leaves the dialog
                    // open for correction.
                    amount = Double.parseDouble(amountEditText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, getString(R.string.check_the_entered_number), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The form is hidden and the progress bar is shown in its place before the dialog
                // closes.
                constraintLayout.setVisibility(View.INVISIBLE);
                saveTransaction(amount, descriptionEditText.getText().toString(), false, progressBar);

                // The Firestore write and the totals update are started independently; neither
                // waits for the other to finish.
                updateAccountBalance(moneyAccount, amount, true);
                alertDialog.dismiss();
            } else Toast.makeText(this, getString(R.string.must_fill_fields), Toast.LENGTH_SHORT).show();
        });
        alertDialog.show();
    }

    public void saveReceivedTransaction(EditText amountEditText, ConstraintLayout constraintLayout, EditText descriptionEditText, ProgressBar progressBar, MoneyAccount moneyAccount, Dialog alertDialog, View v){
        if (!amountEditText.getText().toString().equals("")){
            double amount;
            try {
                amount = Double.parseDouble(amountEditText.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, getString(R.string.check_the_entered_number), Toast.LENGTH_SHORT).show();
                return;
            }
            constraintLayout.setVisibility(View.INVISIBLE);
            saveTransaction(amount, descriptionEditText.getText().toString(), true, progressBar);

            // false routes the amount to totalReceived.
            updateAccountBalance(moneyAccount, amount, false);
            alertDialog.dismiss();
        } else Toast.makeText(this, getString(R.string.must_fill_fields), Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds the amount to one total on the given object and writes the whole account back; with
     * totalPayed 100 and a payment of 25 the node is stored with totalPayed 125.
     */
    private void updateAccountBalance(MoneyAccount moneyAccount, double amount, boolean isPayed){
        // A dialog opened before the account arrived takes the account loaded since, if any.
        if (moneyAccount == null) moneyAccount = this.moneyAccount != null ? this.moneyAccount : new MoneyAccount();
        DatabaseReference database = getDatabase();
        if (isPayed)
            moneyAccount.setTotalPayed(moneyAccount.getTotalPayed()+amount);
        else
            moneyAccount.setTotalReceived(moneyAccount.getTotalReceived()+amount);
        // The snackbar and usage score follow completion of the write, whether or not it
        // succeeded.
        database.child(userId).child("MoneyAccount").child("1").setValue(moneyAccount).addOnCompleteListener(task ->{
            Snackbar snackbar = Snackbar.make(recyclerView, R.string.saved_transaction, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
            snackbar.show();
            GlobalVariables.addUsageScore(this, 2);
        });
    }

    private void saveTransaction(double amount, String description, boolean isIncome, ProgressBar progressBar){

        // Refreshes userId from the signed-in user before the path is built.
        userId = currentUserId();
        progressBar.setVisibility(View.VISIBLE);
        AccountTransaction transaction = new AccountTransaction();

        // Id taken from the lower digits of the current time
        String lastId = String.valueOf(System.currentTimeMillis()).substring(6);
        transaction.setId(lastId);
        transaction.setAmount(amount);
        transaction.setDescription(description);
        if(isIncome)
            transaction.setIncome(true);
        else
            transaction.setIncome(false);
        final FirebaseFirestore dbFirestore = FirebaseFirestore.getInstance();
        // No completion listener is attached; the snapshot listener in onCreate is what puts the
        // new document into the list.
        dbFirestore.collection("UserData").document(userId).collection("MoneyAccountTransactions").document(transaction.getId()).set(transaction);
    }
}
