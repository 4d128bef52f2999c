/*
 * Encrypts and decrypts short messages with an elliptic-curve public key. The curve parameters are
 * 32-byte big-endian arrays that the constructor fills in. SM2EncryptData picks a random scalar k
 * and emits C1 = k·G. It stretches the coordinates of k·PB through SM2KDF into a keystream, XORs
 * that with the plaintext to form C2, and hashes x2‖M‖y2 with SoftSM3Digest into C3.
 * SM2DecryptData uses the private scalar d in place of k. It checks that C1 lies on the curve,
 * recomputes d·C1, regenerates the same keystream and releases the plaintext only when the
 * recomputed hash equals C3. Both methods rebuild the curve from the fields on each call and do
 * not modify them.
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

public class SM2Encrypt {
	/**
	 * Field prime of the curve, read as an unsigned value; the on-curve check in decryption
	 * reduces every term modulo it.
	 */
	byte[] p=new byte[32];
	/**
	 * Coefficients a and b of y² = x³ + a·x + b, used both in EllipticCurve and in the manual
	 * on-curve check.
	 */
	byte[] a=new byte[32];
	byte[] b=new byte[32];
	/**
	 * Affine coordinates of the generator G, passed as the base point of the ECParameterSpec.
	 */
	byte[] gx=new byte[32];
	byte[] gy=new byte[32];
	/**
	 * Order of G as given to ECParameterSpec, together with cofactor 1.
	 */
	byte[] n=new byte[32];
	
	/**
	 * Fills the six arrays byte by byte, most significant byte first; every method reads them
	 * through new BigInteger(1, ...), so the high bit is never a sign.
	 */
	public SM2Encrypt(){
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
	 * @param inData 输入需要加密的数据
	 * @param x 输入公钥（x坐标）
	 * @param y 输入公钥（y坐标）
	 * @return 返回加密后的数据（C1C2C3结构），明文超过160字节时返回null
	 */
	public byte[] SM2EncryptData(byte[] inData,byte[] x, byte[] y){
		// C2 starts at offset 68 and C3 at 228 in the fixed 260-byte output, leaving room for
		// exactly 160 bytes of C2; the length must also fit the single length byte at offset 0.
		if(inData.length>160)
		{
			return null;
		}
		ECPoint G = null;
		SecureRandom rand=null;
		BigInteger bk = null;
		BigInteger b1 = null;
		byte[] xy=new byte[64];
		byte[] bx1 = new byte[32];
		byte[] by1 = new byte[32];
		
		byte[] bt = null;
		
		b1=ECConstants.ONE;
		
		
		try {
			// On NoSuchAlgorithmException the trace is printed and rand stays null, so
			// rand.nextBytes below throws NullPointerException.
			rand=SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		
		// EC5Util.convertPoint turns the JCA spec objects into Bouncy Castle points, which provide
		// multiply and isInfinity.
		EllipticCurve EllC=new EllipticCurve(new ECFieldFp(new BigInteger(1, p)), new BigInteger(1, a), new BigInteger(1, b));
		java.security.spec.ECPoint Gpoint = new java.security.spec.ECPoint(new BigInteger(1,gx),new BigInteger(1,gy));
		java.security.spec.ECParameterSpec spec=new java.security.spec.ECParameterSpec(EllC, Gpoint, new BigInteger(1,n), 1);
		// The recipient's public key PB, built from its raw x and y coordinates read as unsigned
		// big-endian integers.
		java.security.spec.ECPoint tmpPoint = new java.security.spec.ECPoint(new BigInteger(1,x),new BigInteger(1,y));

		G = EC5Util.convertPoint(spec, spec.getGenerator(), false);
		ECPoint PB=EC5Util.convertPoint(spec, tmpPoint, false);
		
		// Each pass draws a fresh 32-byte k; the loop repeats while the derived keystream passes
		// the zero test in its condition.
		do{
			byte[] kd=new byte[32];
			rand.nextBytes(kd);
			
			bk=new BigInteger(1,kd);
			ECPoint c1point = G.multiply(bk);
			
			// toByteArray gives a minimal two's-complement encoding, so a coordinate can be
			// shorter than 32 bytes or 33 bytes with a leading zero sign byte. The copies below
			// right-align short values and drop extra leading bytes. Example: a 31-byte x lands in
			// bx1[1..31], and a 33-byte x loses its first byte.
			byte[] tx1=c1point.getX().toBigInteger().toByteArray();
			
			byte[] ty1=c1point.getY().toBigInteger().toByteArray();

			if(tx1.length<=32)
			{
				System.arraycopy(tx1, 0, bx1, 32-tx1.length, tx1.length);
			}
			else
			{
				System.arraycopy(tx1, tx1.length-32, bx1, 0, 32);
			}
			if(ty1.length<=32)
			{
				System.arraycopy(ty1, 0, by1, 32-ty1.length, ty1.length);
			}
			else
			{
				System.arraycopy(ty1, ty1.length-32, by1, 0, 32);
			}
			
			// Multiplying by 1 leaves PB unchanged, so this returns null only when the public key
			// itself is the point at infinity.
			ECPoint spoint = PB.multiply(b1);
			if(spoint.isInfinity())
			{
				return null;
			}
			// k·PB is the shared point; x2 and y2 go into xy as two 32-byte halves, aligned like
			// C1.
			ECPoint kpb = PB.multiply(bk);
			
			byte[] bx=kpb.getX().toBigInteger().toByteArray();
			byte[] by=kpb.getY().toBigInteger().toByteArray();
			if(bx.length<=32)
			{
				System.arraycopy(bx, 0, xy, 32-bx.length, bx.length);
			}
			else
			{
				System.arraycopy(bx, bx.length-32, xy, 0, 32);
			}
			if(by.length<=32)
			{
				System.arraycopy(by, 0, xy, 64 - by.length, by.length);
			}
			else
			{
				System.arraycopy(by, by.length-32, xy, 32, 32);
			}
			
			// Asks for inData.length*8 bits, so bt has exactly inData.length bytes. The loop
			// retries only when the first, middle and last bytes of bt are all zero; an empty
			// inData makes SM2KDF throw.
			bt=SM2KDF(xy, inData.length*8);
		}while(bt[0]==0 && bt[(bt.length-1)/2]==0 && bt[bt.length-1]==0 );

		// C2 = M XOR t, byte by byte.
		byte[] bc2 = new byte[inData.length];
		for(int j=0; j<inData.length; j++)
		{
			bc2[j]=(byte)(inData[j]^bt[j]);
		}
		
		// C3 is the digest of x2 ‖ M ‖ y2, taken from the two halves of xy around the plaintext;
		// decryption must hash in the same order.
		SoftSM3Digest sm3dg = new SoftSM3Digest();
		sm3dg.reset();
		sm3dg.update(xy, 0, 32);
		sm3dg.update(inData, 0, inData.length);
		sm3dg.update(xy, 32, 32);
		
		byte[] bc3 = new byte[32];
		sm3dg.doFinal(bc3, 0);
		
		// Layout: byte 0 holds the length (read back masked to 0–255), bytes 1–3 stay zero, C1.x
		// is at 4, C1.y at 36, C2 at 68 and C3 at 228. For a 10-byte message, bytes 78–227 stay
		// zero.
		byte[] retdata = new byte[260];
		retdata[0] = (byte) inData.length;
		
		System.arraycopy(bx1, 0, retdata, 4, 32);//C1的x
		System.arraycopy(by1, 0, retdata, 36, 32);//C1的y
		System.arraycopy(bc2, 0, retdata, 68, bc2.length);//C2
		System.arraycopy(bc3, 0, retdata, 228, 32);//C3
		return retdata;
	}
	
	
	/**
	 * 
	 * @param inData 输入收到的密文（C1C2C3结构）
	 * @param d 输入私钥
	 * @return 返回解密后的数据（明文）
	 */
	public byte[] SM2DecryptData(byte[] inData,byte[] d){
		byte[] bc1x=new byte[32];
		byte[] bc1y=new byte[32];
		BigInteger c1x =null;
		BigInteger c1y =null;
		BigInteger bp = null;
		BigInteger ba = null;
		BigInteger bb = null;
		byte[] bxy2 = new byte[64];

		BigInteger b1 =ECConstants.ONE;
		
		EllipticCurve EllC=new EllipticCurve(new ECFieldFp(new BigInteger(1, p)), new BigInteger(1, a), new BigInteger(1, b));
		java.security.spec.ECPoint Gpoint = new java.security.spec.ECPoint(new BigInteger(1,gx),new BigInteger(1,gy));
		java.security.spec.ECParameterSpec spec=new java.security.spec.ECParameterSpec(EllC, Gpoint, new BigInteger(1,n), 1);
		
		// Reads C1 from the offsets SM2EncryptData writes; inData needs at least 260 bytes, since
		// C3 is later read from 228–259.
		System.arraycopy(inData, 4, bc1x, 0 , 32);
		System.arraycopy(inData, 36, bc1y, 0 , 32);

		//首先效验C1是否满足椭圆曲线方程
		bp = new BigInteger(1,p);
		
		ba = new BigInteger(1,a);
		bb = new BigInteger(1,b);
		c1x = new BigInteger(1,bc1x);
		c1y = new BigInteger(1,bc1y);
		
		// Checks y² ≡ x³ + a·x + b (mod p), reducing each product as it goes. A C1 off the curve
		// prints "c1 invalid" and returns null before any scalar multiplication.
		BigInteger tmpy = c1y.multiply(c1y).mod(bp);
		BigInteger tmpx3 = c1x.multiply(c1x).mod(bp).multiply(c1x).mod(bp);
		BigInteger tmpax = ba.multiply(c1x).mod(bp);
		BigInteger tmpx = tmpx3.add(tmpax).mod(bp).add(bb).mod(bp);
		
		if(tmpy.compareTo(tmpx)!=0)
		{
			System.out.print("c1 invalid\n");
			return null;
		}
		
		java.security.spec.ECPoint C1point = new java.security.spec.ECPoint(new BigInteger(1,bc1x),new BigInteger(1,bc1y));
		ECPoint C1 = EC5Util.convertPoint(spec, C1point, false);
		
		//计算(xy2)=dB*C1
		ECPoint spoint = C1.multiply(b1);
		// Multiplying by 1 leaves C1 unchanged, so this rejects only a C1 that is the point at
		// infinity.
		if(spoint.isInfinity())
		{
			System.out.print("hc1 invalid\n");
			return null;
		}
				
		BigInteger bdb = new BigInteger(1,d);
		// When d matches PB, d·C1 equals k·PB from encryption and yields the same x2‖y2 after the
		// 32-byte alignment below.
		ECPoint xy2 = C1.multiply(bdb);
		byte[] bx2 = xy2.getX().toBigInteger().toByteArray();
		byte[] by2 = xy2.getY().toBigInteger().toByteArray();
			
		if(bx2.length <= 32)
		{
			System.arraycopy(bx2, 0, bxy2, 32 - bx2.length, bx2.length);
		}
		else
		{
			System.arraycopy(bx2, bx2.length-32, bxy2, 0, 32);
		}
		if(by2.length<=32)
		{
			System.arraycopy(by2, 0, bxy2, 64 - by2.length, by2.length);
		}
		else
		{
			System.arraycopy(by2, by2.length-32, bxy2, 32, 32);
		}
			
		// The plaintext length comes from ciphertext byte 0, masked to 0–255, and fixes the size
		// of both the keystream and the recovered message.
		int bitlen=(inData[0]&0xff)*8;
		byte[] bt  = SM2KDF(bxy2, bitlen);
		// Same three-byte zero test as the encryption loop; here it returns null instead of
		// retrying, since k cannot be redrawn.
		if(bt[0]==0 && bt[(bt.length-1)/2]==0 && bt[bt.length-1]==0 )
		{
			System.out.print("t is all zero\n");
			return null;
		}
		byte []btmpm = new byte[bitlen/8];
		for(int j=0; j < btmpm.length; j++)
		{
			// C2 starts at offset 68; XOR with the same keystream restores M.
			btmpm[j] = (byte)(inData[68+j]^bt[j]);
		}
		byte[] bu = new byte[32];
		// Recomputes the digest over x2 ‖ M' ‖ y2 in the same order as encryption.
		SoftSM3Digest sm3dg = new SoftSM3Digest();
		sm3dg.reset();
		sm3dg.update(bxy2, 0, 32);
		sm3dg.update(btmpm, 0, btmpm.length);
		sm3dg.update(bxy2, 32, 32);
		sm3dg.doFinal(bu, 0);
		byte[] tmpc3 = new byte[32];
		System.arraycopy(inData, 228, tmpc3, 0, 32);
		// Only a C3 that matches byte for byte releases the plaintext; otherwise "c3 error" is
		// printed and null returned.
		if (java.util.Arrays.equals(tmpc3, bu)) {
			return btmpm;
		} 
		else
		{
			System.out.print("c3 error\n");
			return null;
		}
	}
	
	
	/**
	 * Produces kbitlen bits by hashing xy followed by a 4-byte big-endian counter starting at 1,
	 * one 32-byte block per counter value, and concatenating the blocks. Example: kbitlen 80 gives
	 * clc 1 and a 10-byte result.
	 */
	public byte[] SM2KDF(byte[] xy,int kbitlen)
	{
		int i=0;
		byte[] tmpdata = new byte[xy.length+4];
		// Room for 65 blocks, so kbitlen must not exceed 65·256 = 16640 bits.
		byte[] hdata = new byte[32*65];
		byte[] sm3d=new byte[32];
		byte[] hend = new byte[32];
		int leftlen = 0;//非32Byte得部分
		int leftbyte = 0;
		int clc=0;
		byte[] uct = new byte[4];
		
		
		int tlen=0;
		SoftSM3Digest sm3dg = new SoftSM3Digest();
					
		System.arraycopy(xy, 0, tmpdata, 0, xy.length);
		
		clc=(kbitlen+255)/256;
		
		for(i=1;i<=clc;i++)
		{
			// Only the low byte is set; the three upper bytes stay zero, which is the full
			// big-endian counter for the at most 65 blocks hdata holds.
			uct[3]=(byte) i;
			System.arraycopy(uct, 0, tmpdata, xy.length, 4);
			
			sm3dg.reset();
			
			sm3dg.update(tmpdata, 0, tmpdata.length);
			sm3dg.doFinal(hdata,(i-1)*32);
		}
		// After the loop i is clc + 1, so (i − 2)·32 is the offset of the last block. With kbitlen
		// 0, clc is 0 and the offset is −32, which throws ArrayIndexOutOfBoundsException.
		System.arraycopy(hdata,(i-2)*32, sm3d, 0, 32);

		if(kbitlen%256 == 0)
		{
			System.arraycopy(sm3d, 0, hend, 0, 32);
		}
		else
		{
			// For a partial last block, whole bytes are copied and one more shifted byte is stored
			// at hend[leftbyte]. When kbitlen is a multiple of 8, that byte lies past the range
			// copied into the result.
			leftlen=kbitlen%256;
			leftbyte=leftlen/8;
			System.arraycopy(sm3d, 0, hend, 0, leftbyte);
			hend[leftbyte]=(byte) (sm3d[leftbyte]>>(8-leftlen%8));
		}
		
		// Rounds up to whole bytes; full blocks come from hdata and the tail from hend. Example:
		// kbitlen 1280 gives clc 5, 128 bytes from hdata, then all 32 bytes of hend.
		tlen=(kbitlen+7)/8;
		
		byte[] retdata = new byte[tlen];
		System.arraycopy(hdata, 0, retdata, 0, (clc-1)*32);
		System.arraycopy(hend, 0, retdata, (clc-1)*32, tlen-(clc-1)*32);
				
		return retdata;			
	}
}
