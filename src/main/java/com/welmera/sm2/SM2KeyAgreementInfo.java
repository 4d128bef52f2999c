/*
 * Bundles one party's input for SM2 key agreement as a four-element ASN.1 sequence: a version, its
 * SM2 public key, its X.509 certificate and a user identifier octet string, in that order. Parsing
 * hands the key and the certificate to their getInstance factories, and encoding rebuilds the
 * sequence from the fields.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

import java.util.Enumeration;

public class SM2KeyAgreementInfo extends ASN1Encodable{
	
	private DERInteger version;
	SM2PublicKey sm2PublicKey;
	X509CertificateStructure userCertificate;
	ASN1OctetString userID;

	public SM2KeyAgreementInfo(ASN1Sequence seq) {
		Enumeration e = seq.getObjects();

		version = (DERInteger) e.nextElement();
		sm2PublicKey = SM2PublicKey.getInstance(e.nextElement());
		userCertificate = X509CertificateStructure.getInstance(e.nextElement());
		// The user ID element must be an ASN1OctetString subtype, or the cast throws
		// ClassCastException.
		userID = (ASN1OctetString) e.nextElement();

	}

	/**
	 * Version stays null here until toASN1Object sets it to 1 during encoding.
	 */
	public SM2KeyAgreementInfo(
			SM2PublicKey sm2PublicKey, X509CertificateStructure userCertificate,
			ASN1OctetString userID) {

		this.sm2PublicKey = sm2PublicKey;
		this.userCertificate = userCertificate;
		this.userID = userID;
	}

	public static SM2KeyAgreementInfo getInstance(Object o) {
		if (o instanceof SM2KeyAgreementInfo) {
			return (SM2KeyAgreementInfo) o;
		}
		if (o instanceof ASN1Sequence) {
			return new SM2KeyAgreementInfo((ASN1Sequence) o);
		}

		throw new IllegalArgumentException("unknown object in factory: "
				+ o.getClass().getName());
	}

	public SM2PublicKey getSM2PublicKey() {
		return sm2PublicKey;
	}

	public X509CertificateStructure getUserCertificate() {
		return userCertificate;
	}

	public ASN1OctetString getUserID() {
		return userID;
	}

	public DERInteger getVersion() {
		return version;
	}

	public DERObject toASN1Object() {

		ASN1EncodableVector v = new ASN1EncodableVector();

		// Every encode replaces the stored version with 1, so getVersion reports 1 after encoding
		// even for parsed input.
		version = new DERInteger(1);

		v.add(version);
		v.add(sm2PublicKey);
		v.add(userCertificate);
		v.add(userID);


		return new BERSequence(v);
	}
}
