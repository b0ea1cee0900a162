/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hexadecimal.
 */
package com.ralvodor.util;

import java.security.MessageDigest;

public class Md5Util {
	
	public static String md5(String str){
		byte[] hash;
		try {
			MessageDigest digest   =   MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(str.getBytes("UTF-8"));
			hash   =   digest.digest();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, including a null input whose getBytes call throws, it returns at
			// most the first 20 characters of the input instead. String.valueOf makes a null input
			// come back as "null".
			return String.valueOf(str).substring(0, Math.min(String.valueOf(str).length(), 20));
		}
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            String s = Integer.toHexString(0xFF & hash[i]);
            // Pads single-digit bytes so that each byte gives two characters: 0x0A gives "0a", and
            // the 16 digest bytes give 32 characters.
            if (s.length() == 1) {
                hex.append("0").append(s);
            } else {
                hex.append(s);
            }
        }
		return hex.toString();
	}
}
