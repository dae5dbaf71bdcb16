package kr.elbeza.minime.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * The entity of a gzip response after GZIPResponseHandler has unpacked its body: the original
 * entity's headers, the unpacked bytes as its content.
 */
final class GZIPHttpEntity extends HttpEntityWrapper {
	private final byte[] data;

	public GZIPHttpEntity(HttpEntity entity, byte[] data) {
		super(entity);
		this.data = data;
	}

	@Override
	public InputStream getContent() throws IOException {
		return new ByteArrayInputStream(data);
	}

	@Override
	public long getContentLength() {
		return data.length;
	}

	// the content is no longer encoded
	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(data);
	}
}
