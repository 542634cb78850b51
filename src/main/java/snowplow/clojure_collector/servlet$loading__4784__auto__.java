package snowplow.clojure_collector;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

public final class servlet$loading__4784__auto__ extends AFunction {
  public static final Var const__0 = RT.var("clojure.core", "refer");
  
  public static final AFn const__1 = Symbol.intern(null, "clojure.core");
  
  /**
   * Runs in the namespace that in-ns has just switched to, with this class's loader as the
   * compiler's loader while clojure.core is referred.
   */
  public Object invoke() {
    // Binds the compiler's loader for this thread only, and the finally pops it even when refer
    // throws.
    Var.pushThreadBindings(RT.mapUniqueKeys(new Object[] { Compiler.LOADER, getClass().getClassLoader() }));
    try
    {
      return ((IFn)const__0.getRawRoot()).invoke(const__1);
    }
    finally
    {
      Var.popThreadBindings();
    }
  }
}
