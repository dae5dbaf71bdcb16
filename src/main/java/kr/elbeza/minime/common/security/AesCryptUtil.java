/*
 * Thin wrappers over Aes128CryptUtil, either with the class's fixed key or with a key the caller
 * passes; argument order is data first, then key.
 */
package kr.elbeza.minime.common.security;

public class AesCryptUtil
{
	/**
	 * Its bytes are used directly as the AES key, so its length must be 16, 24 or 32 bytes.
	 */
	static String AES_PRIVATE_KEY = "YOUR_AES_KEY_16B";
	
	public static String encPrivateKey(String data)
    {
		return Aes128CryptUtil.encryptAes(AES_PRIVATE_KEY, data);
    }
	
	public static String decPrivateKey(String data)
    {
		return Aes128CryptUtil.decryptAes(AES_PRIVATE_KEY, data);
    }
	
    public static String decryptWithKey(String data, String key)
    {
		return Aes128CryptUtil.decryptAes(key, data);
    }
    
    public static String encryptWithKey(String data, String key)
    {
    	return Aes128CryptUtil.encryptAes(key, data);
    }
}
