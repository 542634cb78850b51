package snowplow.clojure_collector;

import clojure.lang.AFunction;
import clojure.lang.Util;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The collector, bound to "-service": the pixel path answers every method with a transparent GIF
 * and the user-id cookie, and any other path with 404. The event itself rides in the query string
 * and is kept by the container's access log, not here.
 */
public final class servlet$_service extends AFunction {
  public static final String const__0 = "/i";
  
  public static final String const__1 = "sp";
  
  // One year, in seconds.
  public static final int const__2 = 365 * 24 * 60 * 60;
  
  public static final String const__3 = "/";
  
  public static final String const__4 = "image/gif";
  
  // A 1x1 GIF whose one pixel is transparent.
  public static final byte[] const__5 = new byte[] {
    'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte)0x80, 0, 0, 0, 0, 0, (byte)0xFF, (byte)0xFF,
    (byte)0xFF, 0x21, (byte)0xF9, 4, 1, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1,
    0, 0x3B };
  
  public Object invoke(Object servlet, Object request, Object response) {
    HttpServletRequest httpRequest = (HttpServletRequest)request;
    HttpServletResponse httpResponse = (HttpServletResponse)response;
    String path = httpRequest.getServletPath();
    if (httpRequest.getPathInfo() != null) {
      path = path + httpRequest.getPathInfo();
    }
    try
    {
      if (!const__0.equals(path)) {
        httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        return null;
      }
      // A returning visitor keeps its id, and the cookie's year starts again.
      String userId = null;
      if (httpRequest.getCookies() != null) {
        // If several cookies share the name, the last one in the request wins.
        for (Cookie cookie : httpRequest.getCookies()) {
          if (const__1.equals(cookie.getName())) {
            userId = cookie.getValue();
          }
        }
      }
      // A fresh random id is made only when the request carried no such cookie.
      Cookie cookie = new Cookie(const__1, userId != null ? userId : UUID.randomUUID().toString());
      cookie.setMaxAge(const__2);
      cookie.setPath(const__3);
      // The cookie and headers must be set before the body is written, since a committed response
      // ignores later header changes.
      httpResponse.addCookie(cookie);
      httpResponse.setStatus(HttpServletResponse.SC_OK);
      httpResponse.setContentType(const__4);
      httpResponse.setContentLength(const__5.length);
      httpResponse.getOutputStream().write(const__5);
      return null;
    }
    catch (IOException thrown)
    {
      // IOException is rethrown unchanged without being declared, since invoke declares no checked
      // exceptions.
      throw Util.sneakyThrow(thrown);
    }
  }
}
