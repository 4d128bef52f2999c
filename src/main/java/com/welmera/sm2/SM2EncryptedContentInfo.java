/*
 * Gives the CMS EncryptedContentInfo structure its own type. It can be built from its three fields
 * or parsed by the superclass from an ASN.1 sequence, and getInstance converts objects into it.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

// EncryptedContentInfo of GM/T 0010: contentType, contentEncryptionAlgorithm, [0] IMPLICIT encryptedContent
public class SM2EncryptedContentInfo extends EncryptedContentInfo {

	public SM2EncryptedContentInfo(ASN1Sequence seq) {
		super(seq);
	}

	public SM2EncryptedContentInfo(DERObjectIdentifier contentType,
			AlgorithmIdentifier contentEncryptionAlgorithm,
			ASN1OctetString encryptedContent) {
		super(contentType, contentEncryptionAlgorithm, encryptedContent);
	}

	/**
	 * Returns an existing instance unchanged and parses a sequence. Any other input throws; null
	 * fails with a NullPointerException at o.getClass().
	 */
	public static SM2EncryptedContentInfo getInstance(Object o) {
		if (o instanceof SM2EncryptedContentInfo) {
			return (SM2EncryptedContentInfo) o;
		}
		if (o instanceof ASN1Sequence) {
			return new SM2EncryptedContentInfo((ASN1Sequence) o);
		}

		throw new IllegalArgumentException("unknown object in factory: "
				+ o.getClass().getName());
	}
}
