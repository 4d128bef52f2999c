/*
 * Holds an SM2 ciphertext as four ASN.1 parts: a point's X and Y integers, a hash octet string and
 * the encrypted bytes. It converts between that object and an ASN.1 sequence. The sequence
 * constructor and toASN1Object use the same order (X, Y, hash, ciphertext), so a parsed value
 * re-encodes to a sequence of the same four elements.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;

import java.util.Enumeration;

public class SM2Cipher extends ASN1Encodable {
	DERInteger XCoordinate;
	DERInteger YCoordinate;
	DEROctetString HASH;
	DEROctetString CipherText;

	/**
	 * Reads exactly the first four elements in order and ignores any extra ones; an element of the
	 * wrong type throws ClassCastException at its cast.
	 */
	public SM2Cipher(ASN1Sequence seq) {

		Enumeration e = seq.getObjects();

		XCoordinate = (DERInteger) e.nextElement();
		YCoordinate = (DERInteger) e.nextElement();
		HASH = (DEROctetString) e.nextElement();
		CipherText = (DEROctetString) e.nextElement();
	}

	public SM2Cipher(DERInteger XCoordinate, DERInteger YCoordinate,
			DEROctetString HASH, DEROctetString CipherText) {

		this.XCoordinate = XCoordinate;
		this.YCoordinate = YCoordinate;
		this.HASH = HASH;
		this.CipherText = CipherText;
	}

	/**
	 * A null argument fails both instanceof tests and then throws NullPointerException from
	 * getClass, not IllegalArgumentException.
	 */
	public static SM2Cipher getInstance(Object o) {

		if (o instanceof SM2Cipher) {
			return (SM2Cipher) o;
		}
		if (o instanceof ASN1Sequence) {
			return new SM2Cipher((ASN1Sequence) o);
		}

		throw new IllegalArgumentException("unknown object in factory: "
				+ o.getClass().getName());
	}

	public DERInteger getX() {

		return this.XCoordinate;
	}

	public DERInteger getY() {

		return this.YCoordinate;
	}

	public DEROctetString getHASH() {

		return this.HASH;
	}

	public DEROctetString getCipherText() {

		return this.CipherText;
	}

	public DERObject toASN1Object() {

		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(XCoordinate);
		v.add(YCoordinate);
		v.add(HASH);
		v.add(CipherText);

		return new BERSequence(v);

	}
}
