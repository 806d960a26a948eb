/*
 * Represents one entry linking an item to a category, built from a single joined cursor row that
 * also supplies the category, item and progress columns. The constructor reads the link columns
 * itself and passes the same row to Category2, Item2 and Progress, so the query must include all
 * of their columns. The position getters choose alphabetical or default order from the
 * sort-by-word preference on each call. The Parcel form carries the link fields followed by the
 * nested category and item.
 */
package lib.wordbit.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import alib.wordcommon.util.PreferenceUtils;
import lib.page.core.BaseApplication2;

public class CategoryItem2 implements Parcelable {
    private int categoryItemId;
    private int categoryId;
    private long categoryMask;
    private int itemId;
    private int position;
    private int positionInCategory;
    private int positionAbc;
    private int positionAbcInCategory;
    private Category2 category;
    private Item2 item;
    private Progress progress;

    /**
     * Last instance created through fromCursor; calling the constructor directly leaves it
     * untouched.
     */
    private static CategoryItem2 latest;

    public CategoryItem2(Cursor cursor) {
        this.categoryItemId = cursor.getInt(cursor.getColumnIndex("categories_items_id"));
        this.categoryId = cursor.getInt(cursor.getColumnIndex("categories_items_category_id"));
        this.categoryMask = cursor.getLong(cursor.getColumnIndex("categories_items_category_mask"));
        this.itemId = cursor.getInt(cursor.getColumnIndex("categories_items_item_id"));
        this.position = cursor.getInt(cursor.getColumnIndex("categories_items_position"));
        this.positionInCategory = cursor.getInt(cursor.getColumnIndex("categories_items_position_in_category"));
        this.positionAbc = cursor.getInt(cursor.getColumnIndex("categories_items_position_abc"));
        this.positionAbcInCategory = cursor.getInt(cursor.getColumnIndex("categories_items_position_abc_in_category"));

        // The nested objects read their own prefixed columns from this same row, and Item2 also
        // decodes and parses its content here, so building an entry costs more than reading plain
        // columns.
        this.category = new Category2(cursor);
        this.item = new Item2(cursor);
        this.progress = new Progress(cursor);
    }

    public static CategoryItem2 fromCursor(Cursor cursor) {
        latest = new CategoryItem2(cursor);
        return latest;
    }

    public Category2 getCategory() {
        return this.category;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public Item2 getItem() {
        return this.item;
    }

    public int getItemId() {
        return this.itemId;
    }

    public Progress getProgress() {
        return this.progress;
    }

    public int getPosition() {
        // The preference is read on every call, so the same object reports positionAbc while
        // sorting by word and position otherwise. For example, a word that is 3rd in the default
        // order but 10th alphabetically returns 10 when the preference is on.
        if (PreferenceUtils.isSortByWord(BaseApplication2.getAppContext())) {
            return this.positionAbc;
        }
        return this.position;
    }

    public int getPositionInCategory() {
        if (PreferenceUtils.isSortByWord(BaseApplication2.getAppContext())) {
            return this.positionAbcInCategory;
        }
        return this.positionInCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.categoryItemId);
        dest.writeInt(this.categoryId);
        dest.writeLong(this.categoryMask);
        dest.writeInt(this.itemId);
        dest.writeInt(this.position);
        dest.writeInt(this.positionInCategory);
        dest.writeInt(this.positionAbc);
        dest.writeInt(this.positionAbcInCategory);
        // writeValue records the nested objects' class, so readFromParcel can rebuild them with
        // readValue and the matching class loader; the order here must stay in step with
        // readFromParcel.
        dest.writeValue(this.category);
        dest.writeValue(this.item);
    }

    private void readFromParcel(Parcel source) {
        this.categoryItemId = source.readInt();
        this.categoryId = source.readInt();
        this.categoryMask = source.readLong();
        this.itemId = source.readInt();
        this.position = source.readInt();
        this.positionInCategory = source.readInt();
        this.positionAbc = source.readInt();
        this.positionAbcInCategory = source.readInt();
        this.category = (Category2) source.readValue(Category2.class.getClassLoader());
        this.item = (Item2) source.readValue(Item2.class.getClassLoader());
    }

    protected CategoryItem2(Parcel source) {
        readFromParcel(source);
    }

    public static final Creator<CategoryItem2> CREATOR = new Creator<CategoryItem2>() {
        @Override
        public CategoryItem2 createFromParcel(Parcel source) {
            return new CategoryItem2(source);
        }

        @Override
        public CategoryItem2[] newArray(int size) {
            return new CategoryItem2[size];
        }
    };
}
