/*
 * Holds one contact's details and running totals of money received and paid, mapped to the
 * Realtime Database and passed between Android components as a Parcelable. The public fields are
 * the stored data under short keys, while the accessors are @Exclude so they add no extra keys.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, since a
 * Parcel is read back by position.
 */
package melridor.inventorymanagement.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

@Keep
public class Contact implements Parcelable {
    /**
     * Rebuilds contacts through the Parcel constructor; newArray only allocates an empty array of
     * the given size.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @PropertyName("n")
    public String personName;

    @PropertyName("pn")
    public String phoneNumber;

    @PropertyName("pn2")
    public String secondPhoneNumber;

    @PropertyName("a")
    public String address;

    @PropertyName("m")
    public String mail;

    @PropertyName("pp")
    public String personPhotoUrl;

    @PropertyName("cs")
    public boolean cs; // true when the contact is a customer

    /**
     * Both totals start at 0.0 and grow through the addTo methods; the balance is derived from
     * them, not stored.
     */
    @PropertyName("tr")
    public double totalReceived = 0.0;

    @PropertyName("tp")
    public double totalPayed = 0.0;

    @PropertyName("cID")
    public String cID;

    public Contact() {
        //public no-arg constructor needed
    }

    /**
     * Adds to the running total rather than replacing it; e.g. a total of 100 followed by
     * addToTotalPayed(40) gives 140. A negative argument lowers the total.
     */
    @Exclude
    public void addToTotalPayed(double totalPayed) {
        this.totalPayed += totalPayed;
    }

    @Exclude
    public void addToTotalReceived(double totalReceived) {
        this.totalReceived += totalReceived;
    }

    @Exclude
    public String getAddress() {
        return address;
    }

    @Exclude
    public double getBalance() {
        return totalReceived - totalPayed;
    }

    @Exclude
    public String getContactID() {
        return cID;
    }

    @Exclude
    public String getMail() {
        return mail;
    }

    @Exclude
    public String getPersonName() {
        return personName;
    }

    @Exclude
    public String getPersonPhotoUrl() {
        return personPhotoUrl;
    }

    @Exclude
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Exclude
    public String getSecondPhoneNumber() {
        return secondPhoneNumber;
    }

    @Exclude
    public double getTotalPayed() {
        return totalPayed;
    }

    @Exclude
    public double getTotalReceived() {
        return totalReceived;
    }

    @Exclude
    public boolean isCustomer() {
        return cs;
    }

    @Exclude
    public void setAddress(String address) {
        this.address = address;
    }

    @Exclude
    public void setContactID(String cID) {
        this.cID = cID;
    }

    @Exclude
    public void setCustomer(boolean cs) {
        this.cs = cs;
    }

    @Exclude
    public void setMail(String mail) {
        this.mail = mail;
    }

    @Exclude
    public void setPersonName(String personName) {
        this.personName = personName;
    }

    @Exclude
    public void setPersonPhotoUrl(String personPhotoUrl) {
        this.personPhotoUrl = personPhotoUrl;
    }

    @Exclude
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Exclude
    public void setSecondPhoneNumber(String secondPhoneNumber) {
        this.secondPhoneNumber = secondPhoneNumber;
    }

    @Exclude
    public void setTotalPayed(double totalPayed) {
        this.totalPayed = totalPayed;
    }

    @Exclude
    public void setTotalReceived(double totalReceived) {
        this.totalReceived = totalReceived;
    }

    /**
     * Takes mail before address, unlike the field order, and leaves cID null and both totals at
     * 0.0.
     */
    public Contact(String personName, String phoneNumber, String secondPhoneNumber, String mail, String address, String photoUri, boolean customer) {
        this.personName = personName;
        this.secondPhoneNumber = secondPhoneNumber;
        this.phoneNumber = phoneNumber;
        this.address = address;
        this.mail = mail;
        this.personPhotoUrl = photoUri;
        this.cs = customer;
    }

    /**
     * Shows the contact by its name; a null personName gives null.
     */
    @Override
    public String toString() {
        return getPersonName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(personName);
        dest.writeString(phoneNumber);
        dest.writeString(secondPhoneNumber);
        dest.writeString(address);
        dest.writeString(mail);
        dest.writeString(personPhotoUrl);
        // The boolean goes over as one byte, 1 or 0; reading treats any nonzero byte as true.
        dest.writeByte((byte) (cs ? 1 : 0));
        // Unlike the seven-argument constructor, the parcel carries cID and both totals, so the
        // unparcelled contact keeps its id and totals.
        dest.writeString(cID);
        dest.writeDouble(totalReceived);
        dest.writeDouble(totalPayed);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; a new field must be added at the same
     * position in both.
     */
    protected Contact(Parcel in) {
        personName = in.readString();
        phoneNumber = in.readString();
        secondPhoneNumber = in.readString();
        address = in.readString();
        mail = in.readString();
        personPhotoUrl = in.readString();
        cs = in.readByte() != 0;
        cID = in.readString();
        totalReceived = in.readDouble();
        totalPayed = in.readDouble();
    }
}
