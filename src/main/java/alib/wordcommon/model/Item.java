/*
 * Represents one learning item whose key, display text and content payload arrive encoded in JSON
 * and are decoded while parsing. The payload stays a string in content_data until getContent
 * parses it with Gson into the ItemContent subclass that clazzMap assigns to the item's type, then
 * caches it. Only the raw fields go through the Parcel, so parsed content is rebuilt lazily after
 * unparceling.
 */
package alib.wordcommon.model;

import alib.wordcommon.codec.ContentDecoder;
import alib.wordcommon.model.content.ItemContent;
import alib.wordcommon.model.content.TalkContent;
import alib.wordcommon.model.content.ToeicContent;
import alib.wordcommon.model.content.VoiceContent;
import alib.wordcommon.model.content.WordContent;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import lib.core.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Parcelable {
	public int id;
	public int item_type = 1;
	public String key = null;
	public String display = null;
	public String content_data;
	public int frequency;
	public int delete_flag;
	public String main_image;

	ItemContent content;

	/**
	 * Maps each ItemType to the class Gson builds from content_data; changing an entry changes
	 * what getContent returns for that type.
	 */
	public static Map<ItemType, Class<? extends ItemContent>> clazzMap = new HashMap<Item.ItemType, Class<? extends ItemContent>>();

	static {
		clazzMap.put(ItemType.WORD, WordContent.class);
		clazzMap.put(ItemType.TOEIC, ToeicContent.class);
		clazzMap.put(ItemType.TALK, TalkContent.class);
		clazzMap.put(ItemType.VOICE, VoiceContent.class);
	}

	public Item() {
	}

	protected Item(Parcel in) {
		id = in.readInt();
		item_type = in.readInt();
		key = in.readString();
		display = in.readString();
		content_data = in.readString();
		frequency = in.readInt();
		delete_flag = in.readInt();
		main_image = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(item_type);
		dest.writeString(key);
		dest.writeString(display);
		dest.writeString(content_data);
		dest.writeInt(frequency);
		dest.writeInt(delete_flag);
		dest.writeString(main_image);
	}

	public enum ItemType {
		WORD, TOEIC, TALK, VOICE;
	}

	/**
	 * Codes 2, 4 and 5 select TOEIC, TALK and VOICE. Every other code, including 0 from a missing
	 * key, falls back to WORD.
	 */
	public ItemType itemType() {
		if (item_type == 2)
			return ItemType.TOEIC;
		if (item_type == 4)
			return ItemType.TALK;
		if (item_type == 5)
			return ItemType.VOICE;

		return ItemType.WORD;
	}

	private Item(JSONObject json, String prefix) {
		id = json.optInt(prefix + "id");
		item_type = json.optInt(prefix + "item_type");
		key = json.optString(prefix + "key");
		display = json.optString(prefix + "display");
		content_data = json.optString(prefix + "content_data");

		// key, display and content_data arrive encoded
		ContentDecoder decoder = new ContentDecoder();

		// One try covers all three decodes: if one throws, the earlier fields keep their decoded
		// text and the later ones stay encoded.
		try {
			if (key != null && key.length() > 0) {
				// key and display are built with the platform default charset, while content_data
				// below is read as UTF-8.
				key = new String(decoder.decode(key.toString()));
			}

			if (display != null && display.length() > 0) {
				display = new String(decoder.decode(display.toString()));
			}

			if (content_data != null && content_data.length() > 0) {
				content_data = new String(decoder.decode(content_data.toString()), "UTF-8");
			}
		} catch (Exception e) {
			AppLog.log("EOFEOJFOEJFEF ERROR => " + e.getLocalizedMessage());
		}
		// These reads come after the try, so they run even when decoding fails.
		frequency = json.optInt(prefix + "frequency");
		delete_flag = json.optInt(prefix + "delete_flag");
		main_image = json.optString(prefix + "main_image");
	}

	public static Item fromJson(JSONObject json) {
		String prefix = json.has("items_id") ? "items_" : "";
		return new Item(json, prefix);
	}

	public ItemContent getContent() {
		// Parses only once. Content that is cached or was set is returned as is, and an empty
		// content_data with no content gives null.
		if (content == null && !TextUtils.isEmpty(content_data)) {
			Class<? extends ItemContent> clazz = clazzMap.get(itemType());
			if (clazz != null) {
				content = new Gson().fromJson(content_data, clazz);
			}
		}
		return content;
	}

	/**
	 * Returns this so calls can chain. From then on getContent returns this content, whatever
	 * content_data holds.
	 */
	public Item setContent(ItemContent content) {
		this.content = content;

		return this;
	}

	/**
	 * Writes key, display and content_data as decoded text, not in the encoded form that the JSON
	 * constructor decodes.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("id", id);
			json.putOpt("item_type", item_type);
			json.putOpt("key", key);
			json.putOpt("display", display);
			json.putOpt("content_data", content_data);
			json.putOpt("frequency", frequency);
			json.putOpt("delete_flag", delete_flag);
			json.putOpt("main_image", main_image);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static final Creator<Item> CREATOR = new Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
