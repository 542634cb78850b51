/*
 * Loads the snowplow.clojure-collector.servlet namespace when the class initializes. It builds its
 * constants, switches into the namespace, runs its loading step, then attaches metadata to the
 * -service var and sets that var's root to a function object. The servlet class's service
 * overloads depend on this root binding existing before requests arrive.
 */
package snowplow.clojure_collector;

import clojure.lang.AFn;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;

public class servlet__init {
  public static Var const__0;
  
  public static AFn const__1;
  
  public static Var const__2;
  
  public static Keyword const__3;
  
  public static Keyword const__4;
  
  public static Object const__5;
  
  public static Keyword const__6;
  
  public static Object const__7;
  
  public static AFn const__8;
  
  public static void load() {
    ((IFn)const__0.getRawRoot()).invoke(const__1);
    new servlet$loading__4784__auto__().invoke();
    const__2.setMeta((IPersistentMap)const__8);
    // Setting the root makes isBound true for -service, which routes both service overloads in the
    // servlet class to this function.
    const__2.bindRoot(new servlet$_service());
  }
  
  public static void __init0() {
    const__0 = RT.var("clojure.core", "in-ns");
    const__1 = Symbol.intern(null, "snowplow.clojure-collector.servlet");
    const__2 = RT.var("snowplow.clojure-collector.servlet", "-service");
    const__3 = RT.keyword(null, "file");
    const__4 = RT.keyword(null, "line");
    const__5 = Integer.valueOf(1);
    const__6 = RT.keyword(null, "arglists");
    const__7 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "servlet__58__auto__"), Symbol.intern(null, "request__59__auto__"), Symbol.intern(null, "response__60__auto__") }) }));
    const__8 = (AFn)RT.map(new Object[] { const__6, const__7, const__4, const__5, const__3, "snowplow/clojure_collector/servlet.clj" });
  }
  
  static {
    try
    {
      __init0();
      // Pushing namespace and loader bindings makes the load run with this class's loader. The
      // finally block pops them even when load throws, so the thread's bindings stay balanced.
      Compiler.pushNSandLoader(servlet__init.class.getClassLoader());
      try
      {
        load();
      }
      finally
      {
        Var.popThreadBindings();
      }
    }
    catch (Throwable thrown)
    {
      // Failures escape class initialization unchecked. A non-Error throwable then surfaces as
      // ExceptionInInitializerError at the first use of the class.
      throw rethrow(thrown);
    }
  }
  
  // Rethrows any throwable without having to declare it as checked.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
}
