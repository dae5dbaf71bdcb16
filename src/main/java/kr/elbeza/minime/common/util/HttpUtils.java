/*
 * Sends the app's HTTP requests through Apache HttpClient: URL-encoded form posts, multipart
 * uploads of files or byte arrays, and plain GETs, plus helpers that build server URLs from the
 * configured hosts. Each request method builds an HttpPost or HttpGet and passes it to execute.
 * execute applies connection settings taken from the PocketColonyDirector singleton, adds
 * User-Agent and gzip headers, and runs the request. It then shuts down that client's connection
 * manager, so every call uses a fresh client. Results come back as strings: the body on HTTP 200,
 * or "ecode:" followed by the status code or "try_catch error". Some request-building failures
 * return null instead.
 */
package kr.elbeza.minime.common.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.Variables;
import kr.elbeza.minime.common.util.s3.UploadUtil;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpUtils {

	private static final String tag = "HttpUtils";

	/**
	 * Header name under which the S3 upload methods send the value that UploadUtil builds from the
	 * payload, the user's mid and the auth key.
	 */
	private static final String UPLOAD_HEADER_COMMAND = "ca_cmd";
	/**
	 * Charset passed to URLEncoder and set as the protocol content charset in getSSLClient and
	 * bindHttpParams.
	 */
	private static final String encoding = "UTF-8";

	/**
	 * Trust manager handed to a TLS SSLContext in the fallback branch of getSSLClient.
	 */
	private static TrustManager easyTrustManager = new X509TrustManager() {

		public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

		}

		// 서버 인증서는 플랫폼 기본 trust manager로 검증한다.
		public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
			try {
				// A new factory is built on every check, so each server chain is validated against
				// the platform trust store as it stands at that moment.
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the platform's default trusted
				// certificates.
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					// Only the first X509TrustManager the factory returns decides; any
					// CertificateException it throws propagates to the TLS handshake and rejects
					// the chain.
					if (manager instanceof X509TrustManager) {
						((X509TrustManager) manager).checkServerTrusted(chain, authType);
						return;
					}
				}
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				// Lookup failures are wrapped so the caller sees only CertificateException, the
				// only checked exception this interface method may throw.
				throw new CertificateException(e);
			}
			// Reached only when the factory returns no X509TrustManager, so the chain is rejected
			// rather than silently accepted.
			throw new CertificateException("No default X509TrustManager");
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

	};

	/**
	 * Uploads a file as the multipart part "file" and adds the ca_cmd auth header. It returns the
	 * trimmed body or an "ecode:" string from execute, and null if the inner block throws.
	 */
	public static String postS3FileData(final String requestURI, final String authKey, final File file) {
		String responseBody = null;
		try {

			DebugManager.printLog(HttpUtils.tag, requestURI);
			HttpPost httpPost = new HttpPost(requestURI);
			MultipartEntity multiPart;
			try {

				multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				multiPart.addPart("file", new FileBody(file));

				httpPost.addHeader(UPLOAD_HEADER_COMMAND,
						UploadUtil.makeUploadImageAuthHeader(file, PocketColonyDirector.getInstance().getMyMid(), authKey));

				httpPost.setEntity(multiPart);
				// trim strips the newline that convertStreamToString adds after the last line. If
				// execute returns null (status 200 with no entity), trim throws
				// NullPointerException, and the catch below turns that into a null result.
				responseBody = HttpUtils.execute(httpPost).trim();

			} catch (Exception e) {
				responseBody = null;
				e.printStackTrace();
			}

		} catch (Exception e) {
			// Reached only when printLog or the HttpPost constructor throws, for example on a
			// malformed URI. It reuses the error text that execute produces.
			responseBody = "ecode:" + "try_catch error";
		}

		return responseBody;
	}

	public static String postS3FileData(final String requestURI, final String authKey, final byte[] contents) {
		// Passes a null parameter map, which UploadUtil receives as-is when it builds the header.
		return postS3FileData(null, requestURI, authKey, contents);
	}

	/**
	 * Sends the bytes as a PNG part named imgfile.png under "file". The parameter map feeds only
	 * the auth header, not the multipart body. Both catches leave responseBody null, so any
	 * failure returns null.
	 */
	public static String postS3FileData(final Map<String, Object> parameters, final String requestURI, final String authKey,
			final byte[] contents) {
		String responseBody = null;

		try {

			DebugManager.printLog(HttpUtils.tag, requestURI);
			HttpPost httpPost = new HttpPost(requestURI);
			MultipartEntity multiPart;
			try {
				multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				ByteArrayBody body = new ByteArrayBody(contents, "image/png", "imgfile.png");
				multiPart.addPart("file", body);

				String _xhttp_auth_key = "";
				// A null or empty authKey becomes "" before it reaches UploadUtil.
				if (!TextUtils.isEmpty(authKey))
					_xhttp_auth_key = authKey;

				httpPost.addHeader(UPLOAD_HEADER_COMMAND, UploadUtil.makeUploadImageAuthHeader(parameters, contents,
						PocketColonyDirector.getInstance().getMyMid(), _xhttp_auth_key));

				httpPost.setEntity(multiPart);
				responseBody = HttpUtils.execute(httpPost).trim();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
		}

		return responseBody;
	}

	/**
	 * Same flow as the byte-array S3 upload, but the payload is labeled application/zip as log.zip
	 * and the header comes from makeUploadLogHeader. Any failure returns null.
	 */
	public static String postS3FileLogData(final String requestURI, final String authKey, final byte[] contents) {
		String responseBody = null;

		try {

			DebugManager.printLog(HttpUtils.tag, requestURI);
			HttpPost httpPost = new HttpPost(requestURI);
			MultipartEntity multiPart;
			try {
				multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				ByteArrayBody body = new ByteArrayBody(contents, "application/zip", "log.zip");
				multiPart.addPart("file", body);

				httpPost.addHeader(UPLOAD_HEADER_COMMAND,
						UploadUtil.makeUploadLogHeader(contents, PocketColonyDirector.getInstance().getMyMid(), authKey));

				httpPost.setEntity(multiPart);
				responseBody = HttpUtils.execute(httpPost).trim();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
		}

		return responseBody;
	}

	/**
	 * file을 multipart로 업로드한다.
	 * 
	 * @param requestURI 요청 url
	 * @param file 파일
	 * @param fileName 파일 명
	 * @param params 메타 정보
	 * @return String
	 */
	@Deprecated
	public static String postFileData(final String requestURI, final File file, final String fileName,
			final Map<String, String> params) {

		// params must be non-null: the keySet call below would throw NullPointerException, the
		// outer catch would swallow it, and the method would return null.
		String responseBody = null;

		try {

			DebugManager.printLog(HttpUtils.tag, requestURI);

			HttpPost httpPost = new HttpPost(requestURI);
			Iterator<String> paramIterator = params.keySet().iterator();

			MultipartEntity multiPart = null;
			try {
				multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				multiPart.addPart("file", new FileBody(file));
				// The file name is URL-encoded, so "a b.png" is sent as "a+b.png". A null fileName
				// makes URLEncoder throw NullPointerException, which skips the inner catch and
				// ends in null.
				multiPart.addPart("filename", new StringBody(URLEncoder.encode(fileName, HttpUtils.encoding)));

				String stringKey;
				StringBody stringBody;
				while (paramIterator.hasNext()) {
					stringKey = paramIterator.next();
					// Null values are sent as empty strings. Each value is URL-encoded before it
					// becomes a text part.
					stringBody = new StringBody(URLEncoder.encode(HttpUtils.convertNull(params.get(stringKey)), HttpUtils.encoding));
					multiPart.addPart(stringKey, stringBody);
				}

				// add body
				httpPost.setEntity(multiPart);
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// This also runs after an UnsupportedEncodingException, so the request goes out with
			// whatever parts were added before the failure.
			httpPost.setEntity(multiPart);
			// Unlike the S3 variants, the body is not trimmed and keeps the trailing newline from
			// convertStreamToString.
			responseBody = HttpUtils.execute(httpPost);

		} catch (final Exception e) {
		}

		return responseBody;
	}

	/**
	 * 순수 binary data를 업로드할때 쓴다.
	 */
	@Deprecated
	public static String postMultipartData(final String requestURI, final byte[] content, final String fileName,
			final Map<String, String> params) {
		// A null part name makes the content go under "images".
		return postMultipartData(requestURI, content, null, fileName, params);
	}

	/**
	 * 순수 binary data를 업로드할때 쓴다.
	 */
	@Deprecated
	public static String postMultipartData(final String requestURI, final byte[] content,
			final String multiPartName, final String fileName, final Map<String, String> params) {
		// Fixes the part's content type to image/png and its file name to photo.png.
		return postMultipartData(requestURI, content, "image/png", "photo.png", multiPartName, fileName, params);
	}

	/**
	 * 순수 binary data를 업로드할때 쓴다.
	 */
	@Deprecated
	public static String postMultipartData(final String requestURI, final byte[] content, final String mimeType,
			final String mimeFileName, final String multiPartName, final String fileName, final Map<String, String> params) {

		String responseBody = null;

		try {

			DebugManager.printLog(HttpUtils.tag, requestURI);

			HttpPost httpPost = new HttpPost(requestURI);
			Iterator<String> paramIterator = params.keySet().iterator();

			MultipartEntity multiPart = null;
			try {
				multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				// A null or empty mimeType falls back to image/png. For example, the overload
				// above ends here with type image/png, file name photo.png and part name "images".
				String _mimeType = "image/png";
				if (mimeType != null && mimeType.length() > 0)
					_mimeType = mimeType;

				// A null or empty mimeFileName falls back to "FILE CONTENT" as the part's file
				// name.
				String _mimeFileName = "FILE CONTENT";
				if (mimeFileName != null && mimeFileName.length() > 0)
					_mimeFileName = mimeFileName;

				ByteArrayBody body = new ByteArrayBody(content, _mimeType, _mimeFileName);

				if (multiPartName != null && multiPartName.length() > 0)
					multiPart.addPart(multiPartName, body);
				else
					multiPart.addPart("images", body);

				// Here the encoded fileName goes in a separate text part, apart from the binary
				// part's own file name.
				multiPart.addPart("filename", new StringBody(URLEncoder.encode(fileName, HttpUtils.encoding)));

				String stringKey;
				StringBody stringBody;
				while (paramIterator.hasNext()) {
					stringKey = paramIterator.next();
					stringBody = new StringBody(URLEncoder.encode(HttpUtils.convertNull(params.get(stringKey)), HttpUtils.encoding));
					multiPart.addPart(stringKey, stringBody);
				}

			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpPost.setEntity(multiPart);
			responseBody = HttpUtils.execute(httpPost);

		} catch (final Exception e) {
			e.printStackTrace();
		}

		return responseBody;
	}

	/**
	 * 순수 binary data를 업로드할때 쓴다.
	 */
	@Deprecated
	public static String postMultipartDataNew(final String requestURI, final byte[] content, final byte[] body,
			final byte[] profile, final byte[] bodyThumb, final Map<String, String> params) {

		// Posts four PNG parts named images, body, profile and body_thumb, each with a fixed file
		// name, followed by each params entry as a URL-encoded text part. Any exception returns
		// null.
		String responseBody = null;

		try {

			DebugManager.printLog(HttpUtils.tag, requestURI);

			HttpPost httpPost = new HttpPost(requestURI);
			Iterator<String> paramIterator = params.keySet().iterator();

			MultipartEntity multiPart = null;
			try {
				multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				multiPart.addPart("images", new ByteArrayBody(content, "image/png", "thumb.png"));
				multiPart.addPart("body", new ByteArrayBody(body, "image/png", "body.png"));
				multiPart.addPart("profile", new ByteArrayBody(profile, "image/png", "profile.png"));
				multiPart.addPart("body_thumb", new ByteArrayBody(bodyThumb, "image/png", "body_thumb.png"));

				String stringKey;
				StringBody stringBody;
				while (paramIterator.hasNext()) {
					stringKey = paramIterator.next();
					stringBody = new StringBody(URLEncoder.encode(HttpUtils.convertNull(params.get(stringKey)), HttpUtils.encoding));
					multiPart.addPart(stringKey, stringBody);
				}

			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpPost.setEntity(multiPart);
			responseBody = HttpUtils.execute(httpPost);

		} catch (final Exception e) {
		}

		return responseBody;
	}

	/**
	 * Post 방식 호출. 파라미터 값들을 url 인코딩하여 보낸다.
	 * 
	 * @param requestURI
	 * @param params
	 * @return
	 */
	public static String postData(final String requestURI, final Map<String, String> params) {

		// A null params map throws inside the outer try and yields null.
		String responseBody = null;

		try {
			DebugManager.printLog(HttpUtils.tag, " postData request url : " + requestURI);
			HttpPost httpPost = new HttpPost(requestURI);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Iterator<String> iterator = params.keySet().iterator();

			String keyName;
			UrlEncodedFormEntity entity = null;
			try {
				while (iterator.hasNext()) {
					keyName = iterator.next();
					// Values are URL-encoded here, and UrlEncodedFormEntity encodes the pairs
					// again, so a value "a b" becomes "a+b" here and is sent as "a%2Bb". Keys are
					// encoded only once, by the entity.
					nameValuePairs.add(new BasicNameValuePair(keyName, URLEncoder.encode(HttpUtils.convertNull(params.get(keyName)),
							HttpUtils.encoding)));
				}

				entity = new UrlEncodedFormEntity(nameValuePairs);
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If building the entity failed, entity stays null and the POST is sent with no body.
			httpPost.setEntity(entity);
			responseBody = HttpUtils.execute(httpPost);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return responseBody;
	}

	/**
	 * Builds the same form body as postData, but sends it through the client from getSSLClient.
	 * printLog, the HttpPost constructor and the keySet call sit outside the try, so a null params
	 * map or a bad URI throws to the caller.
	 */
	public static String postSSLData(final String requestURI, final Map<String, String> params) {
		String responseBody = null;

		DebugManager.printLog(HttpUtils.tag, "postSSLData request url : " + requestURI);
		HttpPost httpPost = new HttpPost(requestURI);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Iterator<String> iterator = params.keySet().iterator();

		String keyName;

		try {
			while (iterator.hasNext()) {
				keyName = iterator.next();
				String encodeParam = HttpUtils.escapeEncodeString(keyName, params.get(keyName));
				nameValuePairs.add(new BasicNameValuePair(keyName, encodeParam));
			}

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			responseBody = HttpUtils.execute(getSSLClient(), httpPost);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return responseBody;
	}

	/**
	 * Encodes only the value; a null value becomes "" first.
	 */
	private static String escapeEncodeString(String keyName, String value) throws Exception {
		return URLEncoder.encode(convertNull(value), encoding);
	}

	/**
	 * Builds a new client per call: http on port 80 with plain sockets, and https on 443 through
	 * MySSLSocketFactory with browser-compatible hostname checks. Its ThreadSafeClientConnManager
	 * is shut down by execute after one request.
	 */
	private static HttpClient getSSLClient() throws Exception {
		try { // sslfactory를 포함
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null arguments creates an empty KeyStore, which is passed to
			// MySSLSocketFactory.
			trustStore.load(null, null);

			SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, encoding);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			e.printStackTrace();
			// If any setup step throws, a default client is returned instead, with https on 443
			// registered to the library's default SSL socket factory.
			HttpClient httpclient = new DefaultHttpClient(); // sslfactory를
																// 미포함
			SSLContext ctx = SSLContext.getInstance("TLS");
			TrustManager[] tm = new TrustManager[] { easyTrustManager };
			ctx.init(null, tm, null);
			Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
			httpclient.getConnectionManager().getSchemeRegistry().register(sch);
			return httpclient;
		}
	}

	/**
	 * Sends a GET through a fresh default client. It returns the body, an "ecode:" string, or null
	 * only when the response is 200 with no entity.
	 */
	public static String getData(final String requestURI) {

		String json = null;
		try {

			final HttpGet getMethod = new HttpGet(requestURI);

			json = HttpUtils.execute(getMethod);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * url 만들기
	 * 
	 * @param moduleUrl
	 * @param isBilling
	 * @param isSsl
	 * @return
	 */
	public static String makeUrl(final String moduleUrl, final boolean isBilling, final boolean isSsl) {

		// Same as makeUrlWithAvtPathComponent without the "/avt" suffix.
		return makeUrlWithAvtPathComponent(moduleUrl, isBilling, isSsl, false);
	}

	public static String makeUrlWithAvtPathComponent(final String moduleUrl, final boolean isBilling, final boolean isSsl,
			final boolean addAvtPathComponent) {
		DebugManager.printLog(tag, "makeUrlWithAvtPathComponent // moduleUlr : " + moduleUrl);
		StringBuffer strBuff = new StringBuffer();

		// SERVER URL & MODULE URL
		if (isBilling) {
			strBuff.append(Variables.RPC_HOST_BILLING).append(moduleUrl);
		} else {
			if (isSsl) {
				strBuff.append(Variables.RPC_SSLHOST).append(moduleUrl);
			} else {
				strBuff.append(Variables.RPC_HOST).append(moduleUrl);
			}
		}

		if (addAvtPathComponent) {
			strBuff.append("/avt");
		} else {
			strBuff.append("");
		}

		DebugManager.printLog(tag, "Buffer Full URL : " + strBuff.toString());
		return strBuff.toString();
	}

	/**
	 * 충전 url 만들기
	 */
	@Deprecated
	public static String makeChargeUrl(final String moduleUrl, final boolean isSsl) {
		StringBuffer strBuff = new StringBuffer();
		// The scheme is prefixed here, while makeUrlWithAvtPathComponent appends moduleUrl
		// directly to the host constants.
		strBuff.append(isSsl ? "https://" : "http://");
		strBuff.append(Variables.RPC_HOST_BILLING_CHARGE).append(moduleUrl);
		return strBuff.toString();
	}

	/**
	 * 항상 null을 반환한다.
	 * 
	 * @return
	 */
	public static String makeEncrpytUtime() {
		final String uData = System.currentTimeMillis() + "";
		return null;
	}

	private static String execute(HttpUriRequest httpRequest) {
		// Every call gets a new DefaultHttpClient, which the overload below shuts down after the
		// request.
		return execute(new DefaultHttpClient(), httpRequest);
	}

	private static String execute(HttpClient httpClient, HttpUriRequest httpRequest) {
		String result = null;

		try {
			// Pool size, timeouts and protocol settings are written into this client's own params
			// before every request.
			bindHttpParams(httpClient);
			httpRequest.addHeader("User-Agent", CommonServiceLocator.getInstance().getUserAgent());
			httpRequest.addHeader("Accept-Encoding", "gzip, deflate");

			// The response is taken from the result of GZIPResponseHandler through
			// getHttpResponse.
			HttpResponse response = httpClient.execute(httpRequest, new GZIPResponseHandler()).getHttpResponse();

			// Only status 200 counts as success. For example, 404 returns "ecode:404", and 204
			// returns "ecode:204" rather than an empty body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// A 200 response with no entity leaves result null, which the callers that call
				// trim turn into their own null.
				if (entity != null)
					result = convertStreamToString(entity.getContent());
			} else {
				DebugManager.d("upload image ecode:" + response.getStatusLine().getStatusCode(), new Object[0]);

				result = "ecode:" + String.valueOf(response.getStatusLine().getStatusCode());
			}

		} catch (Exception e) {
			// Any exception, including one from reading the body, collapses into this single error
			// string.
			result = "ecode:" + "try_catch error";
			e.getLocalizedMessage();
		} finally {
			try {
				// The body is read completely inside the try, before this shutdown releases the
				// client's connections.
				httpClient.getConnectionManager().shutdown();
			} catch (Exception ignored) {
			}
		}

		return result;
	}

	/**
	 * Returns the body text, or null when the response has no entity.
	 */
	private static String getResponseBodyString(HttpResponse response) throws IllegalStateException, IOException {
		String result = null;

		HttpEntity entity = response.getEntity();
		if (entity != null)
			result = convertStreamToString(entity.getContent());

		return result;
	}

	/**
	 * Reads with the platform default charset and puts "\n" after every line, so "a\r\nb" becomes
	 * "a\nb\n" and empty input gives "". On an IOException mid-read, the text read so far is
	 * returned.
	 */
	public static String convertStreamToString(final InputStream inputStream) {
		final StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;

		try {

			reader = new BufferedReader(new InputStreamReader(inputStream), 4096);
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(reader);
		}
		return sb.toString();
	}

	private static void bindHttpParams(HttpClient httpClient) {
		HttpParams params = httpClient.getParams();

		PocketColonyDirector pocketColonyDirecor = PocketColonyDirector.getInstance();
		// connection pool
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(1));
		ConnManagerParams.setMaxTotalConnections(params, pocketColonyDirecor.getNetworkMaxTotalConnections());

		// http params
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, encoding);

		// network
		HttpConnectionParams.setConnectionTimeout(params, pocketColonyDirecor.getNetworkTimeoutMS());
		HttpConnectionParams.setSoTimeout(params, pocketColonyDirecor.getNetworkSoTimeoutMS());

		// 100 continue를 사용하지 않음
		HttpProtocolParams.setUseExpectContinue(params, false);
		params.setBooleanParameter("http.protocol.expect-continue", false);
	}

	/**
	 * Maps null to "", so absent parameter values are sent as empty strings instead of throwing in
	 * URLEncoder.
	 */
	private static String convertNull(final String str) {
		return (str == null) ? "" : str;
	}
}
