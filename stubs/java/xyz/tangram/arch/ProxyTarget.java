// Stand-in for xyz.tangram.arch.ProxyTarget (module-to-Impl binding), not the vendor's code.
package xyz.tangram.arch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a module interface: names the class whose same-named public methods serve it.
 * The class need not implement the interface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProxyTarget {
    Class<?> value();
}
