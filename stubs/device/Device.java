// Stand-in for the Fuji Xerox device that loads the CACStar plug-in: not the product.
// It does the device's part only: installs the provider, creates the classes that it names, serves the
// local management endpoint's Logout on 127.0.0.1:80 and runs typed commands (see README.md).
// Start: java -Dcacstar.host=127.0.0.1 -cp target/classes device.Device
package device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.security.Principal;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velredor.xcp.cacstar.authplugin.CACStarProvider;

import jp.co.fujixerox.xcp.java.security.auth.login.Configuration;
import jp.co.fujixerox.xcp.security.action.Action;
import jp.co.fujixerox.xcp.security.action.ActionFactorySpi;
import jp.co.fujixerox.xcp.security.auth.callback.CredentialCallback;
import jp.co.fujixerox.xcp.security.auth.login.ConfigurationSpi;
import jp.co.fujixerox.xcp.security.principal.AttributePrincipal;

public class Device {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String LOCAL_NS = "http://www.fujixerox.co.jp/2009/01/ssm/management/local";

	public static javax.security.auth.login.Configuration configuration;
	public static ActionFactorySpi actions;
	// the current user's login
	public static LoginContext context;

	// installs the plug-in as the platform does
	public static synchronized void start() throws Exception {
		if (actions != null)
			return;
		Security.addProvider(new CACStarProvider());
		Provider provider = Security.getProvider(CACStarProvider.NAME);
		final ConfigurationSpi spi = (ConfigurationSpi) Class.forName(provider.getProperty("Configuration.CACStar"))
				.getConstructor(new Class[] { Configuration.Parameters.class }).newInstance(new Object[] { null });
		configuration = new javax.security.auth.login.Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return spi.getAppConfigurationEntry(name);
			}
		};
		actions = (ActionFactorySpi) Class.forName(provider.getProperty("ActionFactory.CACStar"))
				.getConstructor(new Class[] { Object.class }).newInstance(new Object[] { null });
	}

	public static Subject login(Subject subject, final String name, final String mail, final String folder)
			throws LoginException {
		context = new LoginContext("CACStarLoginModule", subject, new CallbackHandler() {
			public void handle(Callback[] callbacks) {
				for (int i = 0; i < callbacks.length; i++) {
					if (callbacks[i] instanceof NameCallback) {
						((NameCallback) callbacks[i]).setName(name);
					} else if (callbacks[i] instanceof CredentialCallback) {
						CredentialCallback cb = (CredentialCallback) callbacks[i];
						if ("name".equals(cb.getPrompt()))
							cb.setText(name);
						else if ("mail".equals(cb.getPrompt()))
							cb.setText(mail);
						else if ("netFolder".equals(cb.getPrompt()))
							cb.setText(folder);
					}
				}
			}
		}, configuration);
		context.login();
		return context.getSubject();
	}

	// the local management endpoint, http://127.0.0.1/ssm/Management/Local
	public static void serve() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/ssm/Management/Local", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int status = 200;
				String reply;
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					if (factory.newDocumentBuilder().parse(exchange.getRequestBody())
							.getElementsByTagNameNS(LOCAL_NS, "Logout").getLength() == 0)
						throw new Exception("no Logout in the body");
					System.out.println("device: Logout");
					try {
						context.logout();
					} catch (LoginException e) {
						System.out.println("logout: " + e.getMessage());
					}
					reply = "<LogoutResponse xmlns=\"" + LOCAL_NS + "\"/>";
				} catch (Exception e) {
					status = 500;
					reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + e.getMessage()
							+ "</faultstring></soap:Fault>";
				}
				byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
						+ "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(status, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
	}

	private static String word(String[] words, int i) {
		return i < words.length ? words[i] : "";
	}

	public static void main(String[] args) throws Exception {
		start();
		serve();
		System.out.println("device ready: login NAME MAIL FOLDER | logout | TYPE key=value ...");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			try {
				if (words[0].length() == 0) {
					continue;
				} else if ("login".equals(words[0])) {
					Subject subject = login(new Subject(), word(words, 1), word(words, 2), word(words, 3));
					for (Iterator it = subject.getPrincipals().iterator(); it.hasNext();) {
						Principal p = (Principal) it.next();
						System.out.println(p.getName() + " "
								+ (p instanceof AttributePrincipal ? ((AttributePrincipal) p).getAttribute() : ""));
					}
				} else if ("logout".equals(words[0])) {
					context.logout();
					System.out.println("logged out");
				} else {
					Map info = new HashMap();
					for (int i = 1; i < words.length; i++) {
						int eq = words[i].indexOf('=');
						if (eq > 0)
							info.put(words[i].substring(0, eq), words[i].substring(eq + 1));
					}
					Action action = actions.getAction(words[0], info);
					System.out.println(action == null ? "no action has the type " + words[0] : action.execute());
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}
}
