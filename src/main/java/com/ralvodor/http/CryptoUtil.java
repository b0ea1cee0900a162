/*
 * Encrypts and decrypts payloads with AES in CBC mode with PKCS5 padding, a 16-character key and a
 * fixed IV, combined with gzip and with Base64 through ByteStringCodec. encryptParams turns a
 * parameter map into JSON, then compresses, encrypts and encodes it as encrypt_data, and
 * decryptResponse reverses that for a JSON body. Both load the key lazily into the static
 * cachedKey through RequestKey. The low-level encrypt methods return null on a bad key, and the
 * decrypt methods also return null on any failure.
 */
package com.ralvodor.http;

import android.text.TextUtils;

import com.ralvodor.reqkey.RequestKey;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 加密工具类
 */
public class CryptoUtil {
	private static String requestKey;
	/**
	 * Filled on first use by encryptParams or decryptResponse; a failed load leaves it empty, so
	 * the next call tries again.
	 */
	private static String cachedKey;
	public CryptoUtil() {
	}

	public String getRequestKey() {
		return CryptoUtil.requestKey;
	}

	public static void setRequestKey(String requestKey) {
		CryptoUtil.requestKey = requestKey;
	}

	//加密

	public static String encryptText(String sSrc, String sKey) throws Exception {
		String res = null;
		if (sKey == null) {
			System.out.print("Key为空null");
		} else if (sKey.length() != 16) {
			System.out.print("Key长度不是16位");
		} else {
			// The plaintext is gzipped and turned into Base64 text first, those characters are
			// what get encrypted, and the ciphertext is then Base64-encoded again.
			String data = gzipEncodeString(sSrc);
			// The length check counts characters, but the AES key is the platform-charset bytes of
			// the string, so 16 characters give 128 bits only when each character encodes to one
			// byte.
			byte[] raw = sKey.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
			IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			byte[] encrypted = cipher.doFinal(data.getBytes());
			res = ByteStringCodec.encode(encrypted);
		}
		return res;
	}

	public static byte[] encryptBytes(byte[] data, String sKey) throws Exception {
		byte[] encrypted = null;
		if (sKey == null) {
			System.out.print("Key为空null");
		} else if (sKey.length() != 16) {
			System.out.print("Key长度不是16位");
		} else {
			byte[] raw = sKey.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
			IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			encrypted = cipher.doFinal(data);
		}
		return encrypted;
	}


