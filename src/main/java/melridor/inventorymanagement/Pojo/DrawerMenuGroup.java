/*
 * Carries one drawer menu group (a title, an icon resource id and a list of GuideItem children)
 * and lets it travel between Android components as a Parcelable.
 */
package melridor.inventorymanagement.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DrawerMenuGroup implements Parcelable{
    private String title;
    private ArrayList<GuideItem> childs;
    private int icon;

    public DrawerMenuGroup(String title, ArrayList<GuideItem> childs, int icon) {
        this.title = title;
        this.childs = childs;
        this.icon = icon;
    }

    public ArrayList<GuideItem> getChilds() {
        return childs;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setChilds(ArrayList<GuideItem> childs) {
        this.childs = childs;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes title, children and icon in that order, and the Parcel constructor reads them back in
     * the same order, so a new field must go in at the same place on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeTypedList(this.childs);
        dest.writeInt(this.icon);
    }

    public DrawerMenuGroup() {
    }

    /**
     * Rebuilds the children with GuideItem.CREATOR; a null list written by writeTypedList comes
     * back here as null.
     */
    protected DrawerMenuGroup(Parcel in) {
        this.title = in.readString();
        this.childs = in.createTypedArrayList(GuideItem.CREATOR);
        this.icon = in.readInt();
    }

    /**
     * Android uses this to recreate single groups and arrays of groups from a Parcel.
     */
    public static final Creator<DrawerMenuGroup> CREATOR = new Creator<DrawerMenuGroup>() {
        @Override
        public DrawerMenuGroup createFromParcel(Parcel source) {
            return new DrawerMenuGroup(source);
        }

        @Override
        public DrawerMenuGroup[] newArray(int size) {
            return new DrawerMenuGroup[size];
        }
    };
}
