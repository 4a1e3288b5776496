/*
 * Stand-in for the passport (single sign-on) server, which is not rebuilt here: a plain HTTP server
 * on the JDK's com.sun.net.httpserver that keeps accounts and sessions in memory and answers the
 * APIs that Passport and JsonClient call, plus a browser-style login. Parameters are read from the
 * query string and from form bodies alike.
 *
 * Start: java cn.melneria.stubs.PassportServer [port]   (default 8081)
 */
package cn.melneria.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PassportServer implements HttpHandler {

	static final long SESSION_MILLIS = 30 * 60 * 1000L;

	final ObjectMapper mapper = new ObjectMapper();
	final AtomicLong nextAccountId = new AtomicLong(1);
	final Map<Long, Map<String, Object>> accounts = new ConcurrentHashMap<Long, Map<String, Object>>();
	final Map<Long, String> passwords = new ConcurrentHashMap<Long, String>();
	final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();
	HttpServer server;

	public static void main(String[] args) throws IOException {
		PassportServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("passport stand-in on http://localhost:" + s.getPort());
	}

	/** Starts on the port, or on a free one when port is 0. */
	public static PassportServer start(int port) throws IOException {
		PassportServer s = new PassportServer();
		s.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String path = ex.getRequestURI().getPath();
		Object answer;
		if (path.equals("/api/registerUser.jsp")) answer = register(p);
		else if (path.equals("/api/sendActivateEmail.jsp")) answer = sendActivateEmail(p);
		else if (path.equals("/api/activateEmail.jsp")) answer = activateEmail(p);
		else if (path.equals("/open/api/getOpenScreenName.jsp")) answer = screenNames(p);
		else if (path.equals("/login.jsp")) answer = login(p, ex.getRemoteAddress().getAddress().getHostAddress());
		else if (path.equals("/client/api/recognize.jsp")) answer = recognize(p);
		else if (path.equals("/client/api/get_account_info.jsp")) answer = accountInfo(p);
		else if (path.equals("/client/api/logout.jsp")) answer = logout(p);
		else if (path.equals("/client/api/isOnline.jsp")) answer = isOnline(p);
		else answer = map("code", 404, "message", "unknown api " + path);
		byte[] body = answer instanceof String ? ((String) answer).getBytes("UTF-8") : mapper.writeValueAsBytes(answer);
		ex.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	Object register(Map<String, String> p) {
		String username = value(p, "username"), email = value(p, "email");
		if (!value(p, "password").equals(value(p, "passwordConfirm"))) return refuse("passwords differ");
		if (username.isEmpty() || find("username", username) != null) return refuse("username missing or taken");
		if (!email.isEmpty() && find("email", email) != null) return refuse("email taken");
		long id = nextAccountId.getAndIncrement();
		accounts.put(id, map("accountId", id, "username", username, "email", email, "mobile", value(p, "mobile")));
		passwords.put(id, value(p, "password"));
		return map("status", 0, "accountId", id);
	}

	Object sendActivateEmail(Map<String, String> p) {
		if (account(p) == null) return refuse("unknown account");
		return map("status", 0, "codeNumber", UUID.randomUUID().toString().replace("-", ""));
	}

	/** Answers with an empty body, as the client ignores it. */
	Object activateEmail(Map<String, String> p) {
		Map<String, Object> account = account(p);
		if (account != null) account.put("email", value(p, "email"));
		return "";
	}

	Object screenNames(Map<String, String> p) {
		Map<String, Object> account = account(p);
		if (account == null) return refuse("unknown account");
		Map<String, Object> names = new LinkedHashMap<String, Object>();
		for (String type : value(p, "types").split(",")) {
			if (!type.trim().isEmpty()) names.put(type.trim(), account.get("username"));
		}
		return map("status", 0, "result", names);
	}

	/** A browser-style login: the body is the new session id. */
	Object login(Map<String, String> p, String remoteIp) {
		Map<String, Object> account = find("username", value(p, "username"));
		if (account == null || !passwords.get(account.get("accountId")).equals(value(p, "password"))) return refuse("wrong username or password");
		String sessionId = UUID.randomUUID().toString();
		Date now = new Date();
		String ip = value(p, "ip");
		sessions.put(sessionId, map("sessionId", sessionId, "accountId", account.get("accountId"), "lastIp", ip.isEmpty() ? remoteIp : ip,
				"lastActiveAt", now, "expiryAt", new Date(now.getTime() + SESSION_MILLIS), "application", value(p, "application")));
		return sessionId;
	}

	Object recognize(Map<String, String> p) {
		Map<String, Object> session = liveSession(value(p, "common_session_id"));
		if (session == null) return refuse("unknown session");
		session.put("lastActiveAt", new Date());
		if (!value(p, "ip").isEmpty()) session.put("lastIp", value(p, "ip"));
		return map("status", 0, "result", session);
	}

	Object accountInfo(Map<String, String> p) {
		Map<String, Object> account = account(p);
		for (String key : new String[] { "username", "email", "mobile" }) {
			if (account == null && !value(p, key).isEmpty()) account = find(key, value(p, key));
		}
		return account == null ? refuse("unknown account") : map("status", 0, "result", account);
	}

	Object logout(Map<String, String> p) {
		long accountId = number(value(p, "accountId"));
		List<String> ended = new ArrayList<String>();
		for (Map<String, Object> s : sessions.values()) {
			if (accountId != 0 ? s.get("accountId").equals(accountId) : s.get("sessionId").equals(value(p, "common_session_id"))) {
				ended.add((String) s.get("sessionId"));
			}
		}
		sessions.keySet().removeAll(ended);
		return ended.isEmpty() ? refuse("no such session") : map("status", 0);
	}

	Object isOnline(Map<String, String> p) {
		if (!"true".equals(value(p, "batch"))) return map("result", online(number(value(p, "accountId"))));
		StringBuilder ids = new StringBuilder();
		for (String id : value(p, "accountIds").split(",")) {
			if (!id.isEmpty() && online(number(id))) ids.append(ids.length() == 0 ? "" : "#").append(id);
		}
		return map("result", ids.toString());
	}

	boolean online(long accountId) {
		for (Map<String, Object> s : sessions.values()) {
			if (s.get("accountId").equals(accountId) && liveSession((String) s.get("sessionId")) != null) return true;
		}
		return false;
	}

	Map<String, Object> liveSession(String sessionId) {
		Map<String, Object> session = sessions.get(sessionId);
		return session != null && ((Date) session.get("expiryAt")).after(new Date()) ? session : null;
	}

	Map<String, Object> account(Map<String, String> p) {
		return accounts.get(number(value(p, "accountId")));
	}

	Map<String, Object> find(String key, String value) {
		for (Map<String, Object> account : accounts.values()) {
			if (account.get(key).equals(value)) return account;
		}
		return null;
	}

	static Map<String, Object> refuse(String desc) {
		return map("status", -1, "desc", desc);
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	static String value(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The query string's and the form body's parameters; empty pairs, as in "?&a=1", are skipped. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}
}
