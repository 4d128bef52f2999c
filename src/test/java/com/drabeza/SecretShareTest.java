/*
 * Splits a secret into five shares and checks that any three of them, passed with their 1-based
 * indices, give back the secret. A second test checks that single shares of an all-zero secret do
 * not show a plain pattern.
 */
package com.drabeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SecretShareTest
{
	@Test
	public void anyThreeOfFiveSharesCombine()
	{
		byte[] secret = { 0x11, (byte)0xC8, 0x7F, (byte)0x80, 0 };
		byte[][] shares = SecretShare.split(secret);
		// The indices are the shares' 1-based positions, so shares[0], shares[2], shares[4] go
		// with 1, 3, 5.
		assertArrayEquals(secret, SecretShare.combine(shares[0], shares[2], shares[4], 1, 3, 5));
		assertArrayEquals(secret, SecretShare.combine(shares[1], shares[2], shares[3], 2, 3, 4));
	}

	@Test
	public void oneShareHidesTheSecret()
	{
		// 32 equal bytes: share 1 must not repeat one value, share 2 must not be all even
		byte[][] shares = SecretShare.split(new byte[32]);
		boolean differs = false, odd = false;
		// A 32-byte secret gives 128-byte shares, 4 bytes per secret byte; this loop compares
		// bytes 2 and 3 of each 4-byte group with those of the first group.
		for (int i = 4; i < 128; i += 4)
			differs |= shares[0][i + 3] != shares[0][3] || shares[0][i + 2] != shares[0][2];
		// Byte 3 of each group is tested for an odd value.
		for (int i = 3; i < 128; i += 4)
			odd |= (shares[1][i] & 1) == 1;
		assertTrue(differs);
		assertTrue(odd);
	}
}
