package sdk.innoslate.storage;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Stores files in a project and fetches them by key.
 */
public interface ObjectStorageService {

	/**
	 * Uploads a file into the project.
	 * 
	 * @return the key of the stored file
	 */
	String create(int projectId, String filename, InputStream is) throws IOException;

	/**
	 * Replaces the content of the file with the key.
	 */
	void update(int projectId, String key, String filename, InputStream is) throws IOException;

	/**
	 * Gets the content of the file.
	 */
	byte[] getBytes(String key) throws IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, InvalidKeyException;

	/**
	 * Gets the preview of the file.
	 */
	byte[] getPreviewBytes(String key) throws IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, InvalidKeyException;

	/**
	 * Gets the metadata of the file.
	 */
	Map<String, Object> getMetadata(String key);
}
