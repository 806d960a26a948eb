/*
 * Links one item to one category with its ordering positions, and can also carry the resolved
 * Category and Item objects. fromJson reads the link's own fields, possibly prefixed. It takes the
 * nested objects either as ready-made model instances stored in the JSON or by parsing the same
 * flattened row with Category.fromJson and Item.fromJson. The nested objects go through a Parcel
 * with writeValue and come back with readValue, and readFromParcel must read each field in the
 * order writeToParcel writes it.
 */
package alib.wordcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem implements Parcelable {
	public int id;
	public int category_id;
	public long category_mask;
	public int item_id;
	public int position_in_category;
	public int position;
	public int position_abc_in_category;
	public int position_abc;
	public Category category;
	public Item item;

	/**
	 * The prefix applies only to this link's own fields, while the nested category and item arrive
	 * already built.
	 */
	private CategoryItem(JSONObject json, String prefix, Category category, Item item) {
		id = json.optInt(prefix + "id");
		category_id = json.optInt(prefix + "category_id");
		category_mask = json.optLong(prefix + "category_mask");
		item_id = json.optInt(prefix + "item_id");
		position_in_category = json.optInt(prefix + "position_in_category");
		position = json.optInt(prefix + "position");
		position_abc_in_category = json.optInt(prefix + "position_abc_in_category");
		position_abc = json.optInt(prefix + "position_abc");

		this.category = category;
		this.item = item;
	}

	public CategoryItem() {
	}

	protected CategoryItem(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(category_id);
		dest.writeLong(category_mask);
		dest.writeInt(item_id);
		dest.writeInt(position);
		dest.writeInt(position_abc);
		dest.writeInt(position_in_category);
		dest.writeInt(position_abc_in_category);
		dest.writeValue(category);
		dest.writeValue(item);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static CategoryItem fromJson(JSONObject json) {
		String prefix = json.has("categories_items_id") ? "categories_items_" : "";
		return fromJson(json, prefix);
	}

	public static CategoryItem fromJson(JSONObject json, String prefix) {
		// A JSONObject can hold arbitrary objects, so an already built Category or Item stored
		// under "category" or "item" is reused. Anything else, such as a nested JSONObject, yields
		// null.
		Category category = json.opt("category") instanceof Category ? (Category) json.opt("category") : null;

		Item item = json.opt("item") instanceof Item ? (Item) json.opt("item") : null;
		// Flattened item or category columns take precedence over the objects found above.
		if (json.has("items_id")) {
			item = Item.fromJson(json);
		}

		if (json.has("categories_id")) {
			category = Category.fromJson(json);
		}

		return new CategoryItem(json, prefix, category, item);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("category_id", category_id);
			json.putOpt("category_mask", category_mask);
			json.putOpt("item_id", item_id);
			json.putOpt("position", position);
			json.putOpt("position_abc", position_abc);
			json.putOpt("position_in_category", position_in_category);
			json.putOpt("position_abc_in_category", position_abc_in_category);

			// putOpt skips null values, so a missing category or item leaves its key out instead
			// of writing null.
			json.putOpt("category", category != null ? category.toJson() : null);
			json.putOpt("item", item != null ? item.toJson() : null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
		@Override
		public CategoryItem createFromParcel(Parcel in) {
			return new CategoryItem(in);
		}

		@Override
		public CategoryItem[] newArray(int size) {
			return new CategoryItem[size];
		}
	};

	private void readFromParcel(Parcel in) {
		id = in.readInt();
		category_id = in.readInt();
		category_mask = in.readLong();
		item_id = in.readInt();
		position = in.readInt();
		position_abc = in.readInt();
		position_in_category = in.readInt();
		position_abc_in_category = in.readInt();
		// The class loader lets readValue rebuild the Parcelable type recorded by writeValue.
		category = (Category) in.readValue(Category.class.getClassLoader());
		item = (Item) in.readValue(Item.class.getClassLoader());
	}
}
