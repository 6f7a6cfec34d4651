/* Stand-in for the app's server at api.service.example:33596: /QRCodeVerify/Register always refuses
 * (the device's licence check); any other /QRCodeVerify/NAME is the file NAME of a folder (stubs/files). */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {

	/** Starts on 127.0.0.1:port (0 for any free port) and returns the server; its port is getAddress().getPort(). */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/QRCodeVerify/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/QRCodeVerify/".length());
			File file = new File(folder, name);
			byte[] body;
			if ("Register".equals(name)) {
				body = "{\"success\":\"false\"}".getBytes(StandardCharsets.UTF_8);
			} else if (!name.contains("/") && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				body = new byte[0];
			}
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
