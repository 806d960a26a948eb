/*
 * Holds one category record, built from a JSON object whose keys may carry a "categories_" prefix,
 * and written back out as unprefixed JSON or through an Android Parcel. The Parcel constructor
 * reads fields in the order writeToParcel writes them, so both must change together.
 * is_beginner_category classifies a category by its position alone.
 */
package alib.wordcommon.model;

import alib.wordcommon.theme.ThemeManager;

import android.os.Parcel;
import android.os.Parcelable;


import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {
	public int id;
	public String mask = null;
	public String title = null;
	public String abbreviation = null;
	public int position;
	public int item_type;
	public int item_count;

	/**
	 * Missing keys fall back to the org.json defaults: 0 for the ints and an empty string for the
	 * strings.
	 */
	private Category(JSONObject json, String prefix) {
		id = json.optInt(prefix + "id");
		mask = json.optString(prefix + "mask");
		title = json.optString(prefix + "title");
		abbreviation = json.optString(prefix + "abbreviation");
		position = json.optInt(prefix + "position");
		item_type = json.optInt(prefix + "item_type");
		item_count = json.optInt(prefix + "item_count");
	}

	public Category() {
	}

	protected Category(Parcel in) {
		id = in.readInt();
		mask = in.readString();
		title = in.readString();
		abbreviation = in.readString();
		position = in.readInt();
		item_type = in.readInt();
		item_count = in.readInt();
	}

	@Override
	public int hashCode() {
		// The hash depends on id only, so categories with the same id land in the same bucket
		// whatever their titles.
		return Integer.hashCode(id);
	}

	public static Category fromJson(JSONObject json) {
		// A flattened joined row is recognised by its "categories_id" key, and then every field is
		// read with that prefix, e.g. "categories_title".
		String prefix = json.has("categories_id") ? "categories_" : "";
		return new Category(json, prefix);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("id", id);
			json.putOpt("mask", mask);
			json.putOpt("title", title);
			json.putOpt("abbreviation", abbreviation);
			json.putOpt("position", position);
			json.putOpt("item_type", item_type);
			json.putOpt("item_count", item_count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		return super.toString() + " id-" + id + ":" + title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(mask);
		dest.writeString(title);
		dest.writeString(abbreviation);
		dest.writeInt(position);
		dest.writeInt(item_type);
		dest.writeInt(item_count);
	}

	public boolean is_beginner_category() {
		// Both modes apply the same range test: positions 50 through 99 count, so 49 and 100 both
		// give false.
		if (ThemeManager.mode() == 1100) {
			return (position >= 50 && position < 100) ? true : false;
		} else {
			return (position >= 50 && position < 100) ? true : false;
		}
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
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
