/*
 * Talks to a remote file store over HTTP. Every URL starts with "api/v4/o/" plus the slug, and the
 * auth passed to the constructor supplies the domain and the request headers for each call. The
 * create method uploads a multipart POST and returns the key read from the JSON list in the reply.
 * The update method reads the whole stream into memory, Base64-encodes it into a RESTFile and
 * sends it as JSON through FetchUtil. The getBytes methods download a file's content or its
 * preview through the serve path, and getMetadata fetches a file's JSON description. Each raw
 * request opens its own HttpClient and closes it before returning.
 */
package sdk.innoslate.storage.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import sdk.innoslate.db.APIException;
import sdk.innoslate.db.Auth;
import sdk.innoslate.db.GsonFactory;
import sdk.innoslate.db.impl.FetchUtil;
import sdk.innoslate.storage.ObjectStorageService;

public class ObjectStorageServiceImpl implements ObjectStorageService {

	/**
	 * The slug is placed directly after "o/" in every path, so it must already be URL-safe.
	 */
	String slug;
	Auth auth;
	
	/**
	 * Temp Object used to get a 'key' back on store
	 */
	private static class RESTFile {
		@Expose
		private String key;
		@Expose
		private String name;
		@Expose
		private String mimeType;
		@Expose
		private String content;
		@Expose
		private int projectId;
	}
	
	public ObjectStorageServiceImpl(Auth auth, String slug) {
		this.slug = slug;
		this.auth = auth;
	}
	
	@Override
	public String create(int projectId, String filename, InputStream is) throws IOException {
		
		CloseableHttpClient httpClient = null;

		String response = null;
		
		try {
			httpClient = HttpClients.createDefault();
			
			// The domain is joined without a separator, so it must end with "/". For example, slug
			// "acme" and project 7 give domain + "api/v4/o/acme/p/7/files".
			HttpPost uploadFile = new HttpPost(auth.getDomain() + "api/v4/o/" + slug + "/p/" + projectId + "/files");
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		
			// This attaches the file to the POST:
			builder.addBinaryBody(
			    "upload_file", 
			    is,
			    ContentType.APPLICATION_OCTET_STREAM, // Mime Type
			    filename
			);
			
			HttpEntity multipart = builder.build();
			uploadFile.setEntity(multipart);
			
			// Copies every auth header onto the request, because this raw HttpClient call does not
			// go through FetchUtil.
			for(String name : auth.getHeaders().keySet())
				uploadFile.setHeader(name, auth.getHeaders().get(name));
			
			CloseableHttpResponse closeableHttpResponse = null;
			try {
				
				closeableHttpResponse = httpClient.execute(uploadFile);
				int code = closeableHttpResponse.getStatusLine().getStatusCode();
				HttpEntity responseEntity = closeableHttpResponse.getEntity();
			
				// The body is read before the status check so that an APIException can carry the
				// server's error text.
				response = FetchUtil._getString(responseEntity.getContent());
				
				if(code != 200)
					throw new APIException(code, response);
				
			} finally {
				if(closeableHttpResponse != null)
					closeableHttpResponse.close();
			}
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			throw new RuntimeException(e);
		} catch (BadPaddingException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} finally {
			httpClient.close();
		}

		// The reply is parsed as a list of RESTFile. Only the first entry's key is returned, and
		// an empty list makes get(0) throw IndexOutOfBoundsException.
		Type restFileList = new TypeToken<List<RESTFile>>(){}.getType();
		List<RESTFile> files = GsonFactory.getGson().fromJson(response, restFileList);
		
		return files.get(0).key;
	}

	@Override
	public void update(int projectId, String key, String filename, InputStream is) throws IOException {
		
		// Reads the caller's stream in 16 KB chunks until end of stream, collecting all of it in
		// memory. The stream is not closed here.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		byte[] data = new byte[16384];
		int nRead;

		while ((nRead = is.read(data, 0, data.length)) != -1) {
		  buffer.write(data, 0, nRead);
		}

		buffer.flush();
		byte[] byteContent =  buffer.toByteArray();
		
		RESTFile restFile = new RESTFile();
		restFile.name = filename;
		restFile.key = key;
		
		// Base64 grows the content by about 4/3. For example, 16384 bytes become ceil(16384/3)*4 =
		// 21848 characters.
		restFile.content = Base64.getEncoder().encodeToString(byteContent);
		// Sends a one-element JSON array to the same files path that create posts to. Only name,
		// key and content are set, and mimeType and projectId keep their defaults.
		FetchUtil.putJson(auth, "api/v4/o/" + slug + "/p/" + projectId + "/files", GsonFactory.getGson().toJson(Arrays.asList(restFile)));
	}

	@Override
	public byte[] getBytes(String userkey) throws IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, InvalidKeyException {
		return getBytes(userkey, false);
	}

	@Override
	public byte[] getPreviewBytes(String userkey) throws IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, InvalidKeyException {
		return getBytes(userkey, true);
	}
	
	/**
	 * Fetches the file's bytes, optionally asking the server for its preview.
	 */
	public byte[] getBytes(String userkey, boolean preview) throws IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, InvalidKeyException {

		CloseableHttpClient httpClient = null;
		byte[] bytes = null;
		
		try {
			httpClient = HttpClients.createDefault();
			
			// Downloads use only the file key in the path, with no project id.
			String url = auth.getDomain() + "api/v4/o/" + slug + "/files/" + userkey + "/serve";
			if(preview)
				url += "?preview=true";
			
			HttpGet httpget = new HttpGet(url);
			
			for(String name : auth.getHeaders().keySet())
				httpget.setHeader(name, auth.getHeaders().get(name));
			
			CloseableHttpResponse response = null;
			try {
				response = httpClient.execute(httpget);
				int code = response.getStatusLine().getStatusCode();
				HttpEntity responseEntity = response.getEntity();
				
				// A non-200 status throws before any bytes are copied, and the inner finally still
				// closes the response.
				if(code != 200)
					throw new APIException(code, FetchUtil._getString(responseEntity.getContent()));

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Copies the whole entity into memory, so large files are held entirely in the
				// returned array.
				responseEntity.writeTo(baos);
			    bytes = baos.toByteArray();

			} finally {
				if(response != null)
					response.close();
			}
		} finally {
			httpClient.close();
		}
		
		return bytes;
	}
	
	@Override
	public Map<String, Object> getMetadata(String key) {
		// The type token parses the JSON object with String values, which are then returned
		// through the Object-valued map.
		Type stringStringMap = new TypeToken<Map<String, String>>(){}.getType();
		String response = FetchUtil.getJson(auth, "api/v4/o/" + slug + "/files/" + key);
		return GsonFactory.getGson().fromJson(response, stringStringMap);
	}

}
