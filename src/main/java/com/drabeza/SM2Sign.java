/*
 * Signs and verifies a prepared digest over the same curve parameter arrays as SM2Encrypt.
 * SM2SignData draws a random k and sets r = (e + x(k·G)) mod n and s = (1 + d)⁻¹·(k − r·d) mod n.
 * It retries while r is 0, r + k equals n, or s is 0, and returns r‖s as 64 bytes. SM2VerifyData
 * range-checks r and s and computes t = (r + s) mod n. It accepts only when (e + x(s·G + t·PA))
 * mod n equals r. Neither method hashes the message; inData is used as e directly.
 */
package com.drabeza;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.jce.provider.asymmetric.ec.EC5Util;
import org.bouncycastle.math.ec.ECConstants;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.ECFieldFp;
import java.security.spec.EllipticCurve;

public class SM2Sign {
	/**
	 * Curve prime, coefficients, generator and order as unsigned big-endian 32-byte values, laid
	 * out as in SM2Encrypt.
	 */
	byte[] p=new byte[32];
	byte[] a=new byte[32];
	byte[] b=new byte[32];
	byte[] gx=new byte[32];
	byte[] gy=new byte[32];
	byte[] n=new byte[32];

	/**
	 * Fills the arrays most significant byte first; no other code initialises them.
	 */
	public SM2Sign()
	{
		
		p[0]=(byte)0xff;
		p[1]=(byte)0xff;
		p[2]=(byte)0xff;
		p[3]=(byte)0xfe;
		p[4]=(byte)0xff;
		p[5]=(byte)0xff;
		p[6]=(byte)0xff;
		p[7]=(byte)0xff;
		p[8]=(byte)0xff;
		p[9]=(byte)0xff;
		p[10]=(byte)0xff;
		p[11]=(byte)0xff;
		p[12]=(byte)0xff;
		p[13]=(byte)0xff;
		p[14]=(byte)0xff;
		p[15]=(byte)0xff;
		p[16]=(byte)0xff;
		p[17]=(byte)0xff;
		p[18]=(byte)0xff;
		p[19]=(byte)0xff;
		p[20]=(byte)0x00;
		p[21]=(byte)0x00;
		p[22]=(byte)0x00;
		p[23]=(byte)0x00;
		p[24]=(byte)0xff;
		p[25]=(byte)0xff;
		p[26]=(byte)0xff;
		p[27]=(byte)0xff;
		p[28]=(byte)0xff;
		p[29]=(byte)0xff;
		p[30]=(byte)0xff;
		p[31]=(byte)0xff;
		
		a[0]=(byte)0xff;
		a[1]=(byte)0xff;
		a[2]=(byte)0xff;
		a[3]=(byte)0xfe;
		a[4]=(byte)0xff;
		a[5]=(byte)0xff;
		a[6]=(byte)0xff;
		a[7]=(byte)0xff;
		a[8]=(byte)0xff;
		a[9]=(byte)0xff;
		a[10]=(byte)0xff;
		a[11]=(byte)0xff;
		a[12]=(byte)0xff;
		a[13]=(byte)0xff;
		a[14]=(byte)0xff;
		a[15]=(byte)0xff;
		a[16]=(byte)0xff;
		a[17]=(byte)0xff;
		a[18]=(byte)0xff;
		a[19]=(byte)0xff;
		a[20]=(byte)0x00;
		a[21]=(byte)0x00;
		a[22]=(byte)0x00;
		a[23]=(byte)0x00;
		a[24]=(byte)0xff;
		a[25]=(byte)0xff;
		a[26]=(byte)0xff;
		a[27]=(byte)0xff;
		a[28]=(byte)0xff;
		a[29]=(byte)0xff;
		a[30]=(byte)0xff;
		a[31]=(byte)0xfc;
		
		b[0]=(byte)0x28;
		b[1]=(byte)0xe9;
		b[2]=(byte)0xfa;
		b[3]=(byte)0x9e;
		b[4]=(byte)0x9d;
		b[5]=(byte)0x9f;
		b[6]=(byte)0x5e;
		b[7]=(byte)0x34;
		b[8]=(byte)0x4d;
		b[9]=(byte)0x5a;
		b[10]=(byte)0x9e;
		b[11]=(byte)0x4b;
		b[12]=(byte)0xcf;
		b[13]=(byte)0x65;
		b[14]=(byte)0x09;
		b[15]=(byte)0xa7;
		b[16]=(byte)0xf3;
		b[17]=(byte)0x97;
		b[18]=(byte)0x89;
		b[19]=(byte)0xf5;
		b[20]=(byte)0x15;
		b[21]=(byte)0xab;
		b[22]=(byte)0x8f;
		b[23]=(byte)0x92;
		b[24]=(byte)0xdd;
		b[25]=(byte)0xbc;
		b[26]=(byte)0xbd;
		b[27]=(byte)0x41;
		b[28]=(byte)0x4d;
		b[29]=(byte)0x94;
		b[30]=(byte)0x0e;
		b[31]=(byte)0x93;
		
		gx[0]=(byte)0x32;
		gx[1]=(byte)0xc4;
		gx[2]=(byte)0xae;
		gx[3]=(byte)0x2c;
		gx[4]=(byte)0x1f;
		gx[5]=(byte)0x19;
		gx[6]=(byte)0x81;
		gx[7]=(byte)0x19;
		gx[8]=(byte)0x5f;
		gx[9]=(byte)0x99;
		gx[10]=(byte)0x04;
		gx[11]=(byte)0x46;
		gx[12]=(byte)0x6a;
		gx[13]=(byte)0x39;
		gx[14]=(byte)0xc9;
		gx[15]=(byte)0x94;
		gx[16]=(byte)0x8f;
		gx[17]=(byte)0xe3;
		gx[18]=(byte)0x0b;
		gx[19]=(byte)0xbf;
		gx[20]=(byte)0xf2;
		gx[21]=(byte)0x66;
		gx[22]=(byte)0x0b;
		gx[23]=(byte)0xe1;
		gx[24]=(byte)0x71;
		gx[25]=(byte)0x5a;
		gx[26]=(byte)0x45;
		gx[27]=(byte)0x89;
		gx[28]=(byte)0x33;
		gx[29]=(byte)0x4c;
		gx[30]=(byte)0x74;
		gx[31]=(byte)0xc7;
		
		gy[0]=(byte)0xbc;
		gy[1]=(byte)0x37;
		gy[2]=(byte)0x36;
		gy[3]=(byte)0xa2;
		gy[4]=(byte)0xf4;
		gy[5]=(byte)0xf6;
		gy[6]=(byte)0x77;
		gy[7]=(byte)0x9c;
		gy[8]=(byte)0x59;
		gy[9]=(byte)0xbd;
		gy[10]=(byte)0xce;
		gy[11]=(byte)0xe3;
		gy[12]=(byte)0x6b;
		gy[13]=(byte)0x69;
		gy[14]=(byte)0x21;
		gy[15]=(byte)0x53;
		gy[16]=(byte)0xd0;
		gy[17]=(byte)0xa9;
		gy[18]=(byte)0x87;
		gy[19]=(byte)0x7c;
		gy[20]=(byte)0xc6;
		gy[21]=(byte)0x2a;
		gy[22]=(byte)0x47;
		gy[23]=(byte)0x40;
		gy[24]=(byte)0x02;
		gy[25]=(byte)0xdf;
		gy[26]=(byte)0x32;
		gy[27]=(byte)0xe5;
		gy[28]=(byte)0x21;
		gy[29]=(byte)0x39;
		gy[30]=(byte)0xf0;
		gy[31]=(byte)0xa0;
		
		n[0]=(byte)0xff;
		n[1]=(byte)0xff;
		n[2]=(byte)0xff;
		n[3]=(byte)0xfe;
		n[4]=(byte)0xff;
		n[5]=(byte)0xff;
		n[6]=(byte)0xff;
		n[7]=(byte)0xff;
		n[8]=(byte)0xff;
		n[9]=(byte)0xff;
		n[10]=(byte)0xff;
		n[11]=(byte)0xff;
		n[12]=(byte)0xff;
		n[13]=(byte)0xff;
		n[14]=(byte)0xff;
		n[15]=(byte)0xff;
		n[16]=(byte)0x72;
		n[17]=(byte)0x03;
		n[18]=(byte)0xdf;
		n[19]=(byte)0x6b;
		n[20]=(byte)0x21;
		n[21]=(byte)0xc6;
		n[22]=(byte)0x05;
		n[23]=(byte)0x2b;
		n[24]=(byte)0x53;
		n[25]=(byte)0xbb;
		n[26]=(byte)0xf4;
		n[27]=(byte)0x09;
		n[28]=(byte)0x39;
		n[29]=(byte)0xd5;
		n[30]=(byte)0x41;
		n[31]=(byte)0x23;
	}
	
