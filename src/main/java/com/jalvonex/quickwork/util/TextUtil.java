package com.jalvonex.quickwork.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * 文字样式工具
 *
 */
public class TextUtil {

	/** text中start到end的文字设为color色 */
	public static SpannableString challengeTypeHandle(String text, int color,
			int start, int end) {
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
