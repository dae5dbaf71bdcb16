/*
 * Carries an HTTP response together with the entity to read and a flag telling whether that entity
 * holds inflated gzip data.
 */
package kr.elbeza.minime.common.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

final class GZIPResponseWrapper {
	private HttpEntity data;
	private HttpResponse httpResponse;
	private boolean gzip = false;	//gzip 응답인지 판단 변수!
	
	public GZIPResponseWrapper (HttpResponse _httpResponse, HttpEntity _data , boolean _gzip) {
		data = _data;
		httpResponse = _httpResponse;
		gzip = _gzip;
		// For gzip results the response's entity is replaced with the decoded one, so later reads
		// from httpResponse see uncompressed bytes. The setters change only these fields, not the
		// response.
		if(gzip) {
			httpResponse.setEntity(data);
		}
	}

	public HttpEntity getData() {
		return data;
	}

	public void setData(HttpEntity data) {
		this.data = data;
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	public void setHttpResponse(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	public boolean isGzip() {
		return gzip;
	}

	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}
}
