/*
 * Encodes bytes as standard Base64 on one line, since NO_WRAP adds no line breaks.
 */
package com.lanlelio.sanfu.utils;

import android.util.Base64;

public class Secret_Base64Utils {

	/**
	 * 标准Base64编码(不换行)
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

}
