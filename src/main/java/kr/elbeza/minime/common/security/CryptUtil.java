/*
 * Static helpers for Blowfish-CBC, DES and MD5. The Blowfish methods take and give hex strings and
 * throw checked exceptions to the caller. The DES methods use Base64 with Android flags and return
 * null on any failure instead. MD5 can hash a file, a byte array or a string, and each gives 32
 * lowercase hex digits.
 */
package kr.elbeza.minime.common.security;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class CryptUtil
{
	public static String encryptBlowfish(String key, String origin, String ivHex) 
        throws IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException, 
                UnsupportedEncodingException, BadPaddingException, NoSuchPaddingException, 
                DecoderException, InvalidAlgorithmParameterException
        {
        // cipher key
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
        // hex string to byte[]
        byte[] ivBytes = Hex.decodeHex(ivHex.toCharArray());
        
        // Encrypts with PKCS5 padding; decryptBlowfish decrypts with NoPadding, so the pad bytes
        // stay in the plaintext until trim removes them there. The IV hex must decode to 8 bytes,
        // one Blowfish block, or init throws.
        Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(ivBytes));
        
        // byte[] to encrypted String
        byte[] original = cipher.doFinal(origin.getBytes());
        // Lowercase hex with two digits per byte; "hello" (5 bytes) pads to 8 bytes and becomes 16
        // hex chars.
        return new String(Hex.encodeHex(original));
    }
	
    public static String decryptBlowfish(String key, String encryptedStringHex, String ivHex) 
        throws IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException, 
            UnsupportedEncodingException, BadPaddingException, NoSuchPaddingException, 
            DecoderException, InvalidAlgorithmParameterException
    {        
        // hex string to byte[]
        byte[] encryptedBits = Hex.decodeHex(encryptedStringHex.toCharArray());
        // hex string to byte[]
        byte[] ivBytes = Hex.decodeHex(ivHex.toCharArray());
        // cipher
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
        // NoPadding needs input in whole 8-byte blocks, which hex from encryptBlowfish always
        // gives.
        Cipher cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));
        
        // byte[] to String
        byte[] plainBytes = cipher.doFinal(encryptedBits);
        String strDump = new String(plainBytes);
        // trim drops leading and trailing chars up to U+0020, so the PKCS5 bytes go ("hello" plus
        // three 0x03 becomes "hello"), and so does any whitespace at either end of the original
        // text.
        return strDump.trim();
    }
    
	/**
	 * Streams the file through MD5 via createChecksum, then hex-encodes the 16-byte digest.
	 */
	public static String getMD5Checksum(String filename) throws Exception
    {
        byte[] b = CryptUtil.createChecksum(filename);
        return getMD5ChecksumWithMD5Data(b);
    }
    
    public static String getMD5Checksum(byte[] data) throws Exception
    {
        MessageDigest mDig = MessageDigest.getInstance("MD5");
        mDig.update(data, 0, data.length);
        return getMD5ChecksumWithMD5Data(mDig.digest());
    }
    
    private static String getMD5ChecksumWithMD5Data(byte[] b) throws Exception
    {
        String result = "";
        for (int i=0; i < b.length; i++) 
        {
            // Adding 0x100 makes every byte three hex digits, and substring(1) keeps the last two
            // with a leading zero: 0x0A gives 266, "10a", "0a"; -1 gives 511, "1ff", "ff".
            result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;    
    }
    
    /**
     * Hashes the string's default-charset bytes and gives lowercase hex, the same format as
     * getMD5Checksum.
     */
    public static String MD5(String md5)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return new String(Hex.encodeHex(md.digest(md5.getBytes())));
        }
        catch (NoSuchAlgorithmException e) { }
        // Only reached when the catch above swallowed a missing-MD5 error; a successful digest
        // returns first.
        throw new IllegalStateException("No MD5 algorithm available!");
    }
    
    public static byte[] createChecksum(String filename) throws Exception 
    {
       // Reads 1024-byte chunks until read gives -1; the > 0 check keeps a zero-length read out of
       // the digest.
       InputStream fis =  new FileInputStream(filename);

       byte[] buffer = new byte[1024];
       MessageDigest complete = MessageDigest.getInstance("MD5");
       int numRead;
       do 
       {
           numRead = fis.read(buffer);
           if (numRead > 0) 
           {
               complete.update(buffer, 0, numRead);
           }
       } while (numRead != -1);
       fis.close();

       return complete.digest();
    }
    
    public static String encryptDes(String skey, String data)
    {
        try
        {
            SecretKeySpec key = new SecretKeySpec((skey).getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // Here the text is UTF-8 explicitly, while the Blowfish and AES methods use the
            // default charset.
            byte[] plaintext = data.getBytes("UTF8");
            byte[] ciphertext = cipher.doFinal(plaintext);
            // Flag 10 gives URL-safe Base64 on one line; decryptDes decodes with the same flag, so
            // the two must stay matched.
            return new String(Base64.encodeToString(ciphertext, 10 ));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public static String decryptDes(String skey, String data)
    {
        try 
        {
            SecretKeySpec key = new SecretKeySpec(skey.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decodedBytes = Base64.decode(data, 10);
            byte[] plaintext = cipher.doFinal(decodedBytes);
            // Decodes as UTF-8 to mirror encryptDes; any failure, such as a wrong key, bad Base64
            // or bad padding, is printed and null is returned.
            return new String(plaintext, "UTF8");
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
        return null;
    }
}
