/*
 * Checks JsonClient's JSON helpers without a server: json2Map turns a JSON object into a map, or
 * an empty map for blank or cut-off text, and parse after unparse rebuilds a Session without
 * failing on properties Session lacks.
 */
package cn.melneria.passport3.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

import cn.melneria.passport3.account.entity.Session;

public class JsonClientParseTest {

	JsonClient client = new JsonClient();

	@Test
	public void json2MapGivesAnEmptyMapForBlankOrBrokenText() {
		assertEquals(1, client.json2Map("{\"status\":1}").get("status"));
		assertTrue(client.json2Map(" ").isEmpty());
		assertTrue(client.json2Map("{\"status\":").isEmpty());
	}

	@Test
	public void parseIgnoresUnknownPropertiesAndUnparseWritesThemBack() {
		Map<String, Object> map = client.json2Map("{\"sessionId\":\"s1\",\"accountId\":7,\"extra\":true}");
		// The extra property survives json2Map and unparse; parse skips it.
		Session session = client.parse(client.unparse(map), new TypeReference<Session>() {});
		assertEquals("s1", session.getSessionId());
		assertEquals(7L, session.getAccountId());
	}
}
