// Stand-in for the CACStar station, the smart-card device at cacstar.host: not the product.
// HTTP on 8001 answers the plug-in's status and logout requests; UDP 1025 prints the plug-in's traces.
// Start: java -cp target/classes station.Station [card user], then one line a card user, an empty line takes the card out.
package station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Station {
	// the card user authenticated at the station, null while it waits for a card
	public static volatile String user;
	private static HttpServer server;

	public static synchronized void start(String cardUser) throws IOException {
		user = cardUser;
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(8001), 0);
		server.createContext("/WebContent/scripts/doActionExt.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				BufferedReader rd = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8"));
				StringBuffer body = new StringBuffer();
				String line;
				while ((line = rd.readLine()) != null) {
					body.append(line);
				}
				Matcher m = Pattern.compile("\"method\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
				String method = m.find() ? m.group(1) : "";
				System.out.println("station: " + method);
				String reply = null;
				if ("CACStarStatus".equals(method) || "CACStarQuickStatus".equals(method)) {
					String name = user;
					reply = name != null ? "{\"status\":\"authenticated\",\"user\":\"" + name + "\"}"
							: "{\"PromptMsg\":\"Please insert your card\"}";
				} else if ("CACStarLogout".equals(method)) {
					user = null;
					reply = "{\"result\":\"true\"}";
				}
				if (reply == null) {
					exchange.sendResponseHeaders(400, -1);
				} else {
					byte[] bytes = reply.getBytes("UTF-8");
					exchange.sendResponseHeaders(200, bytes.length);
					exchange.getResponseBody().write(bytes);
				}
				exchange.close();
			}
		});
		server.start();

		final DatagramSocket traces = new DatagramSocket(1025);
		new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[65535];
				try {
					while (true) {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						traces.receive(packet);
						System.out.println("trace: " + new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
					}
				} catch (Exception e) {
					System.out.println("trace listener stopped: " + e.getMessage());
				}
			}
		}).start();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : null);
		System.out.println("station listening on 8001 (HTTP) and 1025 (UDP), card user: " + user);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			user = line.length() > 0 ? line : null;
			System.out.println("card user: " + user);
		}
	}
}
