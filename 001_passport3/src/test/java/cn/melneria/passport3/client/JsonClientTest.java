/*
 * Drives JsonClient against the PassportServer that StandInServerTest starts on a free port.
 * register gives the new account id as text or the server's message, sendActivateEmail gives a
 * 32-digit hex code, and getScreenName maps each requested type to the username. The last test
 * runs the same calls through both transports, the SimpleHttpTemplate one from the base class and
 * one given a commons-httpclient HttpClient, and expects the same JsonResult from each.
 */
package cn.melneria.passport3.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.junit.Test;

import cn.melneria.passport3.account.entity.Account;

public class JsonClientTest extends StandInServerTest {

	@Test
	public void registerGivesTheAccountIdOrTheServersDesc() {
		assertTrue(register("reg") > 0);
		// The line above took the name reg, so the server's message comes back in place of an id.
		assertEquals("username missing or taken", client.register("reg", "other@example.com", "pw", "pw", root, "127.0.0.1"));
		assertEquals("passwords differ", client.register("reg2", "reg2@example.com", "pw", "px", root, "127.0.0.1"));
	}

	@Test
	public void sendActivateEmailGivesACodeAndActivateEmailSetsTheEmail() {
		long id = register("act");
		// The code is 32 lowercase hex digits; no account has id 9999 here, so the server's
		// message comes back instead.
		assertTrue(client.sendActivateEmail(id, root).matches("[0-9a-f]{32}"));
		assertEquals("unknown account", client.sendActivateEmail(9999, root));

		Account account = new Account();
		account.setAccountId(id);
		account.setEmail("new@example.com");
		client.activateEmail(account);
		// activateEmail returns nothing, so its effect is checked by finding the account through
		// its new email.
		assertEquals(id, passport.getAccountByEmail("new@example.com").getAccountId());
	}

	@Test
	public void getScreenNameGivesTheUsernameForEachType() {
		long id = register("scr");
		Map<String, String> names = client.getScreenName("sina_baby,qzone_baby", id, "utf-8");
		assertEquals("scr", names.get("sina_baby"));
		assertEquals("scr", names.get("qzone_baby"));
		// An unknown account gives null rather than an empty map.
		assertNull(client.getScreenName("sina_baby", 9999, "utf-8"));
	}

	@Test
	public void bothTransportsParseCodeBodiesKeepOthersRawAndMarkEmptyOnes() throws Exception {
		JsonClient commons = new JsonClient();
		commons.setHttpClient(new HttpClient());
		for (JsonClient c : new JsonClient[] { client, commons }) {
			long id = register(c == client ? "tpl" : "hc3");
			// A missing page gives code 404 from post, get and getHttpJsonResult alike.
			assertEquals(404, c.post(root + "/unknown.jsp", params("a", "1"), null).getCode());
			assertEquals(404, c.get(root + "/unknown.jsp", params("a", "1"), null).getCode());
			assertEquals(404, c.getHttpJsonResult(root + "/unknown.jsp", null).getCode());

			// A body without a code field is kept raw in result.
			assertEquals("{\"result\":false}", c.get(root + "/client/api/isOnline.jsp", params("accountId", id), null).getResult());
			assertEquals("{\"result\":false}", c.getHttpJsonResult(root + "/client/api/isOnline.jsp?accountId=" + id, null).getResult());
			assertEquals("{\"result\":false}", c.post(root + "/client/api/isOnline.jsp", params("accountId", id), null).getResult());

			JsonResult empty = c.post(root + "/api/activateEmail.jsp", params("accountId", id, "email", "p@example.com"), null);
			// An empty answer body is marked by code -1, yet the server still applied the change.
			assertEquals(-1, empty.getCode());
			assertEquals(-1, c.get(root + "/api/activateEmail.jsp", params("accountId", id, "email", "g@example.com"), null).getCode());
			// The get call ran last, so its email is the one stored.
			assertEquals("g@example.com", passport.getAccount(id).getEmail());
		}
	}
}
