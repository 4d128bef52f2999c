/*
 * Known-answer tests for SoftSM3Digest on "abc" and on "abcd" repeated 16 times, plus the Z value
 * for the sample key and ID "1234567812345678". The last check shows that a coordinate given in 31
 * bytes hashes the same as its 32-byte form with a leading zero.
 */
package com.drabeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class SoftSM3DigestTest
{
	static String sm3(String text)
	{
		SoftSM3Digest digest = new SoftSM3Digest();
		byte[] in = text.getBytes();
		byte[] out = new byte[32];
		digest.update(in, 0, in.length);
		digest.doFinal(out, 0);
		return new String(Hex.encode(out));
	}

	@Test
	public void knownAnswers()
	{
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", sm3("abc"));
		StringBuilder abcd = new StringBuilder();
		// Sixteen copies of "abcd" make 64 bytes, exactly one 512-bit block, so the padding must
		// spill into a second block.
		for (int i = 0; i < 16; i++)
		{
			abcd.append("abcd");
		}
		assertEquals("debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732", sm3(abcd.toString()));
	}

	@Test
	public void signerZ()
	{
		SoftSM3Digest digest = new SoftSM3Digest();
		byte[] x = Hex.decode(SM2SignTest.X);
		byte[] y = Hex.decode(SM2SignTest.Y);
		byte[] id = "1234567812345678".getBytes();
		assertEquals("b2e14c5c79c6df5b85f4fe7ed8db7a262b9da7e07ccb0ea9f4747b8ccda8a4f3", new String(Hex.encode(digest.getSM2Za(x, y, id))));
		// a coordinate without its leading zero byte hashes as the full 32 bytes
		x[0] = 0;
		assertArrayEquals(digest.getSM2Za(x, y, id), digest.getSM2Za(Arrays.copyOfRange(x, 1, 32), y, id));
	}
}
