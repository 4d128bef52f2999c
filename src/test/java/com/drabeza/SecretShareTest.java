package com.drabeza;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SecretShareTest
{
	@Test
	public void anyThreeOfFiveSharesCombine()
	{
		byte[] secret = { 0x11, (byte)0xC8, 0x7F, (byte)0x80, 0 };
		byte[][] shares = SecretShare.split(secret);
		assertArrayEquals(secret, SecretShare.combine(shares[0], shares[2], shares[4], 1, 3, 5));
		assertArrayEquals(secret, SecretShare.combine(shares[1], shares[2], shares[3], 2, 3, 4));
	}
}
