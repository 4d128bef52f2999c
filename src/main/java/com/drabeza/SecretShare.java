/*
 * Splits each secret byte into five shares with a random polynomial f(x) = a·x² + b·x + c mod 257
 * evaluated at x = 1..5. Each value is stored as a 4-byte big-endian int. combine recovers c from
 * any three shares given their x positions.
 */
package com.drabeza;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SecretShare {
	// shares are computed modulo this prime
	private static final int P=257;
	
	public static byte[][] split(byte[] c)
	{
		 SecureRandom secureRandom = new SecureRandom();
		 int a,b;
		 int len=c.length;
		 int share=0;
		 byte data[];
		 // Row j holds f(j + 1), 4 bytes per secret byte; a value can reach 256, which does not
		 // fit one byte.
		 byte[][] s_text=new byte[5][len*4];
		 
		 for(int i=0;i<len;i++) {
			 a=secureRandom.nextInt(P);
			 b=secureRandom.nextInt(P);
			 for(int j=0;j<5;j++) {
				 // Example: a = 2, b = 3, c = 10 at x = 2 gives (8 + 6 + 10) % 257 = 24.
				 share=(a*(j+1)*(j+1)+b*(j+1)+(c[i]&0xFF))%P;
				 data=intToByteArray(share);
				 s_text[j][i*4+0]=data[0];
				 s_text[j][i*4+1]=data[1];
				 s_text[j][i*4+2]=data[2];
				 s_text[j][i*4+3]=data[3];
			 }
		 } 
		 return s_text;
	}
	
	public static byte[] combine(byte[] share1,byte[] share2, byte[] share3, int pos1, int pos2, int pos3) {
		int[] shadow1=byteArrayToIntArray(share1);
		int[] shadow2=byteArrayToIntArray(share2);
		int[] shadow3=byteArrayToIntArray(share3);
		
		int len=shadow1.length;
		int f_i,f_j,f_k;
		byte[] result=new byte[len];
		
		for(int m=0;m<len;m++) {
			f_i=shadow1[m]; f_j=shadow2[m]; f_k=shadow3[m]; 
			// Scaled differences cancel a, then b, leaving c·D ≡ R mod 257, so c = R·D⁻¹. Equal
			// positions make D zero and modInverse throw.
			int prefix_a1_21=pos2*pos1*pos1-pos1*pos2*pos2,prefix_a0_21=pos1*pos1-pos2*pos2;
			int result_21=f_j*pos1*pos1-f_i*pos2*pos2;
			int prefix_a1_31=pos3*pos1*pos1-pos1*pos3*pos3,prefix_a0_31=pos1*pos1-pos3*pos3;
			int result_31=f_k*pos1*pos1-f_i*pos3*pos3;
			int prefix_a0_31_21=prefix_a0_31*prefix_a1_21-prefix_a0_21*prefix_a1_31;
			int result_31_21=result_31*prefix_a1_21-result_21*prefix_a1_31;
			int mm=BigInteger.valueOf(result_31_21).multiply(BigInteger.valueOf(prefix_a0_31_21).modInverse(BigInteger.valueOf(P))).mod(BigInteger.valueOf(P)).intValue();
			result[m]=(byte)mm;
		}
		return result;
	}
	 
	 private static byte[] intToByteArray(int i) {
		 return(new byte[] {
            (byte)((i >> 24) & 0xFF),
            (byte)((i >> 16) & 0xFF),
            (byte)((i >> 8) & 0xFF),
            (byte) (i & 0xFF)});
	 }
	 
	 private static int byteArrayToInt(byte[] bytes) {
		 return (bytes[3] & 0xFF) | 
				((bytes[2] & 0xFF) << 8) | 
				((bytes[1] & 0xFF) << 16) |
				((bytes[0] & 0xFF) << 24);
	 }
	 
	 /**
	  * Trailing bytes beyond a multiple of 4 are ignored.
	  */
	 private static int[] byteArrayToIntArray(byte[] bytes) {
		 int len=bytes.length; 
		 int[] result=new int[len/4];
		 for(int i=0;i<(len/4);i++) {
			 byte[] temp= {bytes[i*4+0],bytes[i*4+1],bytes[i*4+2],bytes[i*4+3]};
			 result[i]=byteArrayToInt(temp);
		 }
		 return result;	
	 }
}
