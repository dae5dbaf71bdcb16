package kr.elbeza.minime.common.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import kr.elbeza.minime.DebugManager;

/**
 * Jackson helpers that create a new ObjectMapper on every call.
 */
public class JsonUtil {

	/**
	 * 객체를 json string으로 만든다.
	 */
	public static String makeJson(final Object object) throws Exception {
		String jsonData = null;
		ObjectMapper mapper = null;
		StringWriter stringWriter = null;

		try {
			mapper = new ObjectMapper();
			stringWriter = new StringWriter();
			JsonGenerator jsonGenerator = mapper.getFactory().createGenerator(stringWriter);

			// writeValue does not close the supplied generator, so the flush below is needed
			// before reading the writer.
			mapper.writeValue(jsonGenerator, object);
			jsonGenerator.flush();
			stringWriter.flush();
			jsonData = stringWriter.toString();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				// stringWriter is null only if the ObjectMapper constructor threw; that NPE is
				// swallowed here and the original exception is rethrown.
				stringWriter.close();
			} catch (Exception ignored) {
			}
		}

		return jsonData;
	}

	/**
	 * json String 파싱하기 <br>
	 * <br>
	 * example<br>
	 * <code>
	 * 	로그인 후 json응답 값이 {"rescode":"0000","resmsg":"success","message":"my message"} 인경우<br>
	 * -> Map<String,Object> map = JsonUtil.parseJson(jsonString);<br>
	 * -> map.get("rescode")... 이런식으로 값을 추출.
	 * </code>
	 * 
	 * @param json
	 * @return jsonMap
	 * @throws Exception
	 */
	public static Map<String, Object> parseJson(final String json) throws Exception {

		try {
			final ObjectMapper objMapper = new ObjectMapper();
			// The top-level JSON value must be an object; an array or scalar fails and is
			// rethrown.
			final Map<String, Object> paramMap = objMapper.readValue(json, new TypeReference<Map<String, Object>>() {
			});
			return paramMap;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns an instance of clazz, typed as Object, for the caller to cast.
	 */
	public static Object parseJson(final String json,Class clazz) throws Exception {
		final ObjectMapper objMapper = new ObjectMapper();		
		return objMapper.readValue(json, clazz);
	}

	/**
	 * url의 json data를 String으로 가져오는 메소드
	 * 
	 * @param url
	 * @return String jsonObject;
	 */
	public static String downJsonData(final String url) {
		// Returns "" on a non-200 status or any exception, never null. Lines are joined with no
		// separator, so "a\nb" becomes "ab".
		final StringBuilder jsonHtml = new StringBuilder();
		try {
			// 연결 url 설정
			final URL connectUrl = new URL(url);
			// 커넥션 객체 생성
			HttpURLConnection conn;
			if (url.indexOf("https:") != -1) {
				conn = (HttpsURLConnection) connectUrl.openConnection();
			} else {
				conn = (HttpURLConnection) connectUrl.openConnection();
			}
			// 연결되었으면.
			if (conn != null) {
				try {
					// A connect timeout of 10000 ms, i.e. 10 seconds.
					conn.setConnectTimeout(10000);
					conn.setUseCaches(false);
					// 연결되었음 코드가 리턴되면.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						final BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						try {
							for (;;) {
								// 웹상에 보여지는 텍스트를 라인단위로 읽어 저장.
								final String line = br.readLine();
								if (line == null) {
									break;
								}
								// 저장된 텍스트 라인을 jsonHtml에 붙여넣음
								jsonHtml.append(line);
							}
						} finally {
							br.close();
						}
					}
				} finally {
					conn.disconnect();
				}
			}
		} catch (final Exception e) {
			DebugManager.printError("downJsonData() Exception", e.getMessage());
		}

		return jsonHtml.toString();
	}
}
