package cn.melneria.passport3.client;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import cn.melneria.r.client.SimpleHttpTemplate;
import cn.melneria.stubs.PassportServer;

/**
 * Starts the stand-in passport server on a free port and joins a JsonClient and a Passport to it.
 */
public abstract class StandInServerTest {

	static PassportServer server;
	static String root;
	static JsonClient client;
	static Passport passport;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PassportServer.start(0);
		root = "http://localhost:" + server.getPort();
		client = new JsonClient();
		client.setPassportRoot(root);
		client.setRecognizeRoot(root);
		client.setSimpleHttpTemplate(new SimpleHttpTemplate());
		passport = new Passport();
		passport.setJsonClient(client);
		passport.setApplication("test");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static long register(String username) {
		return Long.parseLong(client.register(username, username + "@example.com", "pw", "pw", root, "127.0.0.1"));
	}

	/** Logs in as a browser would and gives the new session id. */
	static String login(String username) throws Exception {
		return client.post(root + "/login.jsp", params("username", username, "password", "pw"), null).getResult();
	}

	static Map<String, Object> params(Object... namesAndValues) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) params.put((String) namesAndValues[i], namesAndValues[i + 1]);
		return params;
	}
}
