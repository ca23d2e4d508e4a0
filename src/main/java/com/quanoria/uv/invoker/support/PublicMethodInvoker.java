package com.quanoria.uv.invoker.support;

import com.quanoria.uv.annotation.PrivateMethod;
import com.quanoria.uv.invoker.IMethodInvoker;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Public method invoker.
 * <p>
 * Invokes the public methods of the given class that are not annotated with
 * {@linkplain PrivateMethod}.
 * </p>
 * 
 */
public final class PublicMethodInvoker implements IMethodInvoker {
    private final class MethodHolder {
        private final Method method;

        /**
         * Constructor.
         * 
         * @param method
         */
        public MethodHolder(final Method method) {
            this.method = method;
        }

        /**
         * Method call.
         * 
         * @param instance
         * @param args
         * @return result
         * @throws Exception
         */
        public Object call(final Object instance, final Object... args) throws Exception {
            return method.invoke(instance, args);
        }
    }

    private final Executor                  executor;
    /**
     * Holds one entry per method name.
     */
    private final Map<String, MethodHolder> methods;

    /**
     * Constructor.
     * 
     * @param clazz
     */
    public PublicMethodInvoker(final Class<?> clazz) {
        this(null, clazz); // synchronous
    }

    /**
     * Constructor.
     * 
     * @param executor
     * @param clazz
     */
    public PublicMethodInvoker(final Executor executor, final Class<?> clazz) {
        this.executor = executor;
        this.methods = new HashMap<String, MethodHolder>(16);

        // public methods:
        for (final Method method : clazz.getMethods()) {
            if (method.getAnnotation(PrivateMethod.class) == null) {
                // Overloads share a name, so only the last one put is kept. getMethods() order is
                // not fixed, so which overload survives can vary.
                this.methods.put(method.getName(), new MethodHolder(method));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void invoke(final Object target, final String method, final ICallback callback, final Object... args) {
        final Runnable runnable = new Runnable() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void run() {
                // The table is built from the constructor's class; target is not inspected. A
                // target that is not an instance of that class fails in Method.invoke.
                final MethodHolder methodHolder = methods.get(method);

                // Without a callback, an unknown method is dropped silently.
                if (methodHolder == null) {
                    final String cls = target.getClass().getSimpleName();
                    if (callback != null) {
                        callback.onException(new NoSuchMethodException("Method '" + method
                                + "' is not found in the " + cls + " class. Please define "
                                + "method '" + method + "' in the " + cls
                                + " class that accepts parameters " + Arrays.toString(args)));
                    }
                } else {
                    try {
                        final Object result = methodHolder.call(target, args);
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    } catch (final Exception e) {
                        if (callback != null) {
                            callback.onException(e);
                        }
                    }
                }
            }
        };

        // With a null executor, the call and callback complete before invoke() returns.
        if (executor == null) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }
}
