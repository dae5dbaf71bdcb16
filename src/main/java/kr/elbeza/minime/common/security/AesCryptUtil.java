package kr.elbeza.minime.common.security;

public class AesCryptUtil
{
	static String AES_PRIVATE_KEY = "YOUR_AES_KEY_16B";
	
	public static String encPrivateKey(String data)
    {
		String enc = Aes128CryptUtil.encryptAes(AES_PRIVATE_KEY, data);
		return enc;
    }
	
	public static String decPrivateKey(String data)
    {
		String dec = Aes128CryptUtil.decryptAes(AES_PRIVATE_KEY, data);
		return dec;
    }
	
    public static String decryptWithKey(String data, String key)
    {
		String dec = Aes128CryptUtil.decryptAes(key, data);
		return dec;
    }
    
    public static String encryptWithKey(String data, String key)
    {
    	String enc = Aes128CryptUtil.encryptAes(key, data);
    	return enc;
    }
}
