/*
 * Holds one money-account transaction as a Firestore document. Only the public fields are stored,
 * under the short keys set by @PropertyName, because every getter and setter is marked @Exclude
 * and serves code alone. When timestamp is null at write time, Firestore fills it with the
 * server's time.
 */
package melridor.inventorymanagement.Pojo;

import androidx.annotation.Keep;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

@Keep
public class AccountTransaction {

    @PropertyName("a")
    public double a;

    @PropertyName("d")
    public String d;

    @PropertyName("inc")
    public boolean inc;

    @ServerTimestamp // filled in by the server
    public Timestamp timestamp;

    @PropertyName("cID")
    public String cID;

    @PropertyName("id")
    public String id;

    /**
     * Stored under the key cs, not customer; this flag is separate from inc, which marks income.
     */
    @PropertyName("cs")
    public boolean customer;

    public AccountTransaction() {
        //public no-arg constructor needed
    }

    @Exclude
    public double getAmount() {
        return a;
    }

    @Exclude
    public String getContactID() {
        return cID;
    }

    @Exclude
    public String getDescription() {
        return d;
    }

    @Exclude
    public String getId() {
        return id;
    }

    @Exclude
    public Timestamp getTimestamp() {
        return timestamp;
    }

    @Exclude
    public boolean isCustomer() {
        return customer;
    }

    @Exclude
    public boolean isIncome() {
        return inc;
    }

    @Exclude
    public void setAmount(double amount) {
        this.a = amount;
    }

    @Exclude
    public void setContactID(String cID) {
        this.cID = cID;
    }

    @Exclude
    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    @Exclude
    public void setDescription(String description) {
        this.d = description;
    }

    @Exclude
    public void setId(String id) {
        this.id = id;
    }

    @Exclude
    public void setIncome(boolean income) {
        this.inc = income;
    }

    @Exclude
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets every field; a non-null timestamp passed here is written as given instead of the server
     * time.
     */
    public AccountTransaction(double amount, String description, boolean income, Timestamp timestamp, String cID, String id, boolean customer) {
        this.a = amount;
        this.d = description;
        this.inc = income;
        this.timestamp = timestamp;
        this.cID = cID;
        this.id = id;
        this.customer = customer;
    }

    /**
     * Leaves cID null and customer false, so the stored document carries no contact link.
     */
    public AccountTransaction(double amount, String description, boolean income, Timestamp timestamp, String id) {
        this.a = amount;
        this.d = description;
        this.inc = income;
        this.timestamp = timestamp;
        this.id = id;
    }
}
