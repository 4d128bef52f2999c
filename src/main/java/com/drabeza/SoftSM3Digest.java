/*
 * Computes SM3 on top of GeneralDigest, which hands each big-endian word to processWord and, when
 * finishing, pads and calls processLength. After every 16 words, processBlock compresses them into
 * the chaining state V. doFinal writes V out and resets to IV, so the same instance can hash
 * again.
 */
package com.drabeza;

import org.bouncycastle.crypto.digests.GeneralDigest;

// SM3 hash of GM/T 0004-2012; GeneralDigest does the buffering and padding
public class SoftSM3Digest extends GeneralDigest
{
	private static final int DIGEST_LENGTH = 32;
	private static final int[] IV = {
		0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600,
		0xa96f30bc, 0x163138aa, 0xe38dee4d, 0xb0fb0e4e
	};

	private int[] V = new int[8];
	private int[] W = new int[68];
	private int wOff;

	public SoftSM3Digest()
	{
		reset();
	}

	public String getAlgorithmName()
	{
		return "SM3";
	}

	public int getDigestSize()
	{
		return DIGEST_LENGTH;
	}

	protected void processWord(byte[] in, int inOff)
	{
		W[wOff++] = ((in[inOff] & 0xff) << 24) | ((in[inOff + 1] & 0xff) << 16)
				| ((in[inOff + 2] & 0xff) << 8) | (in[inOff + 3] & 0xff);
		if (wOff == 16)
		{
			processBlock();
		}
	}

	protected void processLength(long bitLength)
	{
		// The bit length goes in W[14] and W[15]. If padding has already passed word 14, that
		// block is compressed first, and the length then lands in a freshly cleared block.
		if (wOff > 14)
		{
			processBlock();
		}
		W[14] = (int)(bitLength >>> 32);
		W[15] = (int)bitLength;
	}

	protected void processBlock()
	{
		int j;
		for (j = 16; j < 68; j++)
		{
			// Expands the 16 message words to 68, because the rounds read W[j] ^ W[j + 4] up to
			// W[67].
			W[j] = P1(W[j - 16] ^ W[j - 9] ^ rotl(W[j - 3], 15)) ^ rotl(W[j - 13], 7) ^ W[j - 6];
		}
		int A = V[0], B = V[1], C = V[2], D = V[3], E = V[4], F = V[5], G = V[6], H = V[7];
		for (j = 0; j < 64; j++)
		{
			int T = j < 16 ? 0x79cc4519 : 0x7a879d8a;
			int A12 = rotl(A, 12);
			int SS1 = rotl(A12 + E + rotl(T, j % 32), 7);
			int SS2 = SS1 ^ A12;
			int FF = j < 16 ? A ^ B ^ C : (A & B) | (A & C) | (B & C);
			int GG = j < 16 ? E ^ F ^ G : (E & F) | (~E & G);
			int TT1 = FF + D + SS2 + (W[j] ^ W[j + 4]);
			int TT2 = GG + H + SS1 + W[j];
			D = C;
			C = rotl(B, 9);
			B = A;
			A = TT1;
			H = G;
			G = rotl(F, 19);
			F = E;
			E = P0(TT2);
		}
		V[0] ^= A; V[1] ^= B; V[2] ^= C; V[3] ^= D;
		V[4] ^= E; V[5] ^= F; V[6] ^= G; V[7] ^= H;
		// Only words 0–15 are cleared because every block recomputes words 16–67. processLength
		// depends on words 0–13 being zero here.
		java.util.Arrays.fill(W, 0, 16, 0);
		wOff = 0;
	}

	public int doFinal(byte[] out, int outOff)
	{
		finish();
		for (int i = 0; i < 8; i++)
		{
			out[outOff + i * 4] = (byte)(V[i] >>> 24);
			out[outOff + i * 4 + 1] = (byte)(V[i] >>> 16);
			out[outOff + i * 4 + 2] = (byte)(V[i] >>> 8);
			out[outOff + i * 4 + 3] = (byte)V[i];
		}
		reset();
		return DIGEST_LENGTH;
	}

	public void reset()
	{
		super.reset();
		System.arraycopy(IV, 0, V, 0, 8);
		java.util.Arrays.fill(W, 0);
		wOff = 0;
	}

	// Z = SM3(ENTL || ID || a || b || xG || yG || x || y) of GM/T 0003
	public byte[] getSM2Za(byte[] x, byte[] y, byte[] id)
	{
		SM2Agreement curve = new SM2Agreement();
		// ENTL is the ID length in bits, written as two big-endian bytes; the 16-byte ID gives
		// 128, written as 0x00 then 0x80.
		int entl = id.length * 8;
		update((byte)(entl >> 8));
		update((byte)entl);
		update(id, 0, id.length);
		update(curve.a, 0, 32);
		update(curve.b, 0, 32);
		update(curve.gx, 0, 32);
		update(curve.gy, 0, 32);
		// x and y may have lost their leading zeros
		update(new byte[32 - x.length], 0, 32 - x.length);
		update(x, 0, x.length);
		update(new byte[32 - y.length], 0, 32 - y.length);
		update(y, 0, y.length);
		byte[] z = new byte[DIGEST_LENGTH];
		doFinal(z, 0);
		return z;
	}

	private static int rotl(int x, int n)
	{
		return (x << n) | (x >>> (32 - n));
	}

	private static int P0(int x)
	{
		return x ^ rotl(x, 9) ^ rotl(x, 17);
	}

	private static int P1(int x)
	{
		return x ^ rotl(x, 15) ^ rotl(x, 23);
	}
}
