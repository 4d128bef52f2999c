/*
 * Computes the SM2 elliptic-curve key agreement session key for either party, over the fixed curve
 * held in the byte-array fields. SponsorGenSM2 and ResponsorGenSM2 mirror each other. Each
 * rebuilds the curve and generator, makes its own ephemeral point and the scalar t = (d + x̄·r)
 * mod n using CalucX, and checks the peer's static and ephemeral points with isOnCurve. It then
 * forms the shared point through CaluV and passes that point, with the two Z hashes, to DeriveKey.
 * The instance holds only these constant parameters, so calls need no set order and share no
 * mutable state.
 */
package com.drabeza;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.jce.provider.asymmetric.ec.EC5Util;
import org.bouncycastle.math.ec.ECConstants;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.EllipticCurve;

public class SM2Agreement
{

	// SM2 recommended curve parameters
	byte[] p ={
	(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFE,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
	(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
	(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
	(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF
};

	byte[] a={
	(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFE,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF, 
	(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF, 
	(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00, 
	(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFC 
};

	byte[] b={
	(byte)0x28,(byte)0xE9,(byte)0xFA,(byte)0x9E, (byte)0x9D,(byte)0x9F,(byte)0x5E,(byte)0x34,
	(byte)0x4D,(byte)0x5A,(byte)0x9E,(byte)0x4B,(byte)0xCF,(byte)0x65,(byte)0x09,(byte)0xA7,
	(byte)0xF3,(byte)0x97,(byte)0x89,(byte)0xF5,(byte)0x15,(byte)0xAB,(byte)0x8F,(byte)0x92,
	(byte)0xDD,(byte)0xBC,(byte)0xBD,(byte)0x41,(byte)0x4D,(byte)0x94,(byte)0x0E,(byte)0x93
};

	byte[] gx={
	(byte)0x32,(byte)0xC4,(byte)0xAE,(byte)0x2C, (byte)0x1F,(byte)0x19,(byte)0x81,(byte)0x19,
	(byte)0x5F,(byte)0x99,(byte)0x04,(byte)0x46, (byte)0x6A,(byte)0x39,(byte)0xC9,(byte)0x94,
	(byte)0x8F,(byte)0xE3,(byte)0x0B,(byte)0xBF, (byte)0xF2,(byte)0x66,(byte)0x0B,(byte)0xE1, 
	(byte)0x71,(byte)0x5A,(byte)0x45,(byte)0x89, (byte)0x33,(byte)0x4C,(byte)0x74,(byte)0xC7
};

	byte[] gy={
	(byte)0xBC,(byte)0x37,(byte)0x36,(byte)0xA2,(byte)0xF4,(byte)0xF6,(byte)0x77,(byte)0x9C,
	(byte)0x59,(byte)0xBD,(byte)0xCE,(byte)0xE3,(byte)0x6B,(byte)0x69,(byte)0x21,(byte)0x53,
	(byte)0xD0,(byte)0xA9,(byte)0x87,(byte)0x7C,(byte)0xC6,(byte)0x2A,(byte)0x47,(byte)0x40,
	(byte)0x02,(byte)0xDF,(byte)0x32,(byte)0xE5,(byte)0x21,(byte)0x39,(byte)0xF0,(byte)0xA0
};

	byte[] n={
	(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFE,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
	(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
	(byte)0x72,(byte)0x03,(byte)0xDF,(byte)0x6B,(byte)0x21,(byte)0xC6,(byte)0x05,(byte)0x2B,
	(byte)0x53,(byte)0xBB,(byte)0xF4,(byte)0x09,(byte)0x39,(byte)0xD5,(byte)0x41,(byte)0x23
};

	/**
	 * Returns the unsigned big-endian bytes of bx by dropping the sign byte that toByteArray
	 * prepends when the top bit is set. For example, 128 gives {0x00,0x80} and returns {0x80}. The
	 * result carries no left padding, so it can be shorter than 32 bytes when the value is small.
	 */
	public byte[]  BigtoByte(BigInteger  bx)
	{
		byte[] Tmp = bx.toByteArray();
		byte[] byte_x= new byte[Tmp.length -1];
		if (Tmp[0] == 0)
		{
			System.arraycopy(Tmp, 1,  byte_x, 0, (Tmp.length-1));
			return byte_x;
		}
		else
			return Tmp;
	}
	private boolean isOnCurve(BigInteger x, BigInteger y)
	{
		BigInteger bp = new BigInteger(1,p);
		// Rejects a null coordinate or any coordinate outside [0, p) before the equation test, so
		// only reduced field elements pass.
		if(x == null||y == null||x.signum() < 0||y.signum() < 0||x.compareTo(bp) >= 0||y.compareTo(bp) >= 0)
		{
			return false;
		}
		// Tests y² ≡ x³ + a·x + b (mod p) with the curve's own a and b, so a point that satisfies
		// the equation lies on the curve used below.
		BigInteger lhs = y.multiply(y).mod(bp);
		BigInteger rhs = x.multiply(x).multiply(x).add(new BigInteger(1,a).multiply(x)).add(new BigInteger(1,b)).mod(bp);
		return lhs.equals(rhs);
	}
	// Computes 2^127 + (x & (2^127 - 1)) for the key agreement
	public BigInteger  CalucX(BigInteger bx2,int w)
	{
		int i;
		BigInteger t_2 =null;
		BigInteger b2 =null;
		BigInteger b1 =null;
		BigInteger bRVTmp =null;
		BigInteger bYuTmp =null;
		BigInteger dv =null;
		byte[] BigNum;
		byte[] X2,Tmp;
		int TmpLen = 0;
		// Only the 256-bit case is handled; any other w, or a null coordinate, yields null, which
		// both callers turn into a null result.
		if(bx2 == null||w != 256)
		{
			return null;
		}
		b2 = ECConstants.TWO;
		b1 = ECConstants.ONE;
		// Squares 2 seven times (4, 16, 256, 65536, 2^32, 2^64, 2^128), leaving bRVTmp = 2^128.
		for(i = 0;i<7;i++)
		{
			bRVTmp = b2.multiply(b2);
			b2 = bRVTmp;
		}
		// dv = 2^127, and bYuTmp = 2^127 − 1 becomes a 16-byte mask: 0x7F followed by fifteen 0xFF
		// bytes.
		dv = bRVTmp.divide(ECConstants.TWO);
		bYuTmp =dv.add(b1.negate());
		BigNum = BigtoByte(bYuTmp);
		X2 = BigtoByte(bx2);
		// Both arrays are right-aligned so the AND keeps only the low-order bytes present in both.
		// For a 32-byte x, the mask is shorter and takes the first branch, covering x's last 16
		// bytes.
		if(BigNum.length < X2.length){
		TmpLen = BigNum.length;
		}
		else
			TmpLen = X2.length;
		Tmp =new byte[TmpLen];
		if(BigNum.length < X2.length)
		{
		TmpLen = BigNum.length;
		for(i=0;i<BigNum.length;i++)
		{
			Tmp[i] = (byte)(BigNum[i] & X2[(X2.length - BigNum.length) + i]);
		}
		}
		else
		{
			TmpLen = X2.length;
			for(i =0;i<X2.length;i++)
			{
				Tmp[i] = (byte)(BigNum[(BigNum.length - X2.length) + i] & X2[i]);
			}
		}
		// If x's low 16 bytes are all 0xFF, Tmp is 2^127 − 1 and the result is 2^128 − 1.
		bYuTmp =new BigInteger(1,Tmp);
		t_2 = dv.add(bYuTmp);
		return t_2;
	}
	/**
	 * Returns btb·(PA + bx1·RA). The callers test the result for infinity before using it.
	 */
	ECPoint  CaluV(BigInteger  btb,ECPoint PA,ECPoint RA,BigInteger bx1)
	{
		ECPoint tP_mul =null;
		ECPoint tP_add =null;
		ECPoint tP_V =null;
		tP_mul = RA.multiply(bx1);
		tP_add = PA.add(tP_mul);
		tP_V = tP_add.multiply(btb);
		return tP_V;
	}
	byte[]  DeriveKey(byte[] Vx,byte[] Vy,byte[] Za,byte[] Zb,int KeyBits)
	{
		int offset = 0;
		// Fixed 128-byte KDF input made of four 32-byte slots: Vx, Vy, Za, Zb. A part longer than
		// 32 bytes makes arraycopy throw.
		byte[] kdfInput = new byte[128];
		SM2Encrypt sm2encrypt;
		byte[] keyData;
		if(Vx == null||Vy == null||Za == null||Zb == null)
		{
			return null;
		}
		// The coordinates are right-aligned in their slots, so a coordinate shortened by BigtoByte
		// is zero-padded on the left and keeps its value.
		System.arraycopy(Vx,0,  kdfInput,offset+32-Vx.length,Vx.length);
		offset = offset +32;
		System.arraycopy(Vy,0,  kdfInput,offset+32-Vy.length,Vy.length);
		offset = offset +32;
		// Za and Zb are copied from the start of their slots without padding.
		System.arraycopy(Za,0,  kdfInput,offset,Za.length);
		offset = offset +32;
		System.arraycopy(Zb,0,  kdfInput,offset,Zb.length);
		offset = offset +32;
		sm2encrypt = new SM2Encrypt();
		// The packed buffer and the requested bit length go to SM2Encrypt's SM2KDF, whose output
		// is returned unchanged.
		keyData = sm2encrypt.SM2KDF(kdfInput, KeyBits);
		return keyData;
	}
	public byte[] ResponsorGenSM2(int u32KeyBits,
			byte[] pu8ReSponsorID,
			byte[] pd,
			byte[] ptd,
			byte[] pu8SponsorID,
			byte[] pSponsorx,
			byte[] pSponsory,
			byte[] pSponsorxTmp,
			byte[] pSponsoryTmp,
			int[] pSessionLen)
	{
		ECPoint G = null;
		ECPoint RB = null;
		ECPoint PB = null;
		ECPoint PA = null;
		ECPoint RA = null;
		ECPoint P_V=null;
		BigInteger bBr = null;
		BigInteger bn = null;
		BigInteger bRBx = null;
		BigInteger bx2 = null;
		BigInteger bBd = null;
		BigInteger b_mulT = null;
		BigInteger b_addT = null;
		BigInteger bBt = null;
		BigInteger bRAx = null;
		BigInteger bRAy = null;
		BigInteger bPAx = null;
		BigInteger bPAy = null; BigInteger bx1 = null;
		int w =256;
		EllipticCurve EllC =null;
		java.security.spec.ECPoint Gpoint =null;
		java.security.spec.ECPoint PA_P =null;
		java.security.spec.ECPoint RA_P =null;
		java.security.spec.ECParameterSpec spec =null;
		java.security.spec.ECParameterSpec PA_Spec =null;
		java.security.spec.ECParameterSpec RA_Spec = null;
		byte[] Vx;
		byte[] Vy;
		byte[] Za = new byte[32];
		byte[] Zb = new byte[32];
		byte[] PBx;
		byte[] PBy;
		byte[] keyData;
		SoftSM3Digest  digest =null;
		bn = new BigInteger(1,n);
		EllC = new EllipticCurve(new ECFieldFp(new BigInteger(1,p)),
				                 new BigInteger(1,a),
				                 new BigInteger(1,b));
		Gpoint = new java.security.spec.ECPoint(new BigInteger(1,gx),new BigInteger(1,gy));
		spec = new java.security.spec.ECParameterSpec(EllC, Gpoint, bn, 1);
		// The JCA curve and generator are converted to the library's point type, so multiply and
		// add below work on this curve.
		G = EC5Util.convertPoint(spec, spec.getGenerator(), false);
		// ptd is taken as the responder's ephemeral private scalar r; pd, read below, is its
		// static private key d.
		bBr = new BigInteger(1,ptd);
		RB = G.multiply(bBr);
		bRBx = RB.getX().toBigInteger();
		bx2 = CalucX(bRBx, w);
		if(bx2 == null)
		{
			return null;
		}
		 bBd = new BigInteger(1,pd);
		 b_mulT = bx2.multiply(bBr);
		 b_addT = bBd.add(b_mulT);
		 // t_B = (d_B + x̄₂·r_B) mod n. Reducing mod n keeps the scalar below the group order
		 // before it is used in CaluV.
		 bBt = b_addT.mod(bn);
		 bRAx = new BigInteger(1,pSponsorxTmp);
		 bRAy = new BigInteger(1,pSponsoryTmp);
		 bx1 = CalucX(bRAx, w);
		 if(bx1==null)
		 {
			 return null;
		 }
		 bPAx = new BigInteger(1,pSponsorx);
		 bPAy = new BigInteger(1,pSponsory);
		 // Both sponsor points must pass the coordinate and curve-equation checks before they are
		 // turned into library points; otherwise no key is produced.
		 if(!isOnCurve(bPAx,bPAy)||!isOnCurve(bRAx,bRAy))
		 {
			 return null;
		 }
		 PA_P = new java.security.spec.ECPoint(bPAx,bPAy);
		 // Each peer point is wrapped as the generator of a throwaway parameter spec only so that
		 // convertPoint can map it onto the same curve.
		 PA_Spec = new java.security.spec.ECParameterSpec(EllC, PA_P, bn, 1);
		 PA = EC5Util.convertPoint(PA_Spec, PA_Spec.getGenerator(), false);
		 RA_P = new java.security.spec.ECPoint(bRAx,bRAy);
		 RA_Spec = new java.security.spec.ECParameterSpec(EllC, RA_P, bn, 1);
		 RA = EC5Util.convertPoint(RA_Spec, RA_Spec.getGenerator(), false);
		 // V = t_B·(P_A + x̄₁·R_A). With matching keys, this equals the sponsor's U, since both
		 // reduce to t_A·t_B·G.
		 P_V = CaluV(bBt,PA,RA,bx1);
		 if(P_V.isInfinity())
		 {
			 return null;
		 }
		 // The responder's public key is recomputed from d_B rather than passed in, and then feeds
		 // Zb.
		 PB = G.multiply(bBd);
		 PBx =  BigtoByte(PB.getX().toBigInteger());
		 PBy = BigtoByte(PB.getY().toBigInteger());
		 digest = new SoftSM3Digest();
		 // Za always comes from the sponsor's identity and key and Zb from the responder's, in the
		 // same order on both sides, so the KDF inputs match.
		 Za = digest.getSM2Za(pSponsorx, pSponsory, pu8SponsorID);
		 Zb = digest.getSM2Za(PBx, PBy, pu8ReSponsorID);
		 Vx =  BigtoByte(P_V.getX().toBigInteger());
		 Vy =  BigtoByte(P_V.getY().toBigInteger());
		keyData = DeriveKey(Vx, Vy, Za, Zb, u32KeyBits);
		// Reports the key length in whole bytes, rounding up: 128 bits gives 16 and 129 gives 17.
		pSessionLen[0] = (u32KeyBits+7)/8;
		return keyData;
	}

	public byte[] SponsorGenSM2(int u32KeyBits,
			byte[] pSponsorID,
			byte[] pSd,
			byte[] pStd,
			byte[] pResponsorID,
			byte[] pResponsorx,
			byte[] pResponsory,
			byte[] pResponsorxTmp,
			byte[] pResponsoryTmp,
			int[] pSessLen )
	{
		ECPoint G = null;
		ECPoint RB = null;
		ECPoint PB = null;
		ECPoint PA = null;
		ECPoint RA = null;
		ECPoint P_U = null;
		BigInteger bn = null;
		BigInteger bRBx = null;
		BigInteger bRBy = null;
		BigInteger bPBx = null;
		BigInteger bPBy = null;
		BigInteger bx2 = null;
		BigInteger b_mulT = null;
		BigInteger b_addT = null;
		BigInteger bAt = null;
		BigInteger bAd =null ;
		BigInteger bAr =null ;
		BigInteger bRAx = null;
		BigInteger bx1 =null;
		int w =256;
		EllipticCurve EllC =null;
		java.security.spec.ECPoint Gpoint =null;
		java.security.spec.ECPoint PB_P =null;
		java.security.spec.ECPoint RB_P =null;
		java.security.spec.ECParameterSpec spec =null;
		java.security.spec.ECParameterSpec PB_Spec =null;
		java.security.spec.ECParameterSpec RB_Spec =null;
		byte[] Ux;
		byte[] Uy;
		byte[] Za = new byte[32];
		byte[] Zb = new byte[32];
		byte[] PAx;
		byte[] PAy;
		byte[] keyData;
		SoftSM3Digest  digest = null;
		bn = new BigInteger(1,n);
		EllC = new EllipticCurve(new ECFieldFp(new BigInteger(1,p)),
				                 new BigInteger(1,a),
				                 new BigInteger(1,b));
		Gpoint = new java.security.spec.ECPoint(new BigInteger(1,gx),new BigInteger(1,gy));
		spec = new java.security.spec.ECParameterSpec(EllC, Gpoint, bn, 1);
		G = EC5Util.convertPoint(spec, spec.getGenerator(), false);
		// pStd is the sponsor's ephemeral scalar r_A. Its point R_A supplies x̄₁ for t_A = (d_A +
		// x̄₁·r_A) mod n.
		bAr = new BigInteger(1,pStd);
		RA = G.multiply(bAr);
		bRAx = RA.getX().toBigInteger();
		bx1 = CalucX(bRAx, w);
		if(bx1 == null)
		{
			return null;
		}
		 bAd= new BigInteger(1,pSd);
		 b_mulT = bx1.multiply(bAr);
		 b_addT = bAd.add(b_mulT);
		 bAt = b_addT.mod(bn);
		 bRBx = new BigInteger(1,pResponsorxTmp);
		 bRBy = new BigInteger(1,pResponsoryTmp);
		 bx2 = CalucX(bRBx, w);
		 if(bx2 == null)
		 {
			 return null;
		 }
		 bPBx = new BigInteger(1,pResponsorx);
		 bPBy = new BigInteger(1,pResponsory);
		 // The responder's static and ephemeral points are validated the same way before use.
		 if(!isOnCurve(bPBx,bPBy)||!isOnCurve(bRBx,bRBy))
		 {
			 return null;
		 }
		 PB_P = new java.security.spec.ECPoint(bPBx,bPBy);
		 PB_Spec = new java.security.spec.ECParameterSpec(EllC, PB_P, bn, 1);
		 PB = EC5Util.convertPoint(PB_Spec, PB_Spec.getGenerator(), false);
		 RB_P = new java.security.spec.ECPoint(bRBx,bRBy);
		 RB_Spec = new java.security.spec.ECParameterSpec(EllC, RB_P, bn, 1);
		RB = EC5Util.convertPoint(RB_Spec, RB_Spec.getGenerator(), false);
		 // U = t_A·(P_B + x̄₂·R_B) should match the responder's V, so the shared coordinates feed
		 // DeriveKey identically.
		 P_U = CaluV(bAt,PB,RB,bx2);
		 if(P_U.isInfinity())
		 {
			 return null;
		 }
		  PA = G.multiply(bAd);
		  PAx = BigtoByte(PA.getX().toBigInteger());
		  PAy = BigtoByte(PA.getY().toBigInteger());
		  digest = new SoftSM3Digest();
		 Za = digest.getSM2Za(PAx, PAy, pSponsorID);
		 // Zb uses the responder's public key exactly as received, while Za uses the sponsor key
		 // recomputed from pSd.
		 Zb = digest.getSM2Za(pResponsorx, pResponsory, pResponsorID);
		 Ux = BigtoByte(P_U.getX().toBigInteger());
		 Uy = BigtoByte(P_U.getY().toBigInteger());
		 keyData = DeriveKey(Ux, Uy, Za, Zb, u32KeyBits);
		 pSessLen[0] = (u32KeyBits+7)/8;
		 return keyData;
	}


}
