/*
 * Carries an enveloped SM2 key pair: the symmetric algorithm identifier, the symmetric key
 * encrypted as an SM2Cipher, the SM2 public key and the encrypted private key bits. Parsing and
 * encoding both use that four-element order. The middle two elements go through
 * SM2Cipher.getInstance and SM2PublicKey.getInstance, so a nested sequence and a bit string become
 * those objects. No version field is kept or written.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.util.Enumeration;

public class SM2EnvelopedKey extends ASN1Encodable {
	AlgorithmIdentifier symAlgID;
	SM2Cipher symEncryptedKey;
	SM2PublicKey Sm2PublicKey;
	DERBitString Sm2EncryptedPrivateKey;

	public SM2EnvelopedKey(ASN1Sequence seq) {
		Enumeration e = seq.getObjects();

		symAlgID = AlgorithmIdentifier.getInstance(e.nextElement());
		symEncryptedKey = SM2Cipher.getInstance(e.nextElement());
		// SM2PublicKey.getInstance accepts a DERBitString here and copies X and Y out of its
		// bytes, so this element needs at least 65 bytes.
		Sm2PublicKey = SM2PublicKey.getInstance(e.nextElement());
		// Cast directly, unlike the three fields above, so it must already be a DERBitString.
		Sm2EncryptedPrivateKey = (DERBitString) e.nextElement();

	}

	public SM2EnvelopedKey(AlgorithmIdentifier symalgID,
			SM2Cipher symEncryptedKey, SM2PublicKey Sm2PublicKey,
			DERBitString Sm2EncryptedPrivateKey) {
		this.symAlgID = symalgID;
		this.symEncryptedKey = symEncryptedKey;
		this.Sm2PublicKey = Sm2PublicKey;
		this.Sm2EncryptedPrivateKey = Sm2EncryptedPrivateKey;
	}

	public static SM2EnvelopedKey getInstance(Object o) {
		if (o instanceof SM2EnvelopedKey) {
			return (SM2EnvelopedKey) o;
		}
		if (o instanceof ASN1Sequence) {
			return new SM2EnvelopedKey((ASN1Sequence) o);
		}

		throw new IllegalArgumentException("unknown object in factory: "
				+ o.getClass().getName());
	}

	public AlgorithmIdentifier getAlgID() {
		return symAlgID;
	}

	public SM2Cipher getSymEncryptedKey() {
		return symEncryptedKey;
	}

	public SM2PublicKey getSm2PublicKey() {
		return Sm2PublicKey;
	}

	public DERBitString getSm2EncryptedPrivateKey() {
		return Sm2EncryptedPrivateKey;
	}

	public DERObject toASN1Object() {

		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(symAlgID);
		v.add(symEncryptedKey);
		v.add(Sm2PublicKey);
		v.add(Sm2EncryptedPrivateKey);

		return new BERSequence(v);
	}

}
