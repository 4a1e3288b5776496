/*
 * Checks Passport over the JsonClient joined to the local PassportServer. Sessions come from a
 * login through the login page; recognize finds one from the common_session_id parameter or cookie
 * and gives null for unknown or missing ids. An unknown id clears the common_session_id and cmu
 * cookies with max age 0, while an unreachable server leaves them alone. Account lookups, logout
 * of one or all sessions, and online checks are covered too.
 */
package cn.melneria.passport3.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.apache.commons.httpclient.HttpClient;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import cn.melneria.passport3.account.entity.Session;
import cn.melneria.stubs.PassportServer;

public class PassportTest extends StandInServerTest {

	/**
	 * The request carries only the session cookie, so a null result means the server no longer
	 * knows that session.
	 */
	Session recognize(String sessionId) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie("common_session_id", sessionId));
		return passport.recognize(request, new MockHttpServletResponse());
	}

	@Test
	public void recognizeReadsTheParameterOrTheCookie() throws Exception {
		long id = register("rita");
		String sessionId = login("rita");
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("common_session_id", sessionId);
		assertEquals(id, passport.recognize(request, new MockHttpServletResponse()).getAccountId());

		Session session = recognize(sessionId);
		assertEquals(sessionId, session.getSessionId());
		assertEquals("127.0.0.1", session.getLastIp());
		// The session records the loopback address as its last IP and expires after its last
		// activity.
		assertTrue(session.getExpiryAt().after(session.getLastActiveAt()));
	}

	@Test
	public void anUnknownSessionIsNullAndItsCookiesAreRemoved() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie("common_session_id", "unknown"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertNull(passport.recognize(request, response));
		// Max age 0 tells the browser to drop the cookie.
		assertEquals(0, response.getCookie("common_session_id").getMaxAge());
		assertEquals(0, response.getCookie("cmu").getMaxAge());

		response = new MockHttpServletResponse();
		assertNull(passport.recognize(new MockHttpServletRequest(), response));
		// With no id at all no removal cookie is written.
		assertNull(response.getCookie("common_session_id"));
	}

	@Test
	public void aSessionKeepsItsCookiesWhileTheServerCannotBeAsked() throws Exception {
		register("kim");
		String sessionId = login("kim");
		// A server started and at once stopped leaves a port that refuses connections; the finally
		// block restores the root because every test shares the static client.
		PassportServer down = PassportServer.start(0);
		client.setRecognizeRoot("http://localhost:" + down.getPort());
		down.stop();
		try {
			MockHttpServletRequest request = new MockHttpServletRequest();
			request.setCookies(new Cookie("common_session_id", sessionId));
			MockHttpServletResponse response = new MockHttpServletResponse();
			assertNull(passport.recognize(request, response));
			assertNull(response.getCookie("common_session_id"));
			assertNull(response.getCookie("cmu"));
		} finally {
			client.setRecognizeRoot(root);
		}
	}

	@Test
	public void accountsAreFoundByIdNameEmailAndMobile() throws Exception {
		long id = register("gina");
		// Going through the raw API here adds a mobile number, which the base class's register
		// does not send.
		client.post(root + "/api/registerUser.jsp", params("username", "mo", "email", "mo@example.com",
				"password", "pw", "passwordConfirm", "pw", "mobile", "13800000000"), null);
		assertEquals("gina@example.com", passport.getAccount(id).getEmail());
		assertEquals(id, passport.getAccountByName("gina").getAccountId());
		assertEquals(id, passport.getAccountByEmail("gina@example.com").getAccountId());
		assertEquals("mo@example.com", passport.getAccountByMobile("13800000000").getEmail());
		assertNull(passport.getAccountByName("nobody"));
	}

	@Test
	public void logoutEndsTheSessionAndLogoutByAccountIdEndsThemAll() throws Exception {
		long id = register("lou");
		// Three logins give three separate sessions of one account.
		String first = login("lou"), second = login("lou"), third = login("lou");
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie("common_session_id", first));
		MockHttpServletResponse response = new MockHttpServletResponse();
		passport.logout(request, response);
		assertEquals(0, response.getCookie("common_session_id").getMaxAge());
		assertNull(recognize(first));
		assertNotNull(recognize(second));

		// The request's cookie names the already ended first session, yet the remaining sessions
		// of the account end as well.
		passport.logoutByAccountId(id, request, new MockHttpServletResponse());
		assertNull(recognize(second));
		assertNull(recognize(third));

		JsonClient commons = new JsonClient();
		commons.setPassportRoot(root);
		commons.setHttpClient(new HttpClient());
		// A Passport with no application set, on the commons-httpclient transport, ends a session
		// given by id through logoutFrom.
		Passport noApplication = new Passport();
		noApplication.setJsonClient(commons);
		String fourth = login("lou");
		noApplication.logoutFrom(fourth, 0);
		assertNull(recognize(fourth));
	}

	@Test
	public void isOnlineAndCollectOnlineAskTheServer() throws Exception {
		long on = register("olly"), off = register("otto");
		login("olly");
		assertTrue(passport.isOnline(on));
		assertFalse(passport.isOnline(off));
		// Only online ids are kept; the non-numeric x is dropped too.
		assertArrayEquals(new String[] { "" + on }, passport.collectOnline(new String[] { "" + on, "" + off, "x" }));
	}
}
