// Stand-in for the licence server, which is outside code and cannot be had here. It answers
// POST /api/v1/license/validate and always refuses (HTTP 403), whatever the licence; it grants
// nothing and makes no key. It listens on this machine only.
// Run: java stubs/license-server/LicenseServer.java [port]   (JDK 11+, default port 8089)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {
  private static final String PATH = "/api/v1/license/validate";

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(PATH, LicenseServer::refuse);
    server.start();
    System.out.println("Licence server stand-in refusing every licence at http://127.0.0.1:" + port + PATH);
  }

  private static void refuse(HttpExchange exchange) throws IOException {
    exchange.getRequestBody().readAllBytes();
    boolean post = "POST".equals(exchange.getRequestMethod());
    String body = post
        ? "{\"error\":\"license_refused\",\"message\":\"The licence is not valid\"}"
        : "{\"error\":\"method_not_allowed\"}";
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(post ? 403 : 405, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
    System.out.println(exchange.getRequestMethod() + " " + PATH + " -> " + (post ? 403 : 405));
  }
}
