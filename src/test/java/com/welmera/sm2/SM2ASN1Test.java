package com.welmera.sm2;

import static org.junit.Assert.assertEquals;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.junit.Test;

public class SM2ASN1Test
{
	SM2Cipher cipher = new SM2Cipher(new DERInteger(0x1234), new DERInteger(0x5678),
			new DEROctetString(new byte[32]), new DEROctetString("text".getBytes()));

	@Test
	public void cipherReadsBackFromItsDER() throws Exception
	{
		SM2Cipher read = SM2Cipher.getInstance(ASN1Object.fromByteArray(cipher.getEncoded()));
		assertEquals(cipher.getX(), read.getX());
		assertEquals(cipher.getY(), read.getY());
		assertEquals(cipher.getHASH(), read.getHASH());
		assertEquals(cipher.getCipherText(), read.getCipherText());
	}
}
