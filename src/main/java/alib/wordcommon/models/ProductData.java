/*
 * Carries a search hit between activities as a Parcelable. writeToParcel writes the six fields in
 * declaration order, and the Parcel constructor reads them back in that same order through the
 * main constructor, so the two must change together. CREATOR is what Android uses to rebuild it,
 * for example from the "options" entry that AutoCompleteAdapter puts in a Bundle.
 */
package alib.wordcommon.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A word found by the search: its item id, category, type, example, meaning and the word. */
public class ProductData implements Parcelable {
    private final int itemId;
    public final String category;
    public final int itemType;
    public final String example;
    public final String textview_mean;
    public final String word;

    public ProductData(int itemId, String category, int itemType, String example, String textview_mean, String word) {
        this.itemId = itemId;
        this.category = category;
        this.itemType = itemType;
        this.example = example;
        this.textview_mean = textview_mean;
        this.word = word;
    }

    protected ProductData(Parcel in) {
        // Reads int, string, int, string, string, string, matching writeToParcel; reading in any
        // other order would put values in the wrong fields or misread the parcel.
        this(in.readInt(), in.readString(), in.readInt(), in.readString(), in.readString(), in.readString());
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeString(category);
        dest.writeInt(itemType);
        dest.writeString(example);
        dest.writeString(textview_mean);
        dest.writeString(word);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are set.
        return 0;
    }

    public static final Creator<ProductData> CREATOR = new Creator<ProductData>() {
        @Override
        public ProductData createFromParcel(Parcel in) {
            return new ProductData(in);
        }

        @Override
        public ProductData[] newArray(int size) {
            // Returns an array for Parcelable arrays; its slots start as null.
            return new ProductData[size];
        }
    };
}
