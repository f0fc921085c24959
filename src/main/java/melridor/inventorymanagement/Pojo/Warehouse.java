/*
 * Names one warehouse with a description and an id. It is mapped to the Realtime Database under
 * the keys "n", "d" and "id" and can be passed between Android screens as a Parcelable.
 */
package melridor.inventorymanagement.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.firebase.database.PropertyName;

@Keep
public class Warehouse implements Parcelable{
    private String name,description,id;

    public Warehouse(String name) {
        this.name = name;
    }

    public Warehouse(String name, String description, String id) {

        this.name = name;
        this.description = description;
        this.id = id;
    }

    /**
     * No-argument constructor the database mapper uses before it calls the setters.
     */
    public Warehouse() {}

    @PropertyName("d")
    public String getDescription() {
        return description;
    }

    @PropertyName("id")
    public String getId() {
        return id;
    }

    @PropertyName("n")
    public String getName() {
        return name;
    }

    @PropertyName("d")
    public void setDescription(String description) {
        this.description = description;
    }

    @PropertyName("id")
    public void setId(String id) {
        this.id = id;
    }

    @PropertyName("n")
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the bare name, so anywhere the object is turned into text shows just that; a
     * warehouse built without a name gives null.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Writes name, description and id, and the Parcel constructor reads them back in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.id);
    }

    protected Warehouse(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.id = in.readString();
    }

    public static final Creator<Warehouse> CREATOR = new Creator<Warehouse>() {
        @Override
        public Warehouse createFromParcel(Parcel source) {
            return new Warehouse(source);
        }

        @Override
        public Warehouse[] newArray(int size) {
            return new Warehouse[size];
        }
    };
}