	// 解密
	public static String decryptText(String sSrc, String sKey) throws Exception {
		String decrypted = null;
		try {
			// 判断Key是否正确
			if (sKey == null) {
				System.out.print("Key为空null");
			} else if (sKey.length() != 16) {
				System.out.print("Key长度不是16位");
			} else {
				byte[] raw = sKey.getBytes("ASCII");
				SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
				// Malformed Base64 makes decode return null, which fails in doFinal and is caught
				// below, leaving the result null.
				byte[] encrypted1 = ByteStringCodec.decode(sSrc);
				try {
					 byte[] original = cipher.doFinal(encrypted1);
                     decrypted = new String(original);
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		} catch (Exception ex) {
			// Failures in key setup or cipher creation are printed here, and the method returns
			// null instead of throwing.
			System.out.println(ex.toString());
		}
		return decrypted;
	}

	public static byte[] decryptBytes(byte[] encrypt, String sKey) throws Exception {
		byte[] decrypted = null;
		try {
			// 判断Key是否正确
			if (sKey == null) {
				System.out.print("Key为空null");
			} else if (sKey.length() != 16) {
				System.out.print("Key长度不是16位");
			} else {
				byte[] raw = sKey.getBytes("ASCII");
				SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
				try {
					byte[] original = cipher.doFinal(encrypt);
					decrypted = original;
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
		return decrypted;
	}


	/**
	 * gzip压缩字符串
	 *
	 * @param str 压缩字符串
	 * @return 压缩后的字符串转码的base64编码
	 * @throws IOException
	 */
	public static String gzipEncodeString(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes());
		// close() must come before toByteArray, because it finishes the gzip stream and writes its
		// trailer.
		gzip.close();
		return ByteStringCodec.encode(out.toByteArray());
	}

	/**
	 * gzip压缩byte[]
	 *
	 * @param bytes 压缩字节
	 * @return 压缩后的字节
	 * @throws IOException
	 */
	public static byte[] gzipEncodeBytes(byte[] bytes) throws IOException {
		if (bytes == null || bytes.length == 0) {
			return bytes;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(bytes);
		gzip.close();
		return out.toByteArray();
	}

	/**
	 * gzip解压缩字符串,返回字符串
	 *
	 * @param str 压缩字符串
	 * @return 解压缩后的字符串
	 * @throws IOException
	 */
	public static String gzipDecodeString(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(
				ByteStringCodec.decode(str));
		GZIPInputStream gzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int offset = -1;
		// Reads in 256-byte chunks until read returns -1 at the end of the gzip data.
		while ((offset = gzip.read(buffer)) >= 0) {
			out.write(buffer, 0, offset);
		}
		// Converts the bytes with the platform default charset.
		return out.toString();
	}

	/**
	 * gzip解压缩字节，返回字节
	 *
	 * @param bytes 压缩字节
	 * @return 解压缩后的字节
	 * @throws IOException
	 */
	public static byte[] gzipDecodeBytes(byte[] bytes) throws IOException {
		if (bytes == null || bytes.length == 0) {
			return bytes;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(
				bytes);
		GZIPInputStream gzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int offset = -1;
		while ((offset = gzip.read(buffer)) >= 0) {
			out.write(buffer, 0, offset);
		}
		return out.toByteArray();
	}

	/**
	 * 加密参数
	 */
	public static Map<String, String> encryptParams(String url, boolean encryptPutData, Map<String, String> params) {
		if (TextUtils.isEmpty(cachedKey)) {
			cachedKey = loadRequestKey();
		}
		Map<String, String> newParam = params;
		try {
			// Only URLs containing 'api3.' are encrypted; for every other URL the caller's own map
			// object is returned as it is.
			if (url.contains("api3.")) {
				HashMap<String, String> encryptedParam = new HashMap<>();
				String plainData = GsonUtil.toJson(params);
				// 先gzip压缩，再AES加密
				byte[] encryptBytes = CryptoUtil.encryptBytes(CryptoUtil.gzipEncodeBytes(plainData.getBytes()), cachedKey);
				String encryptData = ByteStringCodec.encode(encryptBytes);
				// When encryptPutData is set, the Base64 text is also URL-encoded, because '+',
				// '/' and '=' carry meaning in query strings and form bodies.
				encryptedParam.put("encrypt_data", encryptPutData ? URLEncoder.encode(encryptData) : encryptData);
				if (TextUtils.isEmpty(cachedKey)) {
					encryptedParam.put("plain_data", plainData);
				}
				newParam = encryptedParam;
			}
		} catch (Exception e) {
			// ignore
		}
		// Any exception above leaves newParam as the original map.
		return newParam;
	}

	/**
	 * 解密返回值
	 */
	public static String decryptResponse(String respString) {
		if (TextUtils.isEmpty(cachedKey)) {
			cachedKey = loadRequestKey();
		}
		try {
			// Without a key nothing is decrypted; the body is logged and returned unchanged.
			if (TextUtils.isEmpty(respString) || TextUtils.isEmpty(cachedKey)) {
				AppLogger.logError("encrypt_data", "resp_empty"+respString);
			} else {
				JSONObject obj = new JSONObject(respString);
				String encryptData = obj.getString("encrypt_data");
				// Reverses encryptParams by Base64 decoding, AES decrypting, gunzipping and then
				// reading UTF-8 text; a null from any step reaches the empty check, and the raw
				// body is returned.
				byte[] plainDataBytes = CryptoUtil.gzipDecodeBytes(CryptoUtil.decryptBytes(ByteStringCodec.decode(encryptData), cachedKey));
				String json = org.apache.commons.codec.binary.StringUtils.newStringUtf8(plainDataBytes);
				if (!TextUtils.isEmpty(json)) {
					return json;
				}
			}
		} catch (Exception e) {
			AppLogger.logError("encrypt_data", "resp_emptyerror"+e.getMessage());
			AppLogger.logError("encrypt_data", "resp_emptyerror"+respString);
			// ignore
		}
		// Returning respString on every failure means callers cannot tell a plain body from one
		// that failed to decrypt.
		return respString;
	}


	private static String loadRequestKey() {
		String reqKey = null;
		try {
			reqKey = RequestKey.getReqKey();
		}catch (Throwable e) {
			// Catching Throwable turns errors as well as exceptions from RequestKey into a
			// recorded failure and a null key.
			LogManager.getInstance().recordException(e, false);
		}
		return reqKey;
	}


}
