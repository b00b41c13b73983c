/*
 * Encrypts and decrypts UTF-8 strings with triple DES in CBC mode, deriving the 24-byte key from a
 * passphrase string. encrypt returns the cipher bytes and decrypt turns them back into a string,
 * and each returns null if any step throws. Both methods repeat the same key derivation and zero
 * IV, so a change to one must be made in the other or round trips stop matching.
 */
package com.brivelia.textmymail;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDES {
	public static void main(String[] args) throws Exception {
		final String test = "Name";
 		final TripleDES tt = new TripleDES();
 		byte[] codedtext =  tt.encrypt(test,test);
 		String decodedtext = tt.decrypt(test, codedtext);
 		
		System.out.println(codedtext);
		System.out.println(decodedtext);
	}
	
	public byte[] encrypt(String keySource, String message){
		byte[] cipherText = null;
		 
		try {
		   	int keyNum = keySource.hashCode();
	       	String keyStr = String.valueOf(keyNum);
	       	// The key text is the decimal hashCode cut to 10 characters; only negative values can
	       	// be longer, so -1234567890 (11 characters) becomes -123456789.
	       	if (keyStr.length() > 10) keyStr = keyStr.substring(0, 10);

		   	MessageDigest md = MessageDigest.getInstance("md5");
	       	final byte[] digestOfPassword = md.digest(keyStr.getBytes("utf-8"));
			// MD5 gives 16 bytes, so copying to 24 pads the end with zeros, which the loop below
			// then overwrites.
			final byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
			// Copy the first 8 key bytes into the last 8 (two-key triple DES)
			for (int j = 0, k = 16; j < 8;) keyBytes[k++] = keyBytes[j++];

			final SecretKey key = new SecretKeySpec(keyBytes, "DESede");
			final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			final Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);

			final byte[] plainTextBytes = message.getBytes("utf-8");
			 // PKCS5 padding rounds up to whole 8-byte blocks, so a 4-byte message such as Name
			 // yields 8 bytes and an 8-byte message yields 16.
			 cipherText = cipher.doFinal(plainTextBytes);
			
			
		}
		catch(Exception e) {
			
		}
		
		return cipherText;
	}
	
	public String decrypt(String keySource, byte[] message){
		String rtn = null;
		 
		try {
			int keyNum = keySource.hashCode();
	       	String keyStr = String.valueOf(keyNum);
	       	if (keyStr.length() > 10) keyStr = keyStr.substring(0, 10);

	       	
		   	MessageDigest md = MessageDigest.getInstance("md5");
	       	final byte[] digestOfPassword = md.digest(keyStr.getBytes("utf-8"));
			final byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
			// Copy the first 8 key bytes into the last 8 (two-key triple DES)
			for (int j = 0, k = 16; j < 8;) keyBytes[k++] = keyBytes[j++];

			final SecretKey key = new SecretKeySpec(keyBytes, "DESede");
			final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			final Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			
			decipher.init(Cipher.DECRYPT_MODE, key, iv);
			
			final byte[] plainText = decipher.doFinal(message);
			
			rtn = new String(plainText, "UTF-8");
			
		}
		catch(Exception e) {
			e.getMessage();
		}
		
		return rtn;
	}
}
