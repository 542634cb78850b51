/*
 * Connects a servlet container to functions in the Clojure namespace
 * snowplow.clojure-collector.servlet. When the class initializes it loads that namespace. After
 * that, each servlet or Object method looks up its var on every call, invokes the function with
 * this as the first argument, and casts the result to the Java return type. Overloaded methods
 * check a var named for their signature before the shared var. Because the lookup repeats on every
 * call, rebinding a var changes behavior without reloading the class.
 */
package snowplow.clojure_collector;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Each method calls the Clojure function bound to its var, falling back to
 * the superclass when no function is bound.
 */
public class servlet
        extends HttpServlet {
  /**
   * internPrivate creates the var if the namespace has not defined it. An interned but undefined
   * var reports isBound false, and that is what sends a method to its superclass fallback.
   */
  private static final Var main__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-main");
  private static final Var getServletContext__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-getServletContext");
  private static final Var getInitParameter__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-getInitParameter");
  private static final Var doPut__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-doPut");
  private static final Var log__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-log");
  private static final Var getInitParameterNames__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-getInitParameterNames");
  private static final Var doHead__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-doHead");
  private static final Var doGet__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-doGet");
  private static final Var doPost__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-doPost");
  private static final Var toString__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-toString");
  private static final Var init__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-init");
  private static final Var getServletConfig__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-getServletConfig");
  private static final Var doOptions__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-doOptions");
  private static final Var getLastModified__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-getLastModified");
  private static final Var service__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-service");
  private static final Var doDelete__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-doDelete");
  private static final Var getServletName__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-getServletName");
  private static final Var doTrace__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-doTrace");
  private static final Var destroy__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-destroy");
  private static final Var hashCode__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-hashCode");
  private static final Var clone__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-clone");
  private static final Var getServletInfo__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-getServletInfo");
  private static final Var equals__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-equals");
  /**
   * The vars with a signature suffix are checked before the plain-named ones. This lets one
   * overload be handled on its own: binding -log-String affects only log(String).
   */
  private static final Var log_String_Throwable__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-log-String-Throwable");
  private static final Var log_String__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-log-String");
  private static final Var init_ServletConfig__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-init-ServletConfig");
  private static final Var init_void__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-init-void");
  private static final Var service_ServletRequest_ServletResponse__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-service-ServletRequest-ServletResponse");
  private static final Var service_HttpServletRequest_HttpServletResponse__var = Var.internPrivate("snowplow.clojure-collector.servlet", "-service-HttpServletRequest-HttpServletResponse");

  static {
    // Runs once, at class initialization, before any method can look up a var. Loading the
    // namespace binds its functions, such as -service, so the lookups below find them instead of
    // falling back.
    RT.var("clojure.core", "load").invoke("/snowplow/clojure_collector/servlet");
  }
  
  /**
   * Passes each command-line string to -main as a separate argument, with no servlet instance.
   * There is no superclass to fall back on here, so an unbound -main throws instead.
   */
  public static void main(String[] args) {
    Object fn = main__var.isBound() ? main__var.get() : null;
    if (fn != null) {
      ((IFn)fn).applyTo(RT.seq(args));
    } else {
      throw new UnsupportedOperationException("snowplow.clojure-collector.servlet/-main not defined");
    }
  }
  
  /**
   * Checks the HTTP-typed var first, then the shared -service. The generic overload does not
   * forward here once -service is bound, so this method runs only when something calls it
   * directly. Its fallback keeps HttpServlet's dispatch by request method to the doXxx methods.
   */
  public void service(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    Object fn = service_HttpServletRequest_HttpServletResponse__var.isBound() ? service_HttpServletRequest_HttpServletResponse__var.get() : null;
    if (fn == null) {
      fn = service__var.isBound() ? service__var.get() : null;
    }
    if (fn != null) {
      ((IFn)fn).invoke(this, request, response);
    } else {
      super.service(request, response);
    }
  }
  
  /**
   * The result is cast to Number and narrowed with longValue, so a returned Integer 5 becomes 5L.
   * A nil result passes the cast but throws NullPointerException at longValue.
   */
  public long getLastModified(HttpServletRequest request) {
    Object fn = getLastModified__var.isBound() ? getLastModified__var.get() : null;
    if (fn != null) {
      return ((Number)((IFn)fn).invoke(this, request)).longValue();
    } else {
      return super.getLastModified(request);
    }
  }
  
  /**
   * The result is cast to String, so the function must return a string or nil. A nil result
   * reaches the caller as a missing parameter.
   */
  public String getInitParameter(String name) {
    Object fn = getInitParameter__var.isBound() ? getInitParameter__var.get() : null;
    if (fn != null) {
      return (String)((IFn)fn).invoke(this, name);
    } else {
      return super.getInitParameter(name);
    }
  }
  
  public void doTrace(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    Object fn = doTrace__var.isBound() ? doTrace__var.get() : null;
    if (fn != null) {
      ((IFn)fn).invoke(this, request, response);
    } else {
      super.doTrace(request, response);
    }
  }
  
  /**
   * The returned value is cast to ServletContext here, so a function returning any other type
   * throws ClassCastException in this method rather than in the caller.
   */
  public ServletContext getServletContext() {
    Object fn = getServletContext__var.isBound() ? getServletContext__var.get() : null;
    if (fn != null) {
      return (ServletContext)((IFn)fn).invoke(this);
    } else {
      return super.getServletContext();
    }
  }
  
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    Object fn = doGet__var.isBound() ? doGet__var.get() : null;
    if (fn != null) {
      ((IFn)fn).invoke(this, request, response);
    } else {
      super.doGet(request, response);
    }
  }
  
  /**
   * When -doHead is unbound, HttpServlet's default runs doGet and discards the body. As a result,
   * a bound -doGet also serves HEAD requests.
   */
  public void doHead(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    Object fn = doHead__var.isBound() ? doHead__var.get() : null;
    if (fn != null) {
      ((IFn)fn).invoke(this, request, response);
    } else {
      super.doHead(request, response);
    }
  }
  
  public void doPut(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    Object fn = doPut__var.isBound() ? doPut__var.get() : null;
    if (fn != null) {
      ((IFn)fn).invoke(this, request, response);
    } else {
      super.doPut(request, response);
    }
  }
  
  /**
   * This is the overload the container calls for each request. Once the namespace load has bound
   * -service, the function receives the raw request and response. The path through the HTTP-typed
   * service overload and the doXxx methods is then skipped: a POST goes to -service, not -doPost,
   * unless the function forwards it.
   */
  public void service(ServletRequest request, ServletResponse response)
    throws ServletException, IOException {
    Object fn = service_ServletRequest_ServletResponse__var.isBound() ? service_ServletRequest_ServletResponse__var.get() : null;
    if (fn == null) {
      fn = service__var.isBound() ? service__var.get() : null;
    }
    if (fn != null) {
      ((IFn)fn).invoke(this, request, response);
    } else {
      super.service(request, response);
    }
  }
  
  /**
   * Both log overloads fall back to -log. A single function bound there must therefore accept two
   * arguments (this, message) and three (this, message, throwable).
   */
  public void log(String message, Throwable throwable) {
    Object fn = log_String_Throwable__var.isBound() ? log_String_Throwable__var.get() : null;
    if (fn == null) {
      fn = log__var.isBound() ? log__var.get() : null;
    }
    if (fn != null) {
      ((IFn)fn).invoke(this, message, throwable);
    } else {
      super.log(message, throwable);
    }
  }
  
  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    Object fn = doPost__var.isBound() ? doPost__var.get() : null;
    if (fn != null) {
      ((IFn)fn).invoke(this, request, response);
    } else {
      super.doPost(request, response);
    }
  }
  
  public void doDelete(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    Object fn = doDelete__var.isBound() ? doDelete__var.get() : null;
    if (fn != null) {
      ((IFn)fn).invoke(this, request, response);
    } else {
      super.doDelete(request, response);
    }
  }
  
  /**
   * Enumeration is a raw type and its elements are not checked. A non-string element surfaces only
   * when a caller casts what it reads.
   */
  public Enumeration getInitParameterNames() {
    Object fn = getInitParameterNames__var.isBound() ? getInitParameterNames__var.get() : null;
    if (fn != null) {
      return (Enumeration)((IFn)fn).invoke(this);
    } else {
      return super.getInitParameterNames();
    }
  }
  
  public String getServletName() {
    Object fn = getServletName__var.isBound() ? getServletName__var.get() : null;
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    } else {
      return super.getServletName();
    }
  }
  
  /**
   * The fallback returns the config that GenericServlet stored in init(ServletConfig). That store
   * happens only when init(ServletConfig) itself falls back to the superclass, so a bound init
   * function also affects getServletContext and getInitParameter fallbacks.
   */
  public ServletConfig getServletConfig() {
    Object fn = getServletConfig__var.isBound() ? getServletConfig__var.get() : null;
    if (fn != null) {
      return (ServletConfig)((IFn)fn).invoke(this);
    } else {
      return super.getServletConfig();
    }
  }
  
  public String getServletInfo() {
    Object fn = getServletInfo__var.isBound() ? getServletInfo__var.get() : null;
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    } else {
      return super.getServletInfo();
    }
  }
  
  /**
   * Checked before -init. GenericServlet's init(ServletConfig) calls this no-argument init after
   * storing the config, but only when init(ServletConfig) falls back to the superclass.
   */
  public void init()
    throws ServletException {
    Object fn = init_void__var.isBound() ? init_void__var.get() : null;
    if (fn == null) {
      fn = init__var.isBound() ? init__var.get() : null;
    }
    if (fn != null) {
      ((IFn)fn).invoke(this);
    } else {
      super.init();
    }
  }
  
  public void destroy() {
    Object fn = destroy__var.isBound() ? destroy__var.get() : null;
    if (fn != null) {
      ((IFn)fn).invoke(this);
    } else {
      super.destroy();
    }
  }
  
  /**
   * Looked up independently of the two-argument overload. Binding only -log-String-Throwable
   * leaves this overload on plain -log or on the superclass.
   */
  public void log(String message) {
    Object fn = log_String__var.isBound() ? log_String__var.get() : null;
    if (fn == null) {
      fn = log__var.isBound() ? log__var.get() : null;
    }
    if (fn != null) {
      ((IFn)fn).invoke(this, message);
    } else {
      super.log(message);
    }
  }
  
  public void doOptions(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    Object fn = doOptions__var.isBound() ? doOptions__var.get() : null;
    if (fn != null) {
      ((IFn)fn).invoke(this, request, response);
    } else {
      super.doOptions(request, response);
    }
  }
  
  /**
   * Falls back to the same -init var as init(). A function bound only to -init must accept both
   * (this) and (this, config) when both overloads reach it.
   */
  public void init(ServletConfig config)
    throws ServletException {
    Object fn = init_ServletConfig__var.isBound() ? init_ServletConfig__var.get() : null;
    if (fn == null) {
      fn = init__var.isBound() ? init__var.get() : null;
    }
    if (fn != null) {
      ((IFn)fn).invoke(this, config);
    } else {
      super.init(config);
    }
  }
  
  /**
   * A Number result is narrowed with intValue. A Long outside the int range keeps only its low 32
   * bits: 4294967297 gives 1.
   */
  public int hashCode() {
    Object fn = hashCode__var.isBound() ? hashCode__var.get() : null;
    if (fn != null) {
      return ((Number)((IFn)fn).invoke(this)).intValue();
    } else {
      return super.hashCode();
    }
  }
  
  public String toString() {
    Object fn = toString__var.isBound() ? toString__var.get() : null;
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    } else {
      return super.toString();
    }
  }
  
  /**
   * The result must be a java.lang.Boolean. A truthy non-Boolean such as a keyword throws
   * ClassCastException, and nil throws NullPointerException.
   */
  public boolean equals(Object other) {
    Object fn = equals__var.isBound() ? equals__var.get() : null;
    if (fn != null) {
      return ((Boolean)((IFn)fn).invoke(this, other)).booleanValue();
    } else {
      return super.equals(other);
    }
  }
  
  /**
   * Whatever the function returns is passed back as Object, with no cast to this class.
   */
  public Object clone()
    throws CloneNotSupportedException {
    Object fn = clone__var.isBound() ? clone__var.get() : null;
    if (fn != null) {
      return ((IFn)fn).invoke(this);
    } else {
      return super.clone();
    }
  }
}
