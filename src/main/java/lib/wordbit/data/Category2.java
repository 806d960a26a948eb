/*
 * Holds one category row read from a cursor's categories_ columns and carries the same six fields
 * through a Parcel. Visibility is checked against the visible-category count in the app settings,
 * so the answer can change when that setting changes even though the object does not.
 */
package lib.wordbit.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import lib.wordbit.AppComponent;

public class Category2 implements Parcelable {
    private int categoryId;
    private long mask;
    private String title;
    private int position;
    private int itemCount;
    private int itemType;

    /**
     * Reads the row the cursor currently points at; columns are found by name, so their order in
     * the query does not matter, but each categories_ name used here has to be in the result.
     */
    public Category2(Cursor cursor) {
        this.categoryId = cursor.getInt(cursor.getColumnIndex("categories_id"));
        this.mask = cursor.getLong(cursor.getColumnIndex("categories_mask"));
        this.title = cursor.getString(cursor.getColumnIndex("categories_title"));
        this.position = cursor.getInt(cursor.getColumnIndex("categories_position"));
        this.itemCount = cursor.getInt(cursor.getColumnIndex("categories_item_count"));
        this.itemType = cursor.getInt(cursor.getColumnIndex("categories_item_type"));
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public long getMask() {
        return this.mask;
    }

    public int getPosition() {
        return this.position;
    }

    public String getTitle() {
        return this.title;
    }

    // Categories 1 and 2 are never shown; others only below the configured count.
    public boolean isVisible() {
        // Example: with a configured count of 5, a category at position 4 is visible and one at
        // position 5 is not, because the comparison is strict.
        boolean visible = false;
        if (this.categoryId != 1 && this.categoryId != 2) {
            if (this.position < AppComponent.INSTANCE.settings().visibleCategoryCount()) {
                visible = true;
            }
            return visible;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is shared with readFromParcel; adding or reordering a field in one
        // method but not the other shifts every later read.
        dest.writeInt(this.categoryId);
        dest.writeLong(this.mask);
        dest.writeString(this.title);
        dest.writeInt(this.position);
        dest.writeInt(this.itemCount);
        dest.writeInt(this.itemType);
    }

    private void readFromParcel(Parcel source) {
        this.categoryId = source.readInt();
        this.mask = source.readLong();
        this.title = source.readString();
        this.position = source.readInt();
        this.itemCount = source.readInt();
        this.itemType = source.readInt();
    }

    public Category2(Parcel source) {
        readFromParcel(source);
    }

    public static final Creator<Category2> CREATOR = new Creator<Category2>() {
        @Override
        public Category2 createFromParcel(Parcel parcel) {
            return new Category2(parcel);
        }

        @Override
        public Category2[] newArray(int i) {
            return new Category2[i];
        }
    };

}
