/*
 * Stand-in for the outside cn.melneria.r.client library, which no registry serves: only what
 * JsonClient calls. Sends GET and POST requests through Apache HttpClient 4.5 and hands each
 * response to the extractor.
 */
package cn.melneria.r.client;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class SimpleHttpTemplate {

	private final CloseableHttpClient httpClient = HttpClients.createDefault();

	public <T> T get(String url, String refererUri, ResponseExtractor<T> extractor) throws IOException {
		return execute(new HttpGet(url), refererUri, extractor);
	}

	public <T> T post(String url, String refererUri, ResponseExtractor<T> extractor, HttpEntity entity) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post, refererUri, extractor);
	}

	private <T> T execute(HttpRequestBase request, String refererUri, ResponseExtractor<T> extractor) throws IOException {
		if (refererUri != null) {
			request.setHeader("Referer", refererUri);
		}
		CloseableHttpResponse response = httpClient.execute(request);
		try {
			return extractor.extractData(response);
		} finally {
			response.close();
		}
	}
}
