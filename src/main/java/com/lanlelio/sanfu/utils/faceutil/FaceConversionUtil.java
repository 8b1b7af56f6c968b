/*
 * Loads the emoji list once from an asset file into two collections: an ordered list for panels
 * and a code-to-resource map for lookups. It then uses the map to turn bracketed codes in text
 * into image spans. getExpressionString calls getEmojis first so the map is filled before any
 * lookup. A single shared instance holds both collections, and loading them is synchronized.
 */
package com.lanlelio.sanfu.utils.faceutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换: 文字中的表情代码(如"[微笑]")换成表情图片.
 * 表情列表在assets/emoji中, 每行"图片文件名,[代码]", 图片在res/drawable.
 */
public class FaceConversionUtil {

	private static final String TAG = "FaceConversionUtil";
	/**
	 * Matches one bracketed run with no brackets inside it, so "[a[b]" yields only "[b]".
	 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");
	/** 小表情(文字中)与大表情(单独发送)的大小, dp */
	private static final int SMALL_SIZE = 22;
	private static final int BIG_SIZE = 80;

	private static FaceConversionUtil mFaceConversionUtil;

	private final List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
	private final Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/** 全部表情 */
	public synchronized List<ChatEmoji> getEmojis(Context context) {
		// Loading happens only while the list is empty. If the asset is missing or no line
		// resolves to a drawable, the list stays empty and every later call reads the file again.
		if (emojis.isEmpty()) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(app.getAssets().open("emoji"), "UTF-8"));
				String line;
				while ((line = br.readLine()) != null) {
					// Lines without a comma are skipped. A line like "smile.png,[smile]" gives the
					// name "smile" and the code "[smile]".
					String[] text = line.trim().split(",");
					if (text.length < 2) {
						continue;
					}
					String faceName = text[0].substring(0, text[0].lastIndexOf('.'));
					int resId = app.getResources().getIdentifier(faceName, "drawable", app.getPackageName());
					// Entries whose drawable does not exist are dropped, so the list and map hold
					// only emojis that can be shown. A repeated code appears twice in the list,
					// but the map keeps the last resource id.
					if (resId != 0) {
						ChatEmoji emoji = new ChatEmoji();
						emoji.setId(resId);
						emoji.setCharacter(text[1]);
						emoji.setFaceName(faceName);
						emojis.add(emoji);
						emojiMap.put(text[1], resId);
					}
				}
				br.close();
			} catch (IOException e) {
				Log.w(TAG, "getEmojis(): " + e.getMessage());
			}
		}
		return emojis;
	}

	/**
	 * 把文字中的表情代码换成图片
	 * 
	 * @param big
	 *            是否显示为大表情
	 */
	public SpannableString getExpressionString(Context context, boolean big, String str) {
		getEmojis(context);
		SpannableString spannable = new SpannableString(str);
		Matcher matcher = EMOJI_PATTERN.matcher(str);
		// Codes not found in the map stay as plain text.
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannable.setSpan(getImageSpan(context, resId, big), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/** 一个小表情, 用于插入输入框 */
	public SpannableString addFace(Context context, ChatEmoji emoji) {
		// The span covers the whole code, so the editable text still holds the code while showing
		// the picture.
		SpannableString spannable = new SpannableString(emoji.getCharacter());
		spannable.setSpan(getImageSpan(context, emoji.getId(), false), 0, spannable.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	private ImageSpan getImageSpan(Context context, int resId, boolean big) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Size is dp times display density; for example, 22 dp at density 2.0 gives a 44-pixel
		// square.
		int size = (int) ((big ? BIG_SIZE : SMALL_SIZE) * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
