package app.inspection;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
	 /** PBKDF2 rounds of the password verifier, so that each guess at a stored one is slow. */
	 private static final int PASSWORD_HASH_ITERATIONS = 20000;

	 /**
	  * Encrypts with AES/CBC; keyAndIv holds the Base64 key and IV separated by "]". Each call
	  * uses a fresh random IV, which is put before the result and separated from it by "]".
	  */
	 public static String encrypt(String stringToBeEncrypted, String keyAndIv) {
		 String result = null;
		 
		 try {
			final Cipher ciphertext = Cipher.getInstance("AES/CBC/PKCS5Padding");
		    final String[] parts = keyAndIv.split("]");
		    byte[] key = Base64.decode(parts[0], Base64.DEFAULT);
		    byte[] iv  = new byte[ciphertext.getBlockSize()];
		    new SecureRandom().nextBytes(iv);
			SecretKeySpec ks = new SecretKeySpec(key, "AES");
			ciphertext.init(Cipher.ENCRYPT_MODE, ks, new IvParameterSpec(iv));
			result = Base64.encodeToString(iv, Base64.DEFAULT) + "]"
					+ Base64.encodeToString(ciphertext.doFinal(stringToBeEncrypted.getBytes("UTF-8")), Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		 
		 return result;
	 }
	 
	 /**
	  * Decrypts Base64 AES/CBC data; returns an empty string on failure. Data that starts with its
	  * own IV and "]" uses that IV, other data the IV of keyAndIv.
	  */
	 public static String decrypt(String stringToBeDecrypted, String keyAndIv) {
		 String result = "";

		try {
			final Cipher ciphertext = Cipher.getInstance("AES/CBC/PKCS5Padding");
			final String[] parts = keyAndIv.split("]");
			byte[] key = Base64.decode(parts[0], Base64.DEFAULT);
			byte[] iv  = Base64.decode(parts[1], Base64.DEFAULT);
			if (stringToBeDecrypted.contains("]")) {
				final String[] ivAndData = stringToBeDecrypted.split("]");
				iv = Base64.decode(ivAndData[0], Base64.DEFAULT);
				stringToBeDecrypted = ivAndData[1];
			}
			SecretKeySpec ks = new SecretKeySpec(key, "AES");
			ciphertext.init(Cipher.DECRYPT_MODE, ks, new IvParameterSpec(iv));
			result = new String(ciphertext.doFinal(Base64.decode(stringToBeDecrypted.getBytes("UTF-8"), Base64.DEFAULT)), "UTF-8");

		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		 return result;
	 }
	 
	 /**
	  * Derives a key from the password and a random salt and appends a random IV, joined by "]".
	  */
	 public static String generateKeyAndIv(String password) {
		 String keyAndIv = null;
		 
		 try {
			final SecureRandom rand = new SecureRandom();
						
			final KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256, rand);
			
			final SecretKey key = generator.generateKey();
			final byte[] keyBytes = key.getEncoded();

			final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			final KeySpec spec = new PBEKeySpec(password.toCharArray(), keyBytes, 125, 256);
			final SecretKey newGeneratedKey = factory.generateSecret(spec);
			final byte[] keyOut = newGeneratedKey.getEncoded();
			
			final Cipher cipherAES = Cipher.getInstance("AES/CBC/PKCS5Padding");
			final byte[] ivBytes = new byte[cipherAES.getBlockSize()];
			
			rand.nextBytes(ivBytes);
		
			keyAndIv = Base64.encodeToString(keyOut, Base64.DEFAULT) + "]" + Base64.encodeToString(ivBytes, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		 
		 return keyAndIv;
	 }
	 
	 /**
	  * Slow password verifier: PBKDF2 of the password with the key part of keyAndIv as salt,
	  * Base64 encoded.
	  */
	 public static String passwordHash(String password, String keyAndIv) {
		 String result = null;

		 try {
			final byte[] salt = Base64.decode(keyAndIv.split("]")[0], Base64.DEFAULT);
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			final KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, PASSWORD_HASH_ITERATIONS, 256);
			result = Base64.encodeToString(factory.generateSecret(spec).getEncoded(), Base64.DEFAULT).trim();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}

		 return result;
	 }

	 /**
	  * HMAC-SHA256 of the message using the key part of keyAndIv, Base64 encoded.
	  */
	 public static String hmacSha256(String mesg, String keyAndIv) {
		 String result = null;
		 
		 try {
			final String[] parts = keyAndIv.split("]");
			final byte[] key = Base64.decode(parts[0], Base64.DEFAULT);
			final Mac hmac = Mac.getInstance("HmacSHA256");
			final SecretKeySpec secretkey = new SecretKeySpec(key, "HmacSHA256");
			hmac.init(secretkey);
			
			final byte[] hashBytes = hmac.doFinal(mesg.getBytes());
			final String encoded = Base64.encodeToString(hashBytes, Base64.DEFAULT);

			result = encoded.trim();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		 
		 return result;
	 }
}
