package kr.elbeza.minime.service.bill.util;

/**
 * Base64 decoding for keys and signatures, on top of java.util.Base64.
 */
public class Base64 {
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
