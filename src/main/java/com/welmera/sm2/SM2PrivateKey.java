/*
 * Holds an SM2 private key both as a DERInteger and as its raw byte array d, and encodes it back
 * as a single ASN.1 integer.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;

public class SM2PrivateKey extends ASN1Encodable {

	private DERInteger prikey = null;
	byte[] d = null;

	public static SM2PrivateKey getInstance(Object o) {

		if (o instanceof SM2PrivateKey) {
			return (SM2PrivateKey) o;
		}
		if (o instanceof DERInteger) {
			return new SM2PrivateKey((DERInteger) o);
		}

		throw new IllegalArgumentException("unknown object in factory: "
				+ o.getClass().getName());
	}

	public SM2PrivateKey(DERInteger o) {
		this.prikey = o;
		// BigInteger.toByteArray gives minimal two's-complement bytes, so the length varies; a
		// value of 0x80 yields {0x00, 0x80}.
		this.d = prikey.getValue().toByteArray();
	}

	/**
	 * Changes only d and leaves the prikey field in place, and toASN1Object keeps returning prikey
	 * while it is non-null.
	 */
	public void setD(byte[] d) {

		this.d = d;
	}

	public void setInteger(DERInteger prikey) {
		this.prikey = prikey;
		this.d = this.prikey.getValue().toByteArray();
	}

	public byte[] getD() {
		return this.d;
	}

	public DERInteger getInteger() {
		return this.prikey;
	}

	public DERObject toASN1Object() {

		if (this.prikey != null) {
			return this.prikey;
		}

		else {
			if (d != null) {
				return new DERInteger(d);
			}
			return null;
		}
	}
}
