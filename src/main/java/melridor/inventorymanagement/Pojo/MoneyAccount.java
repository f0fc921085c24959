/*
 * Keeps a money account's running totals received and paid plus the time of its last transaction,
 * and derives the balance from the two totals.
 */
package melridor.inventorymanagement.Pojo;

import androidx.annotation.Keep;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

@Keep
public class MoneyAccount {

    private double totalPayed = 0;
    private double totalReceived = 0;
    @ServerTimestamp // filled in by the server
    public Timestamp lt;

    public MoneyAccount() {
        //public no-arg constructor needed
    }

    /**
     * Received minus paid, e.g. 1500 received and 400 paid gives 1100; no field holds this value.
     */
    public double getBalance() {
        return totalReceived - totalPayed;
    }

    @PropertyName("timestamp")
    public Timestamp getLastTransactionDate() {
        return lt;
    }

    /**
     * The totals are private and are reached only through these accessors, which carry the short
     * keys tp and tr.
     */
    @PropertyName("tp")
    public double getTotalPayed() {
        return totalPayed;
    }

    @PropertyName("tr")
    public double getTotalReceived() {
        return totalReceived;
    }

    @PropertyName("timestamp")
    public void setLastTransactionDate(Timestamp lastTransactionDate) {
        this.lt = lastTransactionDate;
    }

    @PropertyName("tp")
    public void setTotalPayed(double totalPayed) {
        this.totalPayed = totalPayed;
    }

    @PropertyName("tr")
    public void setTotalReceived(double totalReceived) {
        this.totalReceived = totalReceived;
    }

    /**
     * Takes paid before received; passing them swapped flips the sign of getBalance.
     */
    public MoneyAccount(double totalPayed, double totalReceived, Timestamp lastTransactionDate) {
        this.totalPayed = totalPayed;
        this.totalReceived = totalReceived;
        this.lt = lastTransactionDate;
    }
}
