/*
 * Holds one sales order for storage in Cloud Firestore: customer details, the ordered
 * SummaryProduct lines, money totals, payment state and a time set by the server. Every field
 * except orderTime is Excluded, so the mapper writes and reads the short key named by PropertyName
 * on each getter and setter pair. A value only round-trips when both methods of its pair carry the
 * same key.
 */
package melridor.inventorymanagement.Pojo;

import androidx.annotation.Keep;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keep stops the build's shrinker from removing or renaming the class, which the reflection-based
 * Firestore mapper depends on.
 */
@Keep
public class OrderSummary {
    @Exclude
    private String orderID;
    @Exclude
    private String orderDescription;
    @Exclude
    private String customerName;
    @Exclude
    private String customerPhone;

    @Exclude
    private ArrayList<SummaryProduct> orderedProducts;

    @Exclude
    public String userID;
    @Exclude
    private double orderSubtotal = 0D;
    @Exclude
    private double orderTaxTotal = 0D;
    /**
     * Stored under "od" through getOrderDiscount and setOrderDiscount; the field name plays no
     * part in the stored key.
     */
    @Exclude
    private double discount;
    @Exclude
    private double orderTotalPrice;
    /**
     * Neither accessor carries a key, so this is stored as "orderTime"; when it is null at write
     * time, Firestore fills in the server's time.
     */
    @ServerTimestamp
    private Date orderTime;
    @Exclude
    private boolean isSavedToMoneyAccount;
    @Exclude
    private int paymentStatus;
    @Exclude
    private double totalReceived;
    /**
     * Starts empty rather than null, so addToSoldProductNames can append to it at once.
     */
    @Exclude
    private String soldProductNames = "";

    /**
     * Appends a comma and then the name, so starting from the empty default, adding "Pen" and then
     * "Ink" gives ",Pen,Ink". Because of string concatenation, a null name appends ",null".
     */
    @Exclude
    public void addToSoldProductNames(String name) {
        soldProductNames += "," + name;
    }

    @PropertyName("cn")
    public String getCustomerName() {
        return customerName;
    }

    @PropertyName("cp")
    public String getCustomerPhone() {
        return customerPhone;
    }

    @PropertyName("d")
    public String getOrderDescription() {
        return orderDescription;
    }

    @PropertyName("od")
    public double getOrderDiscount() {
        return discount;
    }

    @PropertyName("oID")
    public String getOrderID() {
        return orderID;
    }

    @PropertyName("st")
    public double getOrderSubtotal() {
        return orderSubtotal;
    }

    @PropertyName("tt")
    public double getOrderTaxTotal() {
        return orderTaxTotal;
    }

    public Date getOrderTime() {
        return orderTime;
    }

    @PropertyName("tp")
    public double getOrderTotalPrice() {
        return orderTotalPrice;
    }

    @PropertyName("op")
    public ArrayList<SummaryProduct> getOrderedProducts() {
        return orderedProducts;
    }

    @PropertyName("ps")
    public int getPaymentStatus() {
        return paymentStatus;
    }

    @PropertyName("spn")
    public String getSoldProductNames() {
        return soldProductNames;
    }

    @PropertyName("tr")
    public double getTotalReceived() {
        return totalReceived;
    }

    @PropertyName("uID")
    public String getUserID() {
        return userID;
    }

    /**
     * PropertyName fixes the key of this "is"-prefixed boolean getter to "stma", matching
     * setSavedToMoneyAccount.
     */
    @PropertyName("stma")
    public boolean isSavedToMoneyAccount() {
        return isSavedToMoneyAccount;
    }

    @PropertyName("cn")
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    @PropertyName("cp")
    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    @PropertyName("d")
    public void setOrderDescription(String orderDescription) {
        this.orderDescription = orderDescription;
    }

    @PropertyName("od")
    public void setOrderDiscount(double orderDiscount) {
        this.discount = orderDiscount;
    }

    @PropertyName("oID")
    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    @PropertyName("st")
    public void setOrderSubtotal(double orderSubtotal) {
        this.orderSubtotal = orderSubtotal;
    }

    @PropertyName("tt")
    public void setOrderTaxTotal(double orderTaxTotal) {
        this.orderTaxTotal = orderTaxTotal;
    }

    public void setOrderTime(Date orderTime) {
        this.orderTime = orderTime;
    }

    @PropertyName("tp")
    public void setOrderTotalPrice(double orderTotalPrice) {
        this.orderTotalPrice = orderTotalPrice;
    }

    @PropertyName("op")
    public void setOrderedProducts(ArrayList<SummaryProduct> orderedProducts) {
        this.orderedProducts = orderedProducts;
    }

    @PropertyName("ps")
    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    @PropertyName("stma")
    public void setSavedToMoneyAccount(boolean savedToMoneyAccount) {
        isSavedToMoneyAccount = savedToMoneyAccount;
    }

    @PropertyName("spn")
    public void setSoldProductNames(String soldProductNames) {
        this.soldProductNames = soldProductNames;
    }

    @PropertyName("tr")
    public void setTotalReceived(double totalReceived) {
        this.totalReceived = totalReceived;
    }

    @PropertyName("uID")
    public void setUserID(String userID) {
        this.userID = userID;
    }
}
