/*
 * Applies a change in an order's received amount to the money account. It is given to a one-time
 * read of <uid>/MoneyAccount/1 and adds the precomputed difference to the account's totalReceived.
 * It then sets field "a" of the order's MoneyAccountTransactions document in Firestore to the new
 * received amount and writes the account back. When the node is empty, neither the Firestore
 * document nor the account is written.
 */
package melridor.inventorymanagement.adapter;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import melridor.inventorymanagement.Pojo.MoneyAccount;
import melridor.inventorymanagement.Pojo.OrderSummary;

class MoneyAccountReceiptUpdater implements ValueEventListener {

    /**
     * New received amount minus the old one, so it can be negative: going from 50 received to 30
     * gives -20, which lowers the account.
     */
    final double difference;
    final OrderSummary summary;
    /**
     * The new received amount itself, stored as the transaction document's "a" value.
     */
    final double received;
    final FirebaseUser user;
    final FirebaseFirestore database;

    MoneyAccountReceiptUpdater(final OrderSummaryAdapter.OrderSummaryViewHolder holder, final double difference, final FirebaseFirestore database, final FirebaseUser user, final OrderSummary summary, final double received) {
        this.difference = difference;
        this.database = database;
        this.user = user;
        this.summary = summary;
        this.received = received;

    }


    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        MoneyAccount moneyAccount = dataSnapshot.getValue(MoneyAccount.class);

        if (moneyAccount != null) {

            moneyAccount.setTotalReceived(moneyAccount.getTotalReceived() + difference);

            database.collection("UserData")
                    .document(user.getUid())
                    .collection("MoneyAccountTransactions")
                    .document(summary.getOrderID())
                    .update("a", received);

            FirebaseDatabase.getInstance().getReference().child(user.getUid()).child("MoneyAccount").child("1").setValue(moneyAccount);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

}
