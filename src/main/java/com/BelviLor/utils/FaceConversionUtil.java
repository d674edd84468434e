package com.BelviLor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emoticons in message text as images. The assets "emoji" (codes such as "[smile]") and
 * "emoj_map" (Unicode emoji) hold one entry per line, "drawable name,text"; each text found in a
 * message is drawn with that drawable.
 */
public class FaceConversionUtil {
	private static final int FACE_SIZE_DP = 20;
	private static FaceConversionUtil instance;
	private final HashMap<String, String> faces = new HashMap<String, String>();
	private Pattern pattern;

	/**
	 * Synchronized so concurrent first calls share one instance.
	 */
	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** text with every known emoticon covered by its image; null gives an empty text. */
	public SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Pattern p = getPattern(context);
		if (p == null) {
			return spannable;
		}
		// 20 dp in pixels, e.g. density 2.0 gives 40.
		int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density);
		Matcher m = p.matcher(spannable);
		while (m.find()) {
			// getIdentifier gives 0 for an unknown drawable name; that match stays plain text.
			int resId = context.getResources().getIdentifier(faces.get(m.group()), "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable d = context.getResources().getDrawable(resId);
				d.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/** Reads both assets once; the pattern tries longer texts first. Null when no entry was read. */
	private synchronized Pattern getPattern(Context context) {
		// Built once; while both assets yield no entry the pattern stays null and each call reads
		// them again.
		if (pattern == null) {
			List<String> lines = new ArrayList<String>();
			List<String> codes = faceFileUtils.getEmojiFile(context), unicode = faceFileUtils.getEmojiFile_Unicode(context);
			if (codes != null) {
				lines.addAll(codes);
			}
			if (unicode != null) {
				lines.addAll(unicode);
			}
			for (String line : lines) {
				int comma = line.indexOf(',');
				// Split at the first comma, so the text may contain commas; both sides must be
				// non-empty.
				if (comma > 0 && comma < line.length() - 1) {
					// The text is not trimmed; a later line with the same text wins, so "emoj_map"
					// overrides "emoji".
					faces.put(line.substring(comma + 1), line.substring(0, comma).trim());
				}
			}
			if (faces.isEmpty()) {
				return null;
			}
			List<String> texts = new ArrayList<String>(faces.keySet());
			// Longest first, since the alternation takes the first alternative that matches: a
			// text that is a prefix of a longer one must not cut it.
			Collections.sort(texts, new Comparator<String>() {
				public int compare(String a, String b) {
					return b.length() - a.length();
				}
			});
			StringBuilder sb = new StringBuilder();
			for (String t : texts) {
				// Quoted so characters such as '[' match literally.
				sb.append(sb.length() > 0 ? "|" : "").append(Pattern.quote(t));
			}
			pattern = Pattern.compile(sb.toString());
		}
		return pattern;
	}
}
