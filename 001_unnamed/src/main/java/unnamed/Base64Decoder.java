/*
 * Decodes Base64 text with Commons Codec and reads the bytes as UTF-8.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class Base64Decoder {
    /**
     * Decodes a Base64 string into UTF-8 text.
     */
    public static String decode(String code) {
    	try {
    		return new String(Base64.decodeBase64(code), "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		// Every Java platform supports UTF-8, so this path is not reached in practice.
    		sneakyThrow(e);
    		return null;
    	}
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { 
    	throw (T) t; 
    }
}
