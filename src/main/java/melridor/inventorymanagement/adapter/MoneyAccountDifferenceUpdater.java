/*
 * Credits the stored money account with the unpaid rest of an order that has just been marked
 * fully paid. It is given to a one-time read of the Realtime Database node <uid>/MoneyAccount/1.
 * When that node holds an account, the order total minus the amount already received is added to
 * the account's totalReceived and the whole account is written back to the same node. When the
 * node is empty, a long toast is shown through the adapter's context.
 */
package melridor.inventorymanagement.adapter;

import android.widget.Toast;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import melridor.inventorymanagement.Pojo.MoneyAccount;
import melridor.inventorymanagement.Pojo.OrderSummary;
import melridor.inventorymanagement.R;

class MoneyAccountDifferenceUpdater implements ValueEventListener {
    final OrderSummaryAdapter.OrderSummaryViewHolder holder;
    final OrderSummary summary;
    final FirebaseUser user;
    final OrderSummaryAdapter adapter;

    MoneyAccountDifferenceUpdater(final OrderSummaryAdapter.OrderSummaryViewHolder holder, final OrderSummary summary, final FirebaseUser user, final OrderSummaryAdapter adapter) {
        this.holder = holder;
        this.summary = summary;
        this.user = user;
        this.adapter = adapter;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        MoneyAccount moneyAccount = dataSnapshot.getValue(MoneyAccount.class);

        if (moneyAccount != null) {
            // The payment status dialog does not change the summary's totalReceived before this
            // runs, so this is the part still owed: a total of 100 with 40 received adds 60.
            double difference = summary.getOrderTotalPrice() - summary.getTotalReceived();
            moneyAccount.setTotalReceived(moneyAccount.getTotalReceived() + difference);
            FirebaseDatabase.getInstance().getReference().child(user.getUid()).child("MoneyAccount").child("1").setValue(moneyAccount);
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.revenueNotChangedForAccount),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
