/*
 * Decodes Base64 text with Android's own decoder and DEFAULT flags.
 */
package com.velleren.easytimelapse.util;

public class Base64 {

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
