/*
 * Decrypts stored question text by Base64-decoding it and then running AES/CBC/PKCS5Padding with a
 * built-in key and IV taken as UTF-8 bytes.
 */
package com.elmero.doctor.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 题库中题干、解析、选项内容以 AES/CBC/PKCS5Padding 加密后 Base64 保存，这里解密显示。
 */
public class AESUtils {
	private static final String KEY = "ElmeroDoctorBank";
	private static final String IV = "QuestionBank2016";

	/**
	 * 解密；无法解密时返回空串
	 */
	public static String DecryptDoNet(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The key must encode to 16, 24 or 32 bytes and the IV to 16, or init throws and the
			// method returns "".
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(IV.getBytes("UTF-8")));
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			// Null text, malformed Base64 and wrong padding all land here, so an empty result
			// cannot tell bad data from empty data.
			return "";
		}
	}
}
