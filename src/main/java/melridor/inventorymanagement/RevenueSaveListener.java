/*
 * Reacts to a read of the money account. The order's revenue is added to the account's received
 * total in the Realtime Database, and only after that write succeeds is an income transaction
 * written to Firestore under the order's ID. When no account exists, a toast reports that the
 * revenue was not saved and nothing is written.
 */
package melridor.inventorymanagement;

import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import melridor.inventorymanagement.Pojo.AccountTransaction;
import melridor.inventorymanagement.Pojo.MoneyAccount;
import melridor.inventorymanagement.Pojo.OrderSummary;

// Adds the order's revenue to the money account and records it as an income transaction.
class RevenueSaveListener implements ValueEventListener {
    final SalesActivity activity;
    final OrderSummary orderSummary;

    RevenueSaveListener(SalesActivity activity, OrderSummary orderSummary) {
        this.activity = activity;
        this.orderSummary = orderSummary;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A missing node gives null here, which leads to the toast branch.
        MoneyAccount moneyAccount = dataSnapshot.getValue(MoneyAccount.class);
        if (moneyAccount != null) {
            // Read-modify-write on the whole object, e.g. 1200 received plus an order's 300 stores
            // 1500; totalPayed is written back unchanged.
            moneyAccount.setTotalReceived(moneyAccount.getTotalReceived() + orderSummary.getTotalReceived());
            activity.getUserDatabaseRef().child(activity.userId).child("MoneyAccount").child("1").setValue(moneyAccount).addOnSuccessListener(unused -> {
                // No timestamp is set, so Firestore's @ServerTimestamp fills it in; cID stays null
                // and customer false.
                AccountTransaction accountTransaction = new AccountTransaction();
                accountTransaction.setId(orderSummary.getOrderID());
                accountTransaction.setAmount(orderSummary.getTotalReceived());
                accountTransaction.setIncome(true);
                accountTransaction.setDescription(activity.getString(R.string.savedOrderSummaryDesc) + ": " + orderSummary.getSoldProductNames());
                // The order ID is the document ID, so one order maps to one transaction document.
                FirebaseFirestore.getInstance().collection("UserData").document(activity.userId).collection("MoneyAccountTransactions").document(accountTransaction.getId()).set(accountTransaction);
            });
        } else {
            Toast.makeText(activity, activity.getString(R.string.revenueNotBeSavedToAccount), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
