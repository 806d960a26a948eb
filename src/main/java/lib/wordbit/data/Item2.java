/*
 * Turns one item row into a vocabulary entry: header columns are read directly, while the key and
 * the content column go through ContentDecoder and the decoded content is parsed as a JSON object.
 * The item type decides which JSON keys fill the shared fields, with 4 read as talk, 8 as pattern
 * and every other value as word, so fields outside the chosen set stay null. Getters expose these
 * fields, several falling back along a chain to the word itself, and the plain and headword
 * variants strip markup according to the current settings. A Parcel carries only the header and
 * the decoded content, which is parsed again when read.
 */
package lib.wordbit.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alib.wordcommon.codec.ContentDecoder;
import lib.core.util.Logger;
import lib.wordbit.AppComponent;
import rx.Observable;
import rx.observables.StringObservable;

public class Item2 implements Parcelable {
    public int itemId;
    public int itemType;
    public String itemKey;
    public int deleteFlag;
    public String mainImage;
    public String display;
    public int frequency;
    public String contentData;

    private String word;
    private String summary;
    private String patternText;
    private String patternMean;
    private String patternExplanation;
    private String patternType;
    private String grammar;
    private String voiceEng;
    private String voiceUsa;
    private String example;
    private String detail;
    private String stressMark;
    private String syllableStress;
    private String wordSign;
    private String wordTag;
    private String hiragana;
    private String furigana;
    private String words;
    private String explanation;
    private String wordList;
    private String shortForm;
    private String similars;

    public enum ContentType {
        WORD, TALK, PATTERN
    }

    /**
     * Header columns are read before loadContent because the choice of parser depends on itemType.
     */
    public Item2(Cursor cursor) {
        this.itemId = cursor.getInt(cursor.getColumnIndex("items_id"));
        this.itemType = cursor.getInt(cursor.getColumnIndex("items_item_type"));
        String itemKey = cursor.getString(cursor.getColumnIndex("items_key"));
        this.itemKey = decodeString(itemKey);
        this.deleteFlag = cursor.getInt(cursor.getColumnIndex("items_delete_flag"));
        this.mainImage = cursor.getString(cursor.getColumnIndex("items_main_image"));
        this.display = cursor.getString(cursor.getColumnIndex("items_display"));
        this.frequency = cursor.getInt(cursor.getColumnIndex("items_frequency"));

        loadContent(cursor);
    }

    /**
     * Returns null both when the key is absent and when it holds JSON null, so callers and the
     * fallback getters treat the two cases the same way.
     */
    private String optString(JsonElement json, String name) {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement elem = jsonObject.get(name);
        return elem != null && !elem.isJsonNull() ? elem.getAsString() : null;
    }

    // Any failure while decoding yields an empty string.
    private String decodeString(String content) {
        // The decoded bytes become a String using the platform default charset.
        ContentDecoder decoder = new ContentDecoder();
        String ret = "";
        try {
            ret = new String(decoder.decode(content));
        } catch (Exception e) {
            Logger.log("Item2 decoding() Exception!");
            ret = "";
        } finally {
            return ret;
        }
    }

    // Comma-separated grammar entries without case-insensitive duplicates, at most limit of them.
    private String joinUniqueWords(int limit) {
        // Trimming first and then dropping one leading comma keeps an empty first entry out of the
        // list; only a single leading comma is removed.
        grammar = grammar.trim();
        if (grammar.startsWith(",")) {
            grammar = grammar.substring(1, grammar.length());
        }

        List<String> all = new ArrayList<String>(Arrays.asList(grammar.split(",")));
        // Both lists are split on the same commas, so index i refers to the same entry in each;
        // the lower-cased copy serves as the dedup key and the original copy supplies the text
        // that is kept.
        List<String> compact = new ArrayList<String>(Arrays.asList(grammar.toLowerCase().trim().split(",")));
        List<String> found = new ArrayList<String>();
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < compact.size(); i++) {
            // The first spelling wins: for "Noun, verb,noun" the keys are noun, verb, noun, so ret
            // becomes Noun and verb.
            if (found.contains(compact.get(i).toLowerCase().trim()) == false) {
                ret.add(all.get(i).trim());
                found.add(compact.get(i).toLowerCase().trim());
            }
        }

        String result = null;
        for (int i = 0; i < ret.size(); i++) {
            if (result == null) {
                result = ret.get(i);
            } else {
                result = String.format("%s, %s", result, ret.get(i));
            }

            // Stops once limit entries are joined, giving "Noun, verb" for the example above with
            // limit 5; a limit of zero or below never matches, so every entry is joined.
            if (i == limit - 1) {
                break;
            }
        }

