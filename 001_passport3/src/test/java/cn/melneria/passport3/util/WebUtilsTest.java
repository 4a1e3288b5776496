/*
 * Pins down WebUtils helpers with Spring's mock servlet objects: client IP from the remote address
 * and proxy headers, cookie lookup and removal, root domain, a reversible string encoding and a
 * query encoding name.
 */
package cn.melneria.passport3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WebUtilsTest {

	/**
	 * The remote address is fixed; a null argument leaves that header out.
	 */
	MockHttpServletRequest request(String realIp, String forwardedFor) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setRemoteAddr("10.0.0.9");
		if (realIp != null) request.addHeader("X-Real-IP", realIp);
		if (forwardedFor != null) request.addHeader("X-Forwarded-For", forwardedFor);
		return request;
	}

	@Test
	public void getIpReadsTheProxyHeaders() {
		// No headers give the remote address; a forwarded list alone gives its first two entries
		// joined by a slash; a real IP equal to the forwarded value wins; with a differing real
		// IP, two forwarded entries give the first and three give the first two joined.
		assertEquals("10.0.0.9", WebUtils.getIp(request(null, null)));
		assertEquals("1.1.1.1/2.2.2.2", WebUtils.getIp(request(null, "1.1.1.1, 2.2.2.2")));
		assertEquals("3.3.3.3", WebUtils.getIp(request("3.3.3.3", "3.3.3.3")));
		assertEquals("1.1.1.1", WebUtils.getIp(request("3.3.3.3", "1.1.1.1, 2.2.2.2")));
		assertEquals("1.1.1.1/2.2.2.2", WebUtils.getIp(request("3.3.3.3", "1.1.1.1, 2.2.2.2, 4.4.4.4")));
	}

	@Test
	public void getIp2JoinsTheRemoteOrRealIpWithTheFirstForwardedOne() {
		// getIp2 puts the real IP, or else the remote address, before the first forwarded entry,
		// and gives it alone when they match.
		assertEquals("10.0.0.9", WebUtils.getIp2(request(null, null)));
		assertEquals("10.0.0.9/1.1.1.1", WebUtils.getIp2(request(null, "1.1.1.1,2.2.2.2")));
		assertEquals("3.3.3.3", WebUtils.getIp2(request("3.3.3.3", "3.3.3.3")));
		assertEquals("3.3.3.3/1.1.1.1", WebUtils.getIp2(request("3.3.3.3", "1.1.1.1,2.2.2.2")));
	}

	@Test
	public void cookiesAreReadAndRemovedOnTheRootDomain() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertNull(WebUtils.getCookie(request, "cmu"));
		request.setCookies(new Cookie("a", "1"), new Cookie("cmu", "u1"));
		assertEquals("u1", WebUtils.getCookie(request, "cmu"));

		// The first label is dropped and a leading dot kept; a single-label host comes back
		// unchanged.
		assertEquals(".pconline.com.cn", WebUtils.getRootDomain("www.pconline.com.cn"));
		assertEquals("localhost", WebUtils.getRootDomain("localhost"));

		MockHttpServletResponse response = new MockHttpServletResponse();
		WebUtils.removeCookie(response, "cmu", ".pconline.com.cn", "/");
		Cookie removed = response.getCookie("cmu");
		assertEquals(0, removed.getMaxAge());
		assertEquals(".pconline.com.cn", removed.getDomain());
	}

	@Test
	public void decodeUndoesEncode() {
		// decode reverses encode, also for an odd length; one character stays as it is.
		assertEquals("dcebfa", WebUtils.encode("abcdef"));
		assertEquals("abcdef", WebUtils.decode("dcebfa"));
		assertEquals("abcde", WebUtils.decode(WebUtils.encode("abcde")));
		assertEquals("x", WebUtils.encode("x"));
	}

	@Test
	public void getQueryValueGivesOnlyAKnownEncoding() {
		// The value runs from the key to the next &, and only a known encoding is returned; latin1
		// or a missing key give null.
		assertEquals("gbk", WebUtils.getQueryValue("a=1&req_enc=gbk&b=2", "req_enc="));
		assertEquals("UTF-8", WebUtils.getQueryValue("req_enc=UTF-8", "req_enc="));
		assertNull(WebUtils.getQueryValue("req_enc=latin1", "req_enc="));
		assertNull(WebUtils.getQueryValue("a=1", "req_enc="));
	}
}
