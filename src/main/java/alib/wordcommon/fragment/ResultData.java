/*
 * Parcelable holder for a word with its meaning, example, category and an int code. writeToParcel
 * and readFromParcel must use the same field order: code, category, word, meaning, example.
 * Changing one without the other misreads every field that follows.
 */
package alib.wordcommon.fragment;

import alib.wordcommon.model.CategoryItem;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultData implements Parcelable {
    public int code;
    public String word;
    public String meaning;
    public String example;
    public CategoryItem category;

    @Override
    public int describeContents() {
        // 0 means the parcelled form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        // writeValue accepts null, and otherwise needs a CategoryItem type that Parcel can write.
        dest.writeValue(this.category);
        dest.writeString(this.word);
        dest.writeString(this.meaning);
        dest.writeString(this.example);
    }

    public ResultData(int code, CategoryItem category, String word,
    String meaning, String example) {
        this.code = code;
        this.category = category;
        this.word = word;
        this.meaning = meaning;
        this.example = example;
    }

    private void readFromParcel(Parcel in) {
        this.code = in.readInt();
        // CategoryItem's class loader is passed so that readValue can rebuild the category object.
        this.category = (CategoryItem) in.readValue(CategoryItem.class.getClassLoader());
        this.word = in.readString();
        this.meaning = in.readString();
        this.example = in.readString();
    }

    public ResultData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcel finds this field by the exact name CREATOR, so the field must stay public, static and
     * named as it is.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ResultData createFromParcel(Parcel in) {
            return new ResultData(in);
        }

        public ResultData[] newResultArray(int size) {
            return new ResultData[size];
        }

        @Override
        public ResultData[] newArray(int size) {
            return newResultArray(size);
        }
    };
}
