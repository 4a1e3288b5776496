/*
 * Wires one Passport to a JsonClient whose passport and recognize roots are the same server, and
 * serves every path from one servlet. A GET to /logout ends the session; any other GET recognizes
 * the visitor and prints the account id and email, or a notice when there is no session.
 */
package cn.melneria.examples;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import cn.melneria.passport3.account.entity.Account;
import cn.melneria.passport3.account.entity.Session;
import cn.melneria.passport3.client.JsonClient;
import cn.melneria.passport3.client.Passport;
import cn.melneria.r.client.SimpleHttpTemplate;

/**
 * A servlet in embedded Jetty that recognizes the visitor through Passport and shows the account;
 * /logout logs out. Settings: -Dpassport.root (default http://localhost:8081), -Dexample.port
 * (default 8080).
 */
public class PassportExample extends HttpServlet {

	/**
	 * One Passport per servlet instance, shared by every request it serves.
	 */
	final Passport passport = new Passport();

	public PassportExample(String passportRoot) {
		JsonClient jsonClient = new JsonClient();
		jsonClient.setPassportRoot(passportRoot);
		jsonClient.setRecognizeRoot(passportRoot);
		jsonClient.setSimpleHttpTemplate(new SimpleHttpTemplate());
		passport.setJsonClient(jsonClient);
		passport.setApplication("example");
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain; charset=UTF-8");
		if ("/logout".equals(request.getPathInfo())) {
			// Logout cookies are response headers, so they are set before the body is written.
			passport.logout(request, response);
			response.getWriter().println("logged out");
			return;
		}
		// recognize may add cookie removals to the response, so it runs before any output.
		Session session = passport.recognize(request, response);
		if (session == null) {
			response.getWriter().println("not signed in");
			return;
		}
		// The account is fetched again by the session's account id.
		Account account = passport.getAccount(session.getAccountId());
		response.getWriter().println("account " + account.getAccountId() + " <" + account.getEmail() + ">");
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(Integer.getInteger("example.port", 8080));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new PassportExample(System.getProperty("passport.root", "http://localhost:8081"))), "/*");
		server.setHandler(context);
		server.start();
		server.join();
	}
}
