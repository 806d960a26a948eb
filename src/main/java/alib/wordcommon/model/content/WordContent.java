/*
 * Holds a parsed word entry and formats its text fields for display: it numbers concise meanings,
 * removes duplicate grammar tags, and groups example or solution lines into windows.
 * conciseForDisplay and grammer_string rewrite the fields they read, so concise and grammer change
 * after the first call.
 */
package alib.wordcommon.model.content;

import android.text.TextUtils;

import rx.Observable;
import rx.observables.StringObservable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class WordContent extends ItemContent {
	static public int EXAMPLE_LINE_2 = 2;
	static public int EXAMPLE_LINE_3 = 3;
	static public int MAX_EXAMPLE = 10;
	/**
	 * Nine markers, so concise lines past the ninth get a line break instead of a number.
	 */
	private String[] special_number = { "①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨" };
	private String conciseGrammer = null;
	public String word;
	public String display;
	public String content;
	public String example;
	public String solve;
	public String grammer;
	public String detail;
	public String voice;
	public String voice_eng;
	public String voice_usa;
	public String concise;

	public String conciseForDisplay() {
		concise = concise.replace("①", "");
		String[] cs = concise.split("\n");

		String res = "";
		// Example: concise "a\nb" builds "① a ② b ", and the replaceAll below turns it into "① a
		// \n② b ".
		for (int i = 0; i < cs.length; i++) {
			res += (i < special_number.length ? special_number[i] + " " : "\n") + cs[i].trim() + " ";
		}

		if (!TextUtils.isEmpty(concise)) {
			res = res.replaceAll("([②③④⑤⑥⑦⑧⑨])", "\n$1");
		}

		return res;
	}

	public String conciseGrammer() {
		// Recomputed on every call, limited to two tags, and stored in conciseGrammer.
		conciseGrammer = grammer_string(2);
		return conciseGrammer;
	}

	/**
	 * Also rewrites grammer, trimmed and without one leading comma. Splits on commas, keeps the
	 * first spelling among case-insensitive duplicates, and joins at most maxCount entries with
	 * ", ". Example: "Noun, noun ,Verb" with maxCount 2 gives "Noun, Verb". A maxCount of 0 or less
	 * joins all entries.
	 */
	public String grammer_string(int maxCount) {
		String result = null;

		grammer = grammer.trim();
		if (grammer.startsWith(",")) {
			grammer = grammer.substring(1, grammer.length());
		}

		List<String> list = new ArrayList<String>(Arrays.asList(grammer.trim().split(",")));
		List<String> lowerParts = new ArrayList<String>(Arrays.asList(grammer.toLowerCase().trim().split(",")));

		List<String> unique = new ArrayList<String>();
		List<String> seenLower = new ArrayList<String>();

		// list and lowerParts split the same text on commas, so index i names the same entry in
		// both.
		for (int i = 0; i < lowerParts.size(); i++) {
			if (!seenLower.contains(lowerParts.get(i).toLowerCase().trim())) {
				unique.add(list.get(i).trim());
				seenLower.add(lowerParts.get(i).toLowerCase().trim());
			}
		}

		for (int i = 0; i < unique.size(); i++) {
			String entry = unique.get(i);

			if (result == null) {
				result = entry;
			} else {
				result = String.format("%s, %s", result, entry);
			}

			if (i == maxCount - 1) {
				break;
			}
		}

		return result;
	}

	/**
	 * Groups solve lines into windows of offset lines and keeps the first limit windows. Lines
	 * within a window are joined with "\n" ("\n\n" when sepOneline), and windows with "\n".
	 * Example: "a\nb\nc\nd\ne" with offset 2 and limit 2 gives "a\nb\nc\nd".
	 */
	public String SolvePerLines(int offset, int limit, boolean sepOneline) {
		String s = "";

		if (!TextUtils.isEmpty(solve) && limit != 0) {
			List<String> lines = new ArrayList<>(limit * offset);
			Observable.from(solve.split("\n")) //
					.window(offset) //
					.take(limit) //
					.map(it -> StringObservable.join(it, sepOneline ? "\n\n" : "\n"))
					.forEach(it -> it.forEach(line -> lines.add(line)));
			s = TextUtils.join("\n", lines);
		}

		return s;
	}

	/**
	 * Windows example the same way SolvePerLines windows solve, but without sepOneline the
	 * separator inside a window is " \n".
	 */
	public String examplesPerLines(int offset, int limit, boolean sepOneline) {
		String s = "";

		if (!TextUtils.isEmpty(example) && limit != 0) {
			List<String> lines = new ArrayList<>(limit * offset);
			Observable.from(example.split("\n")) //
					.window(offset) //
					.take(limit) //
					.map(it -> StringObservable.join(it, sepOneline ? "\n\n" : " \n"))
					.forEach(it -> it.forEach(line -> lines.add(line)));
			s = TextUtils.join("\n", lines);
		}

		return s;
	}

	/**
	 * The parameter named offset is passed as the window count, with two lines per window, so
	 * examples(3, false) yields up to six lines.
	 */
	public String examples(int offset, boolean sepOneline) {
		return examplesPerLines(EXAMPLE_LINE_2, offset, sepOneline);
	}

	@Override
	public boolean vocable() {
		return true;
	}

	@Override
	public boolean bookmarkable() {
		return true;
	}
}
