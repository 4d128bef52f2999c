/*
 * Builds the SM2 digest e from the identity hash Z and the message, then signs e with private key
 * d. It splits the signature into r and s and checks them against the public point (x, y). Finally
 * it runs a text through SM2 encryption and decryption, printing each result.
 */
import com.drabeza.SM2Encrypt;
import com.drabeza.SM2Sign;
import com.drabeza.SoftSM3Digest;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;

// Signs and verifies a message, then encrypts and decrypts a text, with the sample key pair of GM/T 0003.5
public class Example
{
	public static void main(String[] args)
	{
		byte[] d = Hex.decode("3945208F7B2144B13F36E38AC6D39F95889393692860B51A42FB81EF4DF7C5B8");
		byte[] x = Hex.decode("09F9DF311E5421A150DD7D161E4BC5C672179FAD1833FC076BB08FF356F35020");
		byte[] y = Hex.decode("CCEA490CE26775A52DC6EA718CC1AA600AED05FBF35E084A6632F6072DA9AD13");

		// e = SM3(Z || M)
		byte[] message = "message digest".getBytes();
		SoftSM3Digest sm3 = new SoftSM3Digest();
		// getSM2Za ends with doFinal, which resets the digest, so this same instance can go on to
		// hash Z and the message.
		byte[] z = sm3.getSM2Za(x, y, "1234567812345678".getBytes());
		byte[] e = new byte[32];
		sm3.update(z, 0, z.length);
		sm3.update(message, 0, message.length);
		sm3.doFinal(e, 0);

		SM2Sign sign = new SM2Sign();
		byte[] signature = sign.SM2SignData(e, d);
		// The signature is read as r in bytes 0–31 followed by s in bytes 32–63.
		byte[] r = Arrays.copyOfRange(signature, 0, 32);
		byte[] s = Arrays.copyOfRange(signature, 32, 64);
		System.out.println("r = " + new String(Hex.encode(r)));
		System.out.println("s = " + new String(Hex.encode(s)));
		System.out.println("verified: " + sign.SM2VerifyData(e, r, s, x, y));

		SM2Encrypt encrypt = new SM2Encrypt();
		byte[] cipher = encrypt.SM2EncryptData("encryption standard".getBytes(), x, y);
		System.out.println("decrypted: " + new String(encrypt.SM2DecryptData(cipher, d)));
	}
}
