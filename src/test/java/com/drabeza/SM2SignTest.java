/*
 * Signs and verifies with the fixed sample key pair, where each message is first hashed by digest
 * into e = SM3(Z || M). A fresh signature must verify, and must fail for a changed message or a
 * zero r. A fixed signature made elsewhere for "message digest" must also verify.
 */
package com.drabeza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class SM2SignTest
{
	// sample key pair of GM/T 0003.5
	static final String D = "3945208F7B2144B13F36E38AC6D39F95889393692860B51A42FB81EF4DF7C5B8";
	static final String X = "09F9DF311E5421A150DD7D161E4BC5C672179FAD1833FC076BB08FF356F35020";
	static final String Y = "CCEA490CE26775A52DC6EA718CC1AA600AED05FBF35E084A6632F6072DA9AD13";

	// e = SM3(Z || M) with ID "1234567812345678"
	static byte[] digest(String message)
	{
		SoftSM3Digest sm3 = new SoftSM3Digest();
		// Z binds the public key and the ID into the hash, so verification only succeeds with the
		// same key and ID used here.
		byte[] z = sm3.getSM2Za(Hex.decode(X), Hex.decode(Y), "1234567812345678".getBytes());
		byte[] m = message.getBytes();
		byte[] e = new byte[32];
		sm3.update(z, 0, z.length);
		sm3.update(m, 0, m.length);
		sm3.doFinal(e, 0);
		return e;
	}

	@Test
	public void signThenVerify()
	{
		SM2Sign sm2 = new SM2Sign();
		// The result is 64 bytes: r in the first 32, s in the last 32.
		byte[] sig = sm2.SM2SignData(digest("message"), Hex.decode(D));
		byte[] r = Arrays.copyOfRange(sig, 0, 32);
		byte[] s = Arrays.copyOfRange(sig, 32, 64);
		assertTrue(sm2.SM2VerifyData(digest("message"), r, s, Hex.decode(X), Hex.decode(Y)));
		assertFalse(sm2.SM2VerifyData(digest("massage"), r, s, Hex.decode(X), Hex.decode(Y)));
		// r = 0 falls outside the range 1 to n-1, so verification must reject it.
		assertFalse(sm2.SM2VerifyData(digest("message"), new byte[32], s, Hex.decode(X), Hex.decode(Y)));
	}

	@Test
	public void verifiesAnotherImplementationsSignature()
	{
		byte[] r = Hex.decode("37C5665C6661DD5C09A2F3D0F5A991CE19DE0D662D99CC9719217AB321D055AF");
		byte[] s = Hex.decode("C0E0CCB152C951E198656DB702CFF76A6E2AB2A38CC8E4C23DEFE17F3321D0F0");
		assertTrue(new SM2Sign().SM2VerifyData(digest("message digest"), r, s, Hex.decode(X), Hex.decode(Y)));
	}
}
