/*
 * Checks SM2Encrypt in three ways: a round trip under the sample key pair, its refusal of
 * plaintext over 160 bytes, and decryption of a ciphertext that arrives as SM2Cipher DER. That DER
 * is rewritten into SM2Encrypt's fixed 260-byte layout by knownCiphertext. Flipping one bit of the
 * stored hash, or of C1's y coordinate, must make decryption return null.
 */
package com.drabeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import com.welmera.sm2.SM2Cipher;

public class SM2EncryptTest
{
	// SM2Cipher DER made by another implementation for "encryption standard"
	static final String CIPHER = "307b02203f4558dc778b51570b3eae2947b6a20fdce5836a4fc66917c4575ee94d084b4c022075c4573e9160daae4673d4656846c823fb2b55642be49018f148a593892df75b04209c342724946b9236fd315f6d8f95f98d1cf639405f254fe00ead32d58e52d7250413d95ec4dade12e2fa3674b1fbe3c9652c0bc813";

	/**
	 * Writes v as a 32-byte big-endian field at off: a 33-byte value loses its sign byte, and a
	 * shorter value sits at the right with the zeros already in out ahead of it.
	 */
	static void putCoordinate(BigInteger v, byte[] out, int off)
	{
		byte[] b = v.toByteArray();
		int len = Math.min(b.length, 32);
		System.arraycopy(b, b.length - len, out, off + 32 - len, len);
	}

	// the SM2Cipher laid into SM2Encrypt's layout
	static byte[] knownCiphertext() throws Exception
	{
		SM2Cipher cipher = SM2Cipher.getInstance(ASN1Object.fromByteArray(Hex.decode(CIPHER)));
		byte[] c2 = cipher.getCipherText().getOctets();
		// Layout: byte 0 holds the C2 length, x fills 4 to 35, y fills 36 to 67, C2 starts at 68
		// with room for 160 bytes, and the 32-byte hash fills 228 to 259 (68 + 160 = 228, 228 + 32
		// = 260).
		byte[] data = new byte[260];
		data[0] = (byte)c2.length;
		putCoordinate(cipher.getX().getValue(), data, 4);
		putCoordinate(cipher.getY().getValue(), data, 36);
		System.arraycopy(c2, 0, data, 68, c2.length);
		System.arraycopy(cipher.getHASH().getOctets(), 0, data, 228, 32);
		return data;
	}

	@Test
	public void encryptThenDecrypt()
	{
		SM2Encrypt sm2 = new SM2Encrypt();
		byte[] text = "encryption standard".getBytes();
		byte[] cipher = sm2.SM2EncryptData(text, Hex.decode(SM2SignTest.X), Hex.decode(SM2SignTest.Y));
		assertArrayEquals(text, sm2.SM2DecryptData(cipher, Hex.decode(SM2SignTest.D)));
		// C2 holds 160 bytes at most
		assertNull(sm2.SM2EncryptData(new byte[161], Hex.decode(SM2SignTest.X), Hex.decode(SM2SignTest.Y)));
	}

	@Test
	public void decryptsAnotherImplementationsCiphertext() throws Exception
	{
		byte[] text = new SM2Encrypt().SM2DecryptData(knownCiphertext(), Hex.decode(SM2SignTest.D));
		assertEquals("encryption standard", new String(text));
	}

	@Test
	public void rejectsChangedHashOrC1OffTheCurve() throws Exception
	{
		byte[] cipher = knownCiphertext();
		// Byte 228 is the first byte of the stored hash, so the check on the decrypted text must
		// fail.
		cipher[228] ^= 1;
		assertNull(new SM2Encrypt().SM2DecryptData(cipher, Hex.decode(SM2SignTest.D)));
		cipher = knownCiphertext();
		// Byte 67 is the last byte of C1's y coordinate, so the altered point leaves the curve.
		cipher[67] ^= 1;
		assertNull(new SM2Encrypt().SM2DecryptData(cipher, Hex.decode(SM2SignTest.D)));
	}
}
