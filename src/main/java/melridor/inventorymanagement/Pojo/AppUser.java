/*
 * Describes one app user's profile, device and purchase state for Firestore. Every field is
 * private and marked @Exclude, so the stored keys come from the @PropertyName on each getter and
 * setter pair, and both members of a pair must name the same key for a value to round-trip. The
 * nested MyPurchase is stored as a map under purchaseDetails, while lastSignIn, marked
 * @ServerTimestamp, is stored under its bean name.
 */
package melridor.inventorymanagement.Pojo;

import androidx.annotation.Keep;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Keep
public class AppUser {

    @Exclude
    private int currentAppVersion;
    @Exclude
    private int daysLeft;

    @Exclude
    private String androidOS;

    @Exclude
    private String device;
    @Exclude
    private String mailAddress;
    @Exclude
    private String name;
    @Exclude
    private String userID;

    @Exclude
    private String surName;

    @Exclude
    private MyPurchase purchase;

    @ServerTimestamp
    private Date lastSignIn;

    @Exclude
    private boolean isRateAppClicked;
    @Exclude
    private boolean isAppRateDialogShown;

    /**
     * Reached only through isSubscriptionPurchased and setSubscriptionPurchased, which map it to
     * the key hasPurchase despite their different names.
     */
    @Exclude
    private boolean hasPurchase;


    @PropertyName("androidVersion")
    public String getAndroidOS() {
        return androidOS;
    }

    @PropertyName("appVersion")
    public int getCurrentAppVersion() {
        return currentAppVersion;
    }

    /**
     * Stored as a plain integer; nothing here counts it down.
     */
    @PropertyName("daysLeft")
    public int getDaysLeft() {
        return daysLeft;
    }

    @PropertyName("deviceName")
    public String getDevice() {
        return device;
    }

    public Date getLastSignIn() {
        return lastSignIn;
    }

    @PropertyName("mail")
    public String getMailAddress() {
        return mailAddress;
    }

    @PropertyName("realName")
    public String getName() {
        return name;
    }

    /**
     * Stored as a nested map built from MyPurchase's own keys.
     */
    @PropertyName("purchaseDetails")
    public MyPurchase getPurchase() {
        return purchase;
    }

    @PropertyName("realSurname")
    public String getSurName() {
        return surName;
    }

    @PropertyName("userID")
    public String getUserID() {
        return userID;
    }

    @PropertyName("appRateDialogShown")
    public boolean isAppRateDialogShown() {
        return isAppRateDialogShown;
    }

    @PropertyName("appRateClicked")
    public boolean isRateAppClicked() {
        return isRateAppClicked;
    }

    @PropertyName("hasPurchase")
    public boolean isSubscriptionPurchased() {
        return hasPurchase;
    }

    /**
     * Each setter repeats its getter's key; if the two differ, a value written under one key is
     * not read back into this field.
     */
    @PropertyName("androidVersion")
    public void setAndroidOS(String androidOS) {
        this.androidOS = androidOS;
    }

    @PropertyName("appRateDialogShown")
    public void setAppRateDialogShown(boolean appRateDialogShown) {
        isAppRateDialogShown = appRateDialogShown;
    }

    @PropertyName("appVersion")
    public void setCurrentAppVersion(int currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }

    @PropertyName("daysLeft")
    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    @PropertyName("deviceName")
    public void setDevice(String device) {
        this.device = device;
    }

    public void setLastSignIn(Date lastSignIn) {
        this.lastSignIn = lastSignIn;
    }

    @PropertyName("mail")
    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    @PropertyName("realName")
    public void setName(String name) {
        this.name = name;
    }

    @PropertyName("purchaseDetails")
    public void setPurchase(MyPurchase purchase) {
        this.purchase = purchase;
    }

    @PropertyName("appRateClicked")
    public void setRateAppClicked(boolean rateAppClicked) {
        isRateAppClicked = rateAppClicked;
    }

    @PropertyName("hasPurchase")
    public void setSubscriptionPurchased(boolean hasPurchase) {
        this.hasPurchase = hasPurchase;
    }

    @PropertyName("realSurname")
    public void setSurName(String surName) {
        this.surName = surName;
    }

    @PropertyName("userID")
    public void setUserID(String userID) {
        this.userID = userID;
    }
}
