// Stand-in for the in-app billing helper library's Base64 (outside code, not served): plain Base64 encoding.
package com.valbevan.billing;

public class Base64 {
	private Base64() {
	}

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
