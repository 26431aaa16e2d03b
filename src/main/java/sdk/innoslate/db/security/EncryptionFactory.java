/*
 * Encrypts and decrypts strings with DES, building the key from the UTF-8 bytes of whatever
 * DefaultSalt.getSalt returns for the given salt. The encrypt method returns the ciphertext as
 * Base62 text, and decrypt reverses both steps. A round trip only works when both calls get the
 * same salt. The static initializer creates one SecretKeyFactory that both methods share, while
 * each call creates its own Cipher.
 */
package sdk.innoslate.db.security;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionFactory {
	
	public static SecretKeyFactory factory;
	
	static {
		// Shared DES key factory, created once.
		
		try {
			// If the runtime has no DES provider, the RuntimeException makes class initialization
			// fail, so every later use of this class fails too.
			factory = SecretKeyFactory.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Encrypts the key with DES and returns it Base62 encoded.
	 * 
	 * @param salt used to encode
	 */
	public static String encrypt(String key, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		
        
        byte[] byteSalt = DefaultSalt.getSalt(salt).getBytes(StandardCharsets.UTF_8);
        
        // DESKeySpec reads only the first 8 bytes of the salt bytes and throws InvalidKeyException
        // when there are fewer than 8, so salts that differ only after byte 8 give the same key.
        SecretKey tmp = factory.generateSecret(new DESKeySpec(byteSalt));
        // The generated key's raw bytes are wrapped again as a plain DES SecretKeySpec so that
        // Cipher.init gets a key of the standard form.
        SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "DES");

        // A transformation of just "DES" leaves the mode and padding to the provider's defaults,
        // and decrypt relies on getting the same defaults.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, secret);
       
        byte[] byteKey = key.getBytes(StandardCharsets.UTF_8);
        return Base62.encode(cipher.doFinal(byteKey));
    }
	
	public static String decrypt(String secureKey, String salt) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

    	byte[] byteSalt = DefaultSalt.getSalt(salt).getBytes(StandardCharsets.UTF_8);
    	
		KeySpec spec = new DESKeySpec(byteSalt);
		
        SecretKey tmp = factory.generateSecret(spec);
        SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "DES");
        
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        
        // The Base62 text from encrypt is turned back into raw ciphertext before decryption, so
        // input not produced by encrypt with this salt fails here.
        byte[] decrypt = cipher.doFinal(Base62.decode(secureKey));
        
        // Decodes as UTF-8, which matches the encoding encrypt used on the plaintext.
        return new String(decrypt, "UTF-8");
        
	}

}
