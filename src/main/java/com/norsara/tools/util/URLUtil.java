/*
 * Static helpers that URL-encode and decode text as UTF-8; null or empty input gives null.
 */
package com.norsara.tools.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL编码与字符数据编码都是相互独立的
 */
public class URLUtil {

	private final static String ENC = "UTF-8";

	public static String encode(String src) {
		String sou = null;
		if (src != null && !src.isEmpty()) {
			try {
				// URLEncoder also escapes "/", so a path like /a/b becomes %2Fa%2Fb, usable as a
				// single key.
				sou = URLEncoder.encode(src, ENC);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sou;
	}

	public static String decode(String src) {
		String sou = null;
		if (src != null && !src.isEmpty()) {
			try {
				sou = URLDecoder.decode(src, ENC);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sou;
	}

}
