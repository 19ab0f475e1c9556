package draritor.security.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds a proxy that exposes a target through interfaces it does not implement. Each call goes to
 * the target's method of the same name and parameter types, as declared by the target class. A
 * result that is not an instance of the called method's interface return type is wrapped the same
 * way, so whole object graphs can be seen through this project's interfaces.
 */
public class SimpleRecursiveProxyFactoryBean {

    /** Names of the interfaces the proxy implements. */
    private String[] proxyInterfaces;

    /** The object that receives the calls. */
    private Object target;

    /** Name of the class or interface whose methods are called on the target. */
    private String targetClass;

    public void setProxyInterfaces(String[] proxyInterfaces) {
        this.proxyInterfaces = proxyInterfaces;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public void setTargetClass(String targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * @return the proxy over the target
     * @throws Exception when an interface or the target class cannot be loaded
     */
    public Object getObject() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        Class<?>[] interfaces = new Class<?>[proxyInterfaces.length];
        for (int i = 0; i < proxyInterfaces.length; i++) {
            interfaces[i] = Class.forName(proxyInterfaces[i], true, loader);
        }
        return proxy(interfaces, target, Class.forName(targetClass, true, loader));
    }

    private static Object proxy(Class<?>[] interfaces, final Object target, final Class<?> declaringClass) {
        return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString are not declared by an interface.
                Method targetMethod = method.getDeclaringClass() == Object.class ? method
                        : declaringClass.getMethod(method.getName(), method.getParameterTypes());
                Object result;
                try {
                    result = targetMethod.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // The caller sees the target's own exception.
                    throw e.getCause();
                }
                Class<?> type = method.getReturnType();
                if (result != null && type.isInterface() && !type.isInstance(result)) {
                    return proxy(new Class<?>[] { type }, result, targetMethod.getReturnType());
                }
                return result;
            }
        });
    }
}
