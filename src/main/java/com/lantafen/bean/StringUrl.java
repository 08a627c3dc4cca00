/*
 * URL-decodes a string as UTF-8, e.g. "a%20b+c" becomes "a b c".
 */
package com.lantafen.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUrl {
	public String doUrl(String encoded){
		String str = null;
		try {
			str = URLDecoder.decode(encoded, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
		
	}

}
