/*
 * Answers every request with a fixed status and body from a local HTTP server, so download tests
 * can check the method, body and headers the app sent. Tests build one per case in
 * try-with-resources, ask url() for addresses, and read the public fields after the app's call has
 * been answered.
 */
package io.ionic.starter;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** An HTTP server on 127.0.0.1 that answers every request with one status and body, and keeps the last request. */
public class FileServer implements AutoCloseable {
  /** A two-page PDF. */
  public static final byte[] PDF = ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
    + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
    + "4 0 obj <</Type /Page /Parent 2 0 R>> endobj\ntrailer <</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);

  private final HttpServer server;
  /**
   * These fields are volatile because the server's handler thread writes them while the test
   * thread reads them.
   */
  public volatile String method;
  public volatile String body;
  public volatile Headers headers;

  public FileServer(int status, byte[] response) throws IOException {
    // Port 0 lets the system pick a free port, and url() reads the real one back from the bound
    // address.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      headers = exchange.getRequestHeaders();
      method = exchange.getRequestMethod();
      // A zero-length body makes the JDK server use chunked encoding, and that still ends cleanly
      // when the exchange closes.
      exchange.sendResponseHeaders(status, response.length);
      exchange.getResponseBody().write(response);
      exchange.close();
    });
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @Override
  public void close() {
    // A delay of 0 stops the server at once, without waiting for open exchanges.
    server.stop(0);
  }
}
