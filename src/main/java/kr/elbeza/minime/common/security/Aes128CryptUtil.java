/*
 * AES-CBC text encryption with PKCS5 padding and a fixed IV built from a hex constant. encryptAes
 * turns text into bytes, encrypts them and returns Base64; decryptAes reverses those steps. Both
 * methods catch every exception, print it and return null, so callers must null-check instead of
 * catching.
 */
package kr.elbeza.minime.common.security;

import android.annotation.SuppressLint;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class Aes128CryptUtil extends CryptUtil
{
    private final static String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CIPHER_ALGORITHM = "AES";
    private static final String IV_EMPTY_STRING = "00000000000000000000000000000000";
    
    /**
     * The key string's bytes are the AES key, so it must be 16, 24 or 32 bytes long; any other
     * length fails at init and the method returns null.
     */
    @SuppressLint("TrulyRandom")
	public static String encryptAes(String skey, String data)
    {
        try
        {
        	byte[] in = data.getBytes();
        	byte[] key = skey.getBytes();
        	
          SecretKeySpec newKey = new SecretKeySpec(key, CIPHER_ALGORITHM);
          Cipher cipher = Cipher.getInstance( CIPHER_TRANSFORMATION );
          
          // 32 hex digits decode to 16 bytes, one AES block, which is the IV length CBC needs;
          // decryptAes builds the same IV, so both sides must stay in step.
          byte[] iv = Hex.decodeHex(IV_EMPTY_STRING.toCharArray()); 
          cipher.init(Cipher.ENCRYPT_MODE, newKey, new IvParameterSpec(iv));
          
          // Sized for the padded result: a 20-byte input pads to 32 bytes. The whole array is then
          // encoded, which is correct because PKCS5 output fills it exactly.
          byte[] cipherText = new byte[cipher.getOutputSize(in.length)];
          int ctLength = cipher.update( in, 0, in.length, cipherText, 0 );
          ctLength += cipher.doFinal( cipherText, ctLength );
          // Flag 10 is Android's URL_SAFE (8) plus NO_WRAP (2), giving one line with '-' and '_'
          // in place of '+' and '/'; 32 bytes become 44 chars.
          return new String(Base64.encodeToString(cipherText, 10 ));
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        return null;
    }
    
    public static String decryptAes(String skey, String data)
    {
    	
    	try 
    	{
    		// Must use the same flag 10 as encryptAes, or URL-safe characters won't decode.
    		byte[] encrypt = Base64.decode(data, 10);
        	byte[] key = skey.getBytes();
        	
        	SecretKeySpec newKey = new SecretKeySpec(key, CIPHER_ALGORITHM);  
        	byte[] iv = Hex.decodeHex(IV_EMPTY_STRING.toCharArray()); 
        	IvParameterSpec ivParameterSpec = new IvParameterSpec(iv); 
        	
        	Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        	cipher.init(Cipher.DECRYPT_MODE, newKey, ivParameterSpec);  
        	// doFinal strips the PKCS5 padding; a wrong key or changed data usually throws here,
        	// and that ends in null.
        	byte[] bs = cipher.doFinal(encrypt);  
        	return new String(bs);
		} 
    	catch (Exception e) 
		{
    		e.printStackTrace();
		}
    	return null;
    }
}
