// Stand-in for xyz.tangram.arch.BaseViewModel, not the vendor's code.
package xyz.tangram.arch;

import android.arch.lifecycle.ViewModel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * ViewModel base. getModule() gives a proxy of a module interface that calls, on the calling
 * thread, the public method with the same name and parameter types of the one process-wide
 * instance of the interface's @ProxyTarget class. An Observable returned for a ModuleCall
 * method is wrapped in a ModuleCall.
 */
public abstract class BaseViewModel extends ViewModel {

    private static final Map<Class<?>, Object> IMPLS = new HashMap<>();

    public BaseViewModel() {
    }

    protected <T extends BaseModule> T getModule(Class<T> moduleClass) {
        final Object impl = getImpl(moduleClass.getAnnotation(ProxyTarget.class).value());
        Object proxy = Proxy.newProxyInstance(moduleClass.getClassLoader(), new Class<?>[]{moduleClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object p, Method method, Object[] args) throws Throwable {
                        Method target = impl.getClass().getMethod(method.getName(), method.getParameterTypes());
                        Object result;
                        try {
                            result = target.invoke(impl, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        if (method.getReturnType() == ModuleCall.class && result instanceof Observable) {
                            return new ModuleCall<Object>((Observable<Object>) result);
                        }
                        return result;
                    }
                });
        return moduleClass.cast(proxy);
    }

    private static Object getImpl(Class<?> implClass) {
        synchronized (IMPLS) {
            Object impl = IMPLS.get(implClass);
            if (impl == null) {
                try {
                    impl = implClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("cannot create " + implClass.getName(), e);
                }
                IMPLS.put(implClass, impl);
            }
            return impl;
        }
    }
}
