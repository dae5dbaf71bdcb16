/*
 * Handles an HTTP response for the Apache client. It rejects any status other than 200. When the
 * entity's Content-Encoding mentions gzip, it inflates the whole body into memory. The result is a
 * GZIPResponseWrapper holding either the original entity or a GZIPHttpEntity built from the
 * inflated bytes.
 */
package kr.elbeza.minime.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;

final class GZIPResponseHandler implements ResponseHandler<GZIPResponseWrapper> {

	@Override
	public GZIPResponseWrapper handleResponse(HttpResponse response) throws HttpResponseException, IOException {
		StatusLine statusLine = response.getStatusLine();
        if (statusLine.getStatusCode() != 200) {
            // Throwing HttpResponseException makes the client call fail with the code and reason,
            // e.g. 404 Not Found.
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
        }
        
        if(!isGZIPHttpResponse(response)) {
        	return new GZIPResponseWrapper(response, response.getEntity(), false);
        }
        
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
	        // The whole decompressed body is buffered, so memory grows with the uncompressed size.
	        // Both streams are closed in finally whether reading succeeds or throws.
	        inputStream = new GZIPInputStream(response.getEntity().getContent());
			byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;

			while ((read = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, read);
			}
			
			byte[] gzipDecodeData = byteArrayOutputStream.toByteArray();
			
			return new GZIPResponseWrapper(response, new GZIPHttpEntity(response.getEntity(), gzipDecodeData), true);
        }finally {
        	if(inputStream != null) {
        		try {
        			inputStream.close();
        		} catch (Exception e) {
				}
        	}
        	if(byteArrayOutputStream != null) {
        		try {
        			byteArrayOutputStream.close();
        		} catch (Exception e) {
				}
        	}
        }
	}
	
	public static boolean isGZIPHttpResponse(HttpResponse httpResponse) {
		Header contentEncoding = httpResponse.getEntity().getContentEncoding();

		if(contentEncoding == null) {
			return false;
		}

		String strContentEncode = contentEncoding.getValue();
		// A substring test, so values such as "x-gzip" or "gzip, deflate" also count.
		if(strContentEncode != null && strContentEncode.contains("gzip")) {
			return true;
		}

		return false;
	}
}
