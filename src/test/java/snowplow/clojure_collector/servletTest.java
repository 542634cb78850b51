/*
 * Checks the collector end to end against a real embedded Jetty server bound to a free loopback
 * port. The server starts once for the whole class, and its base URL is shared by every request
 * built in the helper. The tests cover a new visitor receiving the 43-byte GIF with a fresh UUID
 * cookie, a returning visitor's id being echoed back, and a 404 for other paths.
 */
package snowplow.clojure_collector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the webapp from src/main/webapp in Jetty, as the container would, and asks it over HTTP.
 */
public class servletTest {
  private static Server server;
  
  private static String base;
  
  @BeforeClass
  public static void start()
    throws Exception {
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the OS choose a free port, so the actual port can only be read after start.
    connector.setPort(0);
    server.addConnector(connector);
    server.setHandler(new WebAppContext("src/main/webapp", "/"));
    server.start();
    base = "http://127.0.0.1:" + connector.getLocalPort();
  }
  
  @AfterClass
  public static void stop()
    throws Exception {
    server.stop();
  }
  
  private static HttpURLConnection get(String path, String cookie)
    throws IOException {
    // Nothing is sent yet: the request goes out on the first getResponseCode or getInputStream
    // call, so headers must be set before either.
    HttpURLConnection connection = (HttpURLConnection)new URL(base + path).openConnection();
    if (cookie != null) {
      connection.setRequestProperty("Cookie", cookie);
    }
    return connection;
  }
  
  @Test
  public void pixelSetsNewUserIdForAYear()
    throws IOException {
    HttpURLConnection connection = get("/i?e=pv&p=web", null);
    assertEquals(200, connection.getResponseCode());
    assertEquals("image/gif", connection.getContentType());
    try (InputStream body = connection.getInputStream()) {
      byte[] gif = body.readAllBytes();
      assertEquals(43, gif.length);
      assertArrayEquals("GIF89a".getBytes("US-ASCII"), Arrays.copyOf(gif, 6));
    }
    String setCookie = connection.getHeaderField("Set-Cookie");
    // UUID.randomUUID().toString() gives lowercase hex in 8-4-4-4-12 groups.
    assertTrue(setCookie, setCookie.matches("sp=[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12};.*"));
    // 31536000 is 365*24*60*60, one year in seconds.
    assertTrue(setCookie, setCookie.contains("Max-Age=31536000"));
    assertTrue(setCookie, setCookie.contains("Path=/"));
  }
  
  @Test
  public void returningVisitorKeepsItsId()
    throws IOException {
    HttpURLConnection connection = get("/i", "sp=visitor-42");
    assertEquals(200, connection.getResponseCode());
    String setCookie = connection.getHeaderField("Set-Cookie");
    // The incoming id is reused as is, not replaced by a new UUID.
    assertTrue(setCookie, setCookie.startsWith("sp=visitor-42;"));
    assertTrue(setCookie, setCookie.contains("Max-Age=31536000"));
  }
  
  @Test
  public void unknownPathIsNotFound()
    throws IOException {
    assertEquals(404, get("/other", null).getResponseCode());
  }
}
