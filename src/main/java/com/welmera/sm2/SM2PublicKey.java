/*
 * Holds an SM2 public key as a DER bit string plus 32-byte X and Y arrays. The constructor splits
 * the bytes into X and Y, and generateObject and toASN1Object join them back into 65 bytes.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;

public class SM2PublicKey extends ASN1Encodable{
	private DERBitString pubkey;
	private byte[] x;
	private byte[] y;

	public static SM2PublicKey  getInstance(Object o)
	{

		if (o instanceof SM2PublicKey) {
	        return (SM2PublicKey)o;
	    }
	 
	    if (o instanceof DERBitString) {
	            return new SM2PublicKey((DERBitString) o);
	    }
	 
	    throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}
	public SM2PublicKey(DERBitString o)
	{
		
		this.pubkey=o;
		byte[] data=pubkey.getBytes();
		// uncompressed point: 0x04 || X (32 bytes) || Y (32 bytes)
		 x=new byte[32];
		 y=new byte[32];
		 // Byte 0 is skipped, X comes from bytes 1 to 32 and Y from bytes 33 to 64; data shorter
		 // than 65 bytes throws ArrayIndexOutOfBoundsException.
		 System.arraycopy(data, 1, x,0, 32);
		 System.arraycopy(data, 33, y,0, 32);
	}
	public void setX(byte[] x)
	{
		this.x=x;
	}
	public void setY(byte[] y)
	{
		this.y=y;
	}
	
	public DERBitString generateObject( )
	{
		 byte[] data=new byte[65];
		 data[0]=0x04;
		 System.arraycopy(x, 0, data, 1, 32);
		 System.arraycopy(y, 0, data, 33, 32);
		return new DERBitString(data);
	}
	
	public DERObject toASN1Object()
	{
		// Whenever a bit string is stored it is returned unchanged, so setX and setY only affect
		// this result when pubkey is null.
		if(pubkey!=null)
		{
			return pubkey;
		}
		
		else
		{
			if((x!=null)&&(y!=null))
			{
				 byte[] data=new byte[65];
				 data[0]=0x04;
				 System.arraycopy(x, 0, data, 1, 32);
				 System.arraycopy(y, 0, data, 33, 32);
				return new DERBitString(data);
			}

			return null;
		}
	}
	
}