        return result;
    }

    public String getSimilars() {
        return this.similars;
    }

    public String getVoiceUsa() {
        return this.voiceUsa;
    }

    public String getVoiceEng() {
        return this.voiceEng;
    }

    public String getKey() {
        return this.itemKey;
    }

    public ContentType getContentType() {
        // Only the item type chooses the parser: 4 is talk, 8 is pattern, and any other value,
        // including unknown ones, falls back to word.
        ContentType type = ContentType.WORD;
        if (this.itemType == 4) {
            type = ContentType.TALK;
        } else if (this.itemType == 8) {
            type = ContentType.PATTERN;
        }
        return type;
    }

    public String getWordList() {
        return wordList;
    }

    /**
     * Used after unparceling, when contentData is already decoded; loadContent runs the same
     * dispatch on cursor data after decoding it.
     */
    private void parseContent() {
        Item2.ContentType contentType = getContentType();
        JsonParser jsonParser = new JsonParser();
        JsonElement element = jsonParser.parse(this.contentData);
        if (contentType == ContentType.WORD) {
            parseWord(element);
        } else if (contentType == ContentType.TALK) {
            parseTalk(element);
        } else if (contentType == ContentType.PATTERN) {
            parsePattern(element);
        }
    }

    private void loadContent(Cursor cursor) {
        this.contentData = cursor.getString(cursor.getColumnIndex("items_content_data"));
        // The column value is overwritten with its decoded form, so contentData and the Parcel
        // hold decoded JSON from here on.
        this.contentData = decodeString(this.contentData);

        Item2.ContentType contentType = getContentType();
        JsonParser jsonParser = new JsonParser();
        JsonElement element = jsonParser.parse(this.contentData);
        if (contentType == ContentType.WORD) {
            parseWord(element);
        } else if (contentType == ContentType.TALK) {
            parseTalk(element);
        } else if (contentType == ContentType.PATTERN) {
            parsePattern(element);
        }
    }

    /**
     * Pattern items reuse word and summary for their main text and meaning, so getWord and
     * getMeaning work for every content type.
     */
    private void parsePattern(JsonElement element) {
        this.word = optString(element, "word");
        this.summary = optString(element, "means");
        this.explanation = optString(element, "explanation");
        this.wordList = optString(element, "words");
        this.shortForm = optString(element, "shortForm");
        this.similars = optString(element, "similars");

        this.patternText = optString(element, "pattern");
        this.patternMean = optString(element, "pattern_mean");
        this.patternExplanation = optString(element, "pattern_explanation");
        this.patternType = optString(element, "type");
    }

    private void parseTalk(JsonElement element) {
        // Talk items store the example sentence as word and the explanation as summary.
        this.word = optString(element, "example");
        this.summary = optString(element, "explanation");
        this.words = optString(element, "words");
    }

    private void parseWord(JsonElement element) {
        this.word = optString(element, "word");
        this.summary = optString(element, "concise");
        // The key is spelled grammer in the content; its value later feeds joinUniqueWords.
        this.grammar = optString(element, "grammer");
        this.voiceUsa = optString(element, "voice_usa");
        this.voiceEng = optString(element, "voice_eng");
        this.example = optString(element, "example");
        this.detail = optString(element, "detail");
        this.stressMark = optString(element, "stress_mark");
        this.syllableStress = optString(element, "syllables_stressmark");
        this.wordSign = optString(element, "word_sign");
        this.wordTag = optString(element, "word_tag");
        optString(element, "pronounce");
        this.hiragana = optString(element, "hiragana");
        this.furigana = optString(element, "furigana");
    }

    public boolean isDetailHidden() {
        // True only when detail is x in either case; an empty or missing detail keeps the detail
        // shown.
        return TextUtils.isEmpty(detail) == false && detail.toLowerCase().contentEquals("x");
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getFurigana() {
        return this.furigana != null ? this.furigana : getWordTag();
    }

    public String getStressMark() {
        return this.stressMark != null ? this.stressMark : getWordTag();
    }

    public String getSyllableStress() {
        // Falls back from syllable stress to stress mark, then to word tag, then to word, so an
        // item with only its word filled returns the word.
        return this.syllableStress != null ? this.syllableStress : getStressMark();
    }

    public String getWordTag() {
        return this.wordTag != null ? this.wordTag : word;
    }

    public String getWordSign() {
        return this.wordSign != null ? this.wordSign : getWordTag();
    }

    public int getDeleteFlag() {
        return this.deleteFlag;
    }

    public String getDisplay() {
        return this.display;
    }

    public String getExampleText() {
        return getExampleLines(10, false);
    }

    public String getExampleLines(int number, boolean multipleNewline) {
        // An empty example or a count of zero gives an empty string rather than null.
        if (TextUtils.isEmpty(this.example) || number == 0) {
            return "";
        }

        List<String> lines = new ArrayList<>(number * 2);
        // The first two lines are skipped, then up to number lines are taken; each single-line
        // join emits the line unchanged, and Observable.from runs synchronously, so lines is full
        // before the final join. Example: "a\nb\nc\nd" with number 5 and multipleNewline false
        // yields "c \nd".
        Observable.from(this.example.split("\n")).skip(2).limit(number)
                .map(line -> StringObservable.join(Observable.just(line), multipleNewline ? "\n\n" : " \n"))
                .forEach(line -> line.forEach(lines::add));

        return Joiner.on(multipleNewline ? "\n\n" : " \n").join(lines);
    }

    public String getExplanation() {
        return explanation;
    }

    public String getUniqueWords() {
        return joinUniqueWords(5);
    }

    public String getUniqueWords(int limit) {
        return joinUniqueWords(limit);
    }

    public String getHiragana() {
        return hiragana;
    }

    public String getWords() {
        return words;
    }

    public int getItemType() {
        return itemType;
    }

    public String getWord() {
        return word;
    }

    public String getMeaning() {
        return summary;
    }

    public String getPatternText() {
        return patternText;
    }

    public String getPatternExplanation() {
        return patternExplanation;
    }

    public String getPatternMean() {
        return patternMean;
    }

    public String getPatternType() {
        return patternType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // itemKey and contentData are both written already decoded, so the receiving side does not
        // decode them again.
        dest.writeInt(this.itemId);
        dest.writeInt(this.itemType);
        dest.writeString(this.itemKey);
        dest.writeInt(this.deleteFlag);
        dest.writeString(this.mainImage);
        dest.writeString(this.display);
        dest.writeInt(this.frequency);
        dest.writeString(this.contentData);
    }

    private void readFromParcel(Parcel source) {
        this.itemId = source.readInt();
        this.itemType = source.readInt();
        this.itemKey = source.readString();
        this.deleteFlag = source.readInt();
        this.mainImage = source.readString();
        this.display = source.readString();
        this.frequency = source.readInt();
        this.contentData = source.readString();
        // Only raw fields travel in the Parcel, so the parsed fields are rebuilt here from the
        // decoded content; the read order must match writeToParcel.
        parseContent();
    }

    public String getPlainExampleText() {
        String text = getExampleText();
        // Non-breaking spaces become plain spaces, and anything between angle brackets is removed
        // as a tag.
        text = text.replaceAll("\u00A0"," ").replaceAll("(<[^>]+>)","");
        if (AppComponent.INSTANCE.settings().isPlainTextMode() || AppComponent.INSTANCE.settings().isCompactMode()) {
            // In plain-text or compact mode, text in parentheses is removed too; for example, "run
            // (ran)" becomes "run ".
            text = text.replaceAll("(\\([^\\)]+\\))", "");
        }
        return text;
    }

    public String getPlainWord() {
        String text = word;
        text = text.replaceAll("\u00A0"," ").replaceAll("(<[^>]+>)","");
        if (AppComponent.INSTANCE.settings().isPlainTextMode() || AppComponent.INSTANCE.settings().isCompactMode()) {
            text = text.replaceAll("(\\([^\\)]+\\))", "");
        }
        return text;
    }

    public String getHeadword() {
        // The word sign is preferred when it is non-empty, so an empty wordSign also falls back to
        // the word.
        String text = !TextUtils.isEmpty(this.wordSign) ? this.wordSign : this.word;
        text = text.replaceAll("\u00A0"," ").replaceAll("(<[^>]+>)","");
        // Each tilde becomes the literal text ". X." before the later trimming steps.
        text = text.replaceAll("~", ". X.");

        if (AppComponent.INSTANCE.settings().isPlainTextMode() || AppComponent.INSTANCE.settings().isCompactMode()) {
            text = text.replaceAll("(\\([^\\)]+\\))", "");
        }
        int plusIndex = text.indexOf("+");
        // Cuts at the first plus sign unless it is the first character; for example, "take + noun"
        // becomes "take ", while a leading plus is kept.
        if (text.indexOf("+") > 0) {
            text = text.substring(0, plusIndex);
        }
        return text;
    }

    public String getShortForm() {
        return shortForm;
    }

    protected Item2(Parcel source) {
        readFromParcel(source);
    }

    public static final Creator<Item2> CREATOR = new Creator<Item2>() {
        @Override
        public Item2 createFromParcel(Parcel parcel) {
            return new Item2(parcel);
        }

        @Override
        public Item2[] newArray(int i) {
            return new Item2[i];
        }
    };
}
