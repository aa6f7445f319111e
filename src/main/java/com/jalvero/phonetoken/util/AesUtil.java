/*
 * Encrypts text with AES in ECB mode with PKCS5 padding, using the password's raw bytes as the
 * key, and returns the ciphertext as Base64 text.
 */
package com.jalvero.phonetoken.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesUtil {

	/** 
	 * 加密 
	 *  
	 * @param password  加密密码 
	 * @param content 需要加密的内容 
	 * @return Base64 编码后的密文
	 */  
	public static String encrypt(String password, String content) {
		byte[] result = null;
		try {  
			// The password's bytes in the platform default charset become the key with no
			// derivation, so their length (16, 24 or 32 bytes for AES) sets the key size.
			Key key = toAesKey(password);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// PKCS5Padding
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The content is also turned into bytes with the platform default charset.
			result = cipher.doFinal(content.getBytes());
		} catch (Exception e) {  
			e.printStackTrace();
		} 
		System.out.println("qxwwwwwwwwwwwwwww------------" + new String(Base64.encodeBase64(result)) + "____________________________");
		return new String(Base64.encodeBase64(result));  
	}  

	private  static Key toAesKey(String key){  
		SecretKeySpec keySpec = null;
		try {  
			keySpec = new SecretKeySpec(key.getBytes(), "AES");

		} catch (Exception e) {  
			e.printStackTrace();
			throw e;
		}  
		return keySpec;  
	} 

}
