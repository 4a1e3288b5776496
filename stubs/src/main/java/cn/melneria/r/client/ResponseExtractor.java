/*
 * Stand-in for the outside cn.melneria.r.client library, which no registry serves: only what
 * JsonClient calls. Turns an Apache HttpClient 4.5 response into a value.
 */
package cn.melneria.r.client;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface ResponseExtractor<T> {

	T extractData(HttpResponse response) throws IOException;
}
