/*
 * Encodes SM2 ASN.1 structures to DER, parses them back through ASN1Object.fromByteArray and
 * getInstance, and compares them field by field. It covers SM2Cipher alone, and SM2EnvelopedKey
 * nested inside SM2EnvelopedData with an SM2EncryptedContentInfo.
 */
package com.welmera.sm2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.Test;

public class SM2ASN1Test
{
	/**
	 * Shared ciphertext: small x and y, a zero 32-byte hash and the bytes of "text".
	 */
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

	@Test
	public void envelopeReadsBackFromItsDER() throws Exception
	{
		// An uncompressed point takes 65 bytes: 0x04, then 32 bytes of x, then 32 bytes of y,
		// which here ends in 1.
		byte[] point = new byte[65];
		point[0] = 0x04;
		point[64] = 0x01;
		// One AlgorithmIdentifier is used both in the key and as the content encryption algorithm,
		// so both read-back values are compared against it.
		AlgorithmIdentifier sm4 = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.10197.1.104"));
		SM2EnvelopedKey key = new SM2EnvelopedKey(sm4, cipher,
				SM2PublicKey.getInstance(new DERBitString(point)), new DERBitString(new byte[32]));
		SM2EncryptedContentInfo content = new SM2EncryptedContentInfo(new DERObjectIdentifier("1.2.156.10197.6.1.4.2.1"),
				sm4, new DEROctetString("content".getBytes()));
		SM2EnvelopedData data = new SM2EnvelopedData(new DERSet(key), content);

		SM2EnvelopedKey readKey = SM2EnvelopedKey.getInstance(ASN1Object.fromByteArray(key.getEncoded()));
		assertEquals(sm4, readKey.getAlgID());
		assertEquals(cipher.getCipherText(), readKey.getSymEncryptedKey().getCipherText());
		// The public keys are compared through their ASN.1 objects.
		assertEquals(key.getSm2PublicKey().toASN1Object(), readKey.getSm2PublicKey().toASN1Object());
		assertEquals(key.getSm2EncryptedPrivateKey(), readKey.getSm2EncryptedPrivateKey());

		SM2EnvelopedData readData = SM2EnvelopedData.getInstance(ASN1Object.fromByteArray(data.getEncoded()));
		// The recipient infos come back as a set; its first element is parsed again and compared
		// by its encoded bytes.
		assertArrayEquals(key.getEncoded(), SM2EnvelopedKey.getInstance(readData.getSM2RecipientInfo().getObjectAt(0)).getEncoded());
		SM2EncryptedContentInfo readContent = readData.getSM2EncryptedContentInfo();
		assertEquals(content.getContentType(), readContent.getContentType());
		assertEquals(sm4, readContent.getContentEncryptionAlgorithm());
		assertEquals(content.getEncryptedContent(), readContent.getEncryptedContent());
	}
}