	/**
	 * 
	 * @param inData 输入摘要值后的数据
	 * @param dData 输入私钥
	 * @return 返回签名后的数据（前32为r，后32为s）
	 */
	public byte[] SM2SignData(byte[] inData,byte[] dData)
	{
		ECPoint G = null;
		SecureRandom rand = null;
		BigInteger br=null,bs=null,rk=null,bn=null,be=null,bk=null,b1=null,bd=null;
		BigInteger brd=null;//r*dA
		BigInteger bkrd=null;//k-r*dA
		byte[] data=new byte[64];//签名输出结果
		
		b1=ECConstants.ONE;
		// The private scalar d, read as an unsigned big-endian integer.
		bd=new BigInteger(1,dData);
		
		try {
			// If SHA1PRNG is unavailable, rand stays null and the first nextBytes throws
			// NullPointerException.
			rand=SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		EllipticCurve EllC=new EllipticCurve(new ECFieldFp(new BigInteger(1, p)), new BigInteger(1, a), new BigInteger(1, b));
		java.security.spec.ECPoint Gpoint = new java.security.spec.ECPoint(new BigInteger(1,gx),new BigInteger(1,gy));
		java.security.spec.ECParameterSpec spec=new java.security.spec.ECParameterSpec(EllC, Gpoint, new BigInteger(1,n), 1);
		G = EC5Util.convertPoint(spec, spec.getGenerator(), false);
		
		do{
			byte[] kd=new byte[32];//产生32字节的随机数k
			rand.nextBytes(kd);
			
			bk=new BigInteger(1,kd);      
			// The whole of inData becomes the unsigned integer e, whatever its length; only the
			// sum with x is reduced mod n.
			be=new BigInteger(1,inData);
			bn=new BigInteger(1,n);
			ECPoint tpoint = G.multiply(bk);
			br=be.add(tpoint.getX().toBigInteger()).mod(bn);
			// rk = r + k is not reduced, so the loop condition compares it with n itself; k is not
			// reduced mod n either.
			rk=br.add(bk);
			brd=br.multiply(bd);
			// k − r·d is brought into 0..n−1 before multiplying by the inverse of 1 + d.
			// modInverse throws ArithmeticException when 1 + d is not invertible mod n, e.g. d = n
			// − 1.
			bkrd=bk.add(brd.negate()).mod(bn);
			bs=b1.add(bd).modInverse(bn).multiply(bkrd).mod(bn);
			
		}while(br.compareTo(ECConstants.ZERO)==0||rk.compareTo(bn)==0||bs.compareTo(ECConstants.ZERO)==0);

		// r and s are below n and fit in 32 bytes, but toByteArray may add a zero sign byte or
		// return fewer bytes; these copies right-align into data[0..31] and data[32..63].
		if(br.toByteArray().length <= 32)
			System.arraycopy(br.toByteArray(), 0, data, 32-(br.toByteArray().length), br.toByteArray().length);
		else
			System.arraycopy(br.toByteArray(), br.toByteArray().length-32, data, 0, 32);
		
		if(bs.toByteArray().length <= 32)
			System.arraycopy(bs.toByteArray(), 0, data, 64-(bs.toByteArray().length), bs.toByteArray().length);
		else
			System.arraycopy(bs.toByteArray(), bs.toByteArray().length-32, data, 32, 32);
		return data;
	}
	
	/**
	 * 
	 * @param inData 输入摘要值后的数据
	 * @param r 输入的签名返回后的r值
	 * @param s 输入的签名返回后的s值
	 * @param x 输入公钥（x坐标）
	 * @param y 输入公钥（y坐标）
	 * @return 返回是否验证通过的结果
	 */
	public boolean SM2VerifyData(byte[] inData,byte[] r,byte[] s,byte[] x, byte[] y)
	{
		ECPoint G = null;
		BigInteger br=null,bs=null,bn=null,bn_1=null,bt=null,b1=null,be=null;
		BigInteger btmpr=null;
		
		b1=ECConstants.ONE;
		// e must be built from the same inData bytes that were given to SM2SignData.
		be=new BigInteger(1,inData);
		
		EllipticCurve EllC=new EllipticCurve(new ECFieldFp(new BigInteger(1, p)), new BigInteger(1, a), new BigInteger(1, b));
		java.security.spec.ECPoint Gpoint = new java.security.spec.ECPoint(new BigInteger(1,gx),new BigInteger(1,gy));
		java.security.spec.ECParameterSpec spec=new java.security.spec.ECParameterSpec(EllC, Gpoint, new BigInteger(1,n), 1);
		java.security.spec.ECPoint tmpPoint = new java.security.spec.ECPoint(new BigInteger(1,x),new BigInteger(1,y));

		G = EC5Util.convertPoint(spec, spec.getGenerator(), false);
		ECPoint PA=EC5Util.convertPoint(spec, tmpPoint, false);
		
		bn=new BigInteger(1,n);
		br=new BigInteger(1,r);
		bs=new BigInteger(1,s);
		
		bn_1=bn.add(b1.negate());
		
		// r and s must lie in 1..n−1; a value outside that range returns false before any point
		// arithmetic.
		if(br.compareTo(b1)==-1||br.compareTo(bn_1)==1)
			return false;
		
		if(bs.compareTo(b1)==-1||bs.compareTo(bn_1)==1)
			return false;
		
		bt=br.add(bs).mod(bn);
		
		// With t = 0 the term t·PA vanishes and the public key plays no part, so the signature is
		// rejected.
		if(bt.compareTo(ECConstants.ZERO)==0)
			return false;
		
		// For a valid pair this point equals k·G: s(1 + d) = k − r·d gives s + (r + s)·d = k mod
		// n, so e plus its x coordinate gives back r.
		ECPoint FPoint = G.multiply(bs).add(PA.multiply(bt));
		btmpr = be.add(FPoint.getX().toBigInteger()).mod(bn);
		if(btmpr.compareTo(br)!=0)
			return false;
		else
			return true;
	}
}
