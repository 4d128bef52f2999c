/*
 * Models an SM2 enveloped structure made of a version, a set of recipient infos and an
 * SM2EncryptedContentInfo, read from and written to an ASN.1 sequence in that order. Recipient
 * infos stay a raw ASN1Set, so callers convert each element themselves. The content info is built
 * through its own getInstance.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;

import java.util.Enumeration;

public class SM2EnvelopedData extends ASN1Encodable {

	private DERInteger version;
	private ASN1Set sm2RecipientInfos;
	private SM2EncryptedContentInfo sm2EncryptedContentInfo;

	/**
	 * Expects at least three elements, and the second must be an ASN1Set or its cast throws
	 * ClassCastException.
	 */
	public SM2EnvelopedData(ASN1Sequence seq) {

		Enumeration e = seq.getObjects();

		version = (DERInteger) e.nextElement();
		sm2RecipientInfos = (ASN1Set) e.nextElement();
		sm2EncryptedContentInfo = SM2EncryptedContentInfo.getInstance(e.nextElement());
	}

	public SM2EnvelopedData(ASN1Set sm2RecipientInfos,
			SM2EncryptedContentInfo sm2EncryptedContentInfo) {

		this.sm2RecipientInfos = sm2RecipientInfos;
		this.sm2EncryptedContentInfo = sm2EncryptedContentInfo;
	}

	public static SM2EnvelopedData getInstance(Object o) {
		if (o instanceof SM2EnvelopedData) {
			return (SM2EnvelopedData) o;
		}
		if (o instanceof ASN1Sequence) {
			return new SM2EnvelopedData((ASN1Sequence) o);
		}

		throw new IllegalArgumentException("unknown object in factory: "
				+ o.getClass().getName());
	}

	public ASN1Set getSM2RecipientInfo() {
		return sm2RecipientInfos;
	}

	public SM2EncryptedContentInfo getSM2EncryptedContentInfo() {
		return sm2EncryptedContentInfo;
	}

	public DERInteger getVersion() {
		return version;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		// Encoding always writes version 1 and stores it in the field, replacing whatever the
		// sequence constructor read.
		version = new DERInteger(1);

		v.add(version);
		v.add(sm2RecipientInfos);
		v.add(sm2EncryptedContentInfo);

		return new BERSequence(v);
	}

}
