/*
 * Holds a category's image name, display name and term count, and carries them between Android
 * components as a Parcelable. The count is not set by the constructor; it stays 0 until setCount
 * is called.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of terms. getImage() carries the category's image name, which also serves as its id
 * for the sub-category lookup.
 */
public class Category implements Parcelable {
    private String image;
    private String name;
    private int count;

    public Category(String image, String name) {
        this.image = image;
        this.name = name;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing either order without
     * the other garbles the values.
     */
    protected Category(Parcel in) {
        image = in.readString();
        name = in.readString();
        count = in.readInt();
    }

    public String getImage() { return image; }

    public String getName() { return name; }

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(name);
        dest.writeInt(count);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
