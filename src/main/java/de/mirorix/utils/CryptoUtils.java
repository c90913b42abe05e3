package de.mirorix.utils;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of offline tiles: AES (CBC, PKCS5 padding) with a key and IV derived from a fixed
 * app constant. The CRC variant appends the CRC32 of the plain data before encrypting and checks
 * it when decrypting.
 */
public final class CryptoUtils {
	private static final String TILE_KEY_SEED = "de.mirorix.offline-tiles";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static CryptoUtils instance;

	private final SecretKeySpec mKey;
	private final IvParameterSpec mIv;

	private CryptoUtils() throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(TILE_KEY_SEED.getBytes());
		mKey = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
		mIv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
		Cipher.getInstance(TRANSFORMATION);
	}

	public static synchronized CryptoUtils getInstance() throws Exception {
		if (instance == null) {
			instance = new CryptoUtils();
		}
		return instance;
	}

	/**
	 * Plain data followed by its 4-byte CRC32, encrypted; null if encryption fails.
	 */
	public byte[] encryptDataCRC(byte[] data) {
		ByteBuffer buffer = ByteBuffer.allocate(data.length + 4);
		buffer.put(data).putInt((int) crc(data, data.length));
		return crypt(Cipher.ENCRYPT_MODE, buffer.array());
	}

	/**
	 * Decrypts data of encryptDataCRC; null if it cannot be decrypted or the CRC does not match.
	 */
	public byte[] decryptDataCRC(byte[] data) {
		byte[] plain = crypt(Cipher.DECRYPT_MODE, data);
		if (plain == null || plain.length < 4) {
			return null;
		}
		int length = plain.length - 4;
		if ((int) crc(plain, length) != ByteBuffer.wrap(plain, length, 4).getInt()) {
			return null;
		}
		return Arrays.copyOf(plain, length);
	}

	/**
	 * Decrypts data encrypted without CRC; null if it cannot be decrypted.
	 */
	public byte[] decryptData(byte[] data) {
		return crypt(Cipher.DECRYPT_MODE, data);
	}

	private byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, mKey, mIv);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			Log.e(getClass(), "crypt(): " + e.getMessage());
			return null;
		}
	}

	private static long crc(byte[] data, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		return crc.getValue();
	}
}
