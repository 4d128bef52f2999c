/*
 * Tests SM2Agreement's key exchange by building each party's public points from fixed private
 * scalars with Bouncy Castle, on the curve parameters the agreement object exposes. Both sides
 * then run, sponsor and responder, and must reach the same 16-byte key. The other tests cover a
 * peer point moved off the curve, the CalucX reduction of a coordinate, and how DeriveKey pads a
 * short x before it reaches SM2Encrypt's KDF.
 */
package com.drabeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;

public class SM2AgreementTest
{
	SM2Agreement sm2 = new SM2Agreement();
	byte[] idA = "ALICE123@YAHOO.COM".getBytes();
	byte[] idB = "BILL456@YAHOO.COM".getBytes();
	/**
	 * BigInteger.toByteArray puts a sign byte in front when the top bit is set, as it is for rA,
	 * so these arrays can be 33 bytes long.
	 */
	byte[] dA = new BigInteger("6FCBA2EF9AE0AB902BC3BDE3FF915D44BA4CC78F88E2F8E7F8996D3B8CCEEDEE", 16).toByteArray();
	byte[] rA = new BigInteger("83A2C9C8B96E5AF70BD480B472409A9A327257F1EBB73F5B073354B248668563", 16).toByteArray();
	byte[] dB = new BigInteger("5E35D7D3F3C54DBAC72E61819E730B019A84208CA3A35E4C2E353DFCCB2A3B53", 16).toByteArray();
	byte[] rB = new BigInteger("33FE21940342161C55619C4A0C060293D543C80AF19748CE176D83477DE71C80", 16).toByteArray();

	// d·G on the curve that SM2Agreement holds, as x and y
	byte[][] publicKey(byte[] d)
	{
		// new BigInteger(1, ...) reads each parameter as unsigned, so a leading sign byte or a
		// high top bit cannot make it negative.
		ECCurve curve = new ECCurve.Fp(new BigInteger(1, sm2.p), new BigInteger(1, sm2.a), new BigInteger(1, sm2.b));
		ECPoint q = curve.createPoint(new BigInteger(1, sm2.gx), new BigInteger(1, sm2.gy), false).multiply(new BigInteger(1, d));
		return new byte[][] { sm2.BigtoByte(q.getX().toBigInteger()), sm2.BigtoByte(q.getY().toBigInteger()) };
	}

	@Test
	public void sponsorAndResponderAgree()
	{
		byte[][] PA = publicKey(dA), RA = publicKey(rA), PB = publicKey(dB), RB = publicKey(rB);
		// The one-element arrays are out-parameters through which each side reports its key length
		// in bytes.
		int[] lenA = new int[1], lenB = new int[1];
		// Asking for 128 bits yields 128 / 8 = 16 bytes, which the asserts below check for both
		// sides.
		byte[] kA = sm2.SponsorGenSM2(128, idA, dA, rA, idB, PB[0], PB[1], RB[0], RB[1], lenA);
		byte[] kB = sm2.ResponsorGenSM2(128, idB, dB, rB, idA, PA[0], PA[1], RA[0], RA[1], lenB);
		assertEquals(16, kA.length);
		assertEquals(16, lenA[0]);
		assertEquals(16, lenB[0]);
		assertArrayEquals(kA, kB);
	}

	@Test
	public void rejectsPeerPointOffTheCurve()
	{
		byte[][] PB = publicKey(dB), RB = publicKey(rB);
		// With y raised by one, the point no longer satisfies the curve equation for this x, so
		// SponsorGenSM2 must return null.
		RB[1] = sm2.BigtoByte(new BigInteger(1, RB[1]).add(BigInteger.ONE));
		assertNull(sm2.SponsorGenSM2(128, idA, dA, rA, idB, PB[0], PB[1], RB[0], RB[1], new int[1]));
	}

	@Test
	public void shortXKeepsItsLowBits()
	{
		BigInteger x = BigInteger.valueOf(0x1234);
		// With a 256-bit order, the result is 2^127 plus the low 127 bits of x; 0x1234 is below
		// 2^127, so it is kept whole and 2^127 + 0x1234 comes back.
		assertEquals(BigInteger.ONE.shiftLeft(127).add(x), sm2.CalucX(x, 256));
	}

	@Test
	public void shortVxIsRightAlignedInTheKdfInput()
	{
		// A 31-byte vx must be right-aligned in a 32-byte field: the expected KDF input is 128
		// bytes (32 each for x, y, zA and zB), with vx copied to offsets 1 to 31 and everything
		// else left zero.
		byte[] vx = new byte[31], vy = new byte[32], z = new byte[32], input = new byte[128];
		java.util.Arrays.fill(vx, (byte)1);
		System.arraycopy(vx, 0, input, 1, 31);
		assertArrayEquals(new SM2Encrypt().SM2KDF(input, 128), sm2.DeriveKey(vx, vy, z, z, 128));
	}
}
