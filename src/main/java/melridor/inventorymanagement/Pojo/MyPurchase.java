/*
 * Records one purchase's billing details so it can be stored in both the Realtime Database and
 * Firestore. Each private field is excluded under both libraries' @Exclude, and every getter and
 * setter carries the same short key under both libraries' @PropertyName, so the two stores share
 * one set of keys. A getter and its setter must name the same key, or a stored value will not be
 * read back into the field. AppUser holds one of these under purchaseDetails.
 */
package melridor.inventorymanagement.Pojo;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

@Keep
public class MyPurchase {
    /**
     * Each library honours only its own annotation classes, which is why every field and accessor
     * is annotated twice.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private String purchaseToken;

    @Exclude
    @com.google.firebase.firestore.Exclude
    private String orderId;

    /**
     * startTime and expiryTime are longs stored as st and et; nothing here compares or converts
     * them.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private long startTime;

    @Exclude
    @com.google.firebase.firestore.Exclude
    private long expiryTime;

    /**
     * Stored as ps; this class keeps the raw int and gives no meaning to its values.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private int paymentState;

    @Exclude
    @com.google.firebase.firestore.Exclude
    private boolean autoRenewing;

    @Exclude
    @com.google.firebase.firestore.Exclude
    private boolean isAcknowledged;

    @Exclude
    @com.google.firebase.firestore.Exclude
    private String sku;

    @Exclude
    @com.google.firebase.firestore.Exclude
    private String docId;

    @Exclude
    @com.google.firebase.firestore.Exclude
    private boolean sbRewarded;

    @Exclude
    @com.google.firebase.firestore.Exclude
    private String accountId;

    @PropertyName("aid")
    @com.google.firebase.firestore.PropertyName("aid")
    public String getAccountId() {
        return accountId;
    }

    /**
     * This boolean getter is named get rather than is but still maps to ar, because the key is
     * explicit.
     */
    @PropertyName("ar")
    @com.google.firebase.firestore.PropertyName("ar")
    public boolean getAutoRenewing() {
        return autoRenewing;
    }

    /**
     * Unlike the other keys, docId is stored under its full name.
     */
    @PropertyName("docId")
    @com.google.firebase.firestore.PropertyName("docId")
    public String getDocId() {
        return docId;
    }

    @PropertyName("et")
    @com.google.firebase.firestore.PropertyName("et")
    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * orderId is stored as id, so code that queries the stored data must use id.
     */
    @PropertyName("id")
    @com.google.firebase.firestore.PropertyName("id")
    public String getOrderId() {
        return orderId;
    }

    @PropertyName("ps")
    @com.google.firebase.firestore.PropertyName("ps")
    public int getPaymentState() {
        return paymentState;
    }

    @PropertyName("pt")
    @com.google.firebase.firestore.PropertyName("pt")
    public String getPurchaseToken() {
        return purchaseToken;
    }

    @PropertyName("sku")
    @com.google.firebase.firestore.PropertyName("sku")
    public String getSku() {
        return sku;
    }

    @PropertyName("st")
    @com.google.firebase.firestore.PropertyName("st")
    public long getStartTime() {
        return startTime;
    }

    /**
     * isAcknowledged and isSbRewarded map to ack and sbr; the is prefix plays no part in the key.
     */
    @PropertyName("ack")
    @com.google.firebase.firestore.PropertyName("ack")
    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    @PropertyName("sbr")
    @com.google.firebase.firestore.PropertyName("sbr")
    public boolean isSbRewarded() {
        return sbRewarded;
    }

    /**
     * Each setter names the same key under both libraries as its getter; changing one without the
     * other stops that value from loading.
     */
    @PropertyName("aid")
    @com.google.firebase.firestore.PropertyName("aid")
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @PropertyName("ack")
    @com.google.firebase.firestore.PropertyName("ack")
    public void setAcknowledged(boolean acknowledged) {
        isAcknowledged = acknowledged;
    }

    @PropertyName("ar")
    @com.google.firebase.firestore.PropertyName("ar")
    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    @PropertyName("docId")
    @com.google.firebase.firestore.PropertyName("docId")
    public void setDocId(String docId) {
        this.docId = docId;
    }

    @PropertyName("et")
    @com.google.firebase.firestore.PropertyName("et")
    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    @PropertyName("id")
    @com.google.firebase.firestore.PropertyName("id")
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @PropertyName("ps")
    @com.google.firebase.firestore.PropertyName("ps")
    public void setPaymentState(int paymentState) {
        this.paymentState = paymentState;
    }

    @PropertyName("pt")
    @com.google.firebase.firestore.PropertyName("pt")
    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @PropertyName("sbr")
    @com.google.firebase.firestore.PropertyName("sbr")
    public void setSbRewarded(boolean sbRewarded) {
        this.sbRewarded = sbRewarded;
    }

    @PropertyName("sku")
    @com.google.firebase.firestore.PropertyName("sku")
    public void setSku(String sku) {
        this.sku = sku;
    }

    @PropertyName("st")
    @com.google.firebase.firestore.PropertyName("st")
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Sets all eleven fields in declaration order; every argument is stored as given, with no
     * checks.
     */
    public MyPurchase(String purchaseToken, String orderId, long startTime, long expiryTime, int paymentState, boolean autoRenewing, boolean isAcknowledged, String sku, String docId, boolean sbRewarded, String accountId) {
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.startTime = startTime;
        this.expiryTime = expiryTime;
        this.paymentState = paymentState;
        this.autoRenewing = autoRenewing;
        this.isAcknowledged = isAcknowledged;
        this.sku = sku;
        this.docId = docId;
        this.sbRewarded = sbRewarded;
        this.accountId = accountId;
    }


    /**
     * Both databases need this no-argument constructor to build the object before they call the
     * setters.
     */
    public MyPurchase() {
    }
}
