package melridor.inventorymanagement.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of a user guide topic: an image URL, a title and a detail text ("" hides a part).
 * Parceled inside DrawerMenuGroup.
 */
public class GuideItem implements Parcelable {
    private String image, title, detail;

    public GuideItem(String image, String title, String detail) {
        this.image = image;
        this.title = title;
        this.detail = detail;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order image, title, detail must match GuideItem(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.title);
        dest.writeString(this.detail);
    }

    protected GuideItem(Parcel in) {
        this.image = in.readString();
        this.title = in.readString();
        this.detail = in.readString();
    }

    public static final Creator<GuideItem> CREATOR = new Creator<GuideItem>() {
        @Override
        public GuideItem createFromParcel(Parcel source) {
            return new GuideItem(source);
        }

        @Override
        public GuideItem[] newArray(int size) {
            return new GuideItem[size];
        }
    };
}
