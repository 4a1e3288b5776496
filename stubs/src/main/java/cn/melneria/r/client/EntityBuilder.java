/*
 * Stand-in for the outside cn.melneria.r.client library, which no registry serves: only what
 * JsonClient calls. Builds a UTF-8 form entity with Apache HttpClient 4.5.
 */
package cn.melneria.r.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class EntityBuilder {

	private final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

	public static EntityBuilder entity() {
		return new EntityBuilder();
	}

	public EntityBuilder params(Map<String, Object> params) {
		for (Map.Entry<String, Object> e : params.entrySet()) {
			Object value = e.getValue();
			pairs.add(new BasicNameValuePair(e.getKey(), value == null ? null : value.toString()));
		}
		return this;
	}

	public HttpEntity build() {
		return new UrlEncodedFormEntity(pairs, Consts.UTF_8);
	}
}
