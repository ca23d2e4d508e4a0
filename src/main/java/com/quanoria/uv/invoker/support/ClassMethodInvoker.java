package com.quanoria.uv.invoker.support;

import com.quanoria.uv.invoker.IMethodInvoker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Method invoker that calls the invokers registered for method names.
 * 
 */
public class ClassMethodInvoker implements IMethodInvoker {
    /**
     * This base version returns null. Subclasses override invoke() and register instances by
     * method name.
     */
    protected class Invoker {
        /**
         * Invokes method.
         * 
         * @param instance
         * @param parameters
         * @return result
         * @throws Exception
         */
        public Object invoke(final Object instance, final Object[] parameters) throws Exception {
            return null;
        }
    }

    private final Executor         executor;
    /**
     * Read inside the runnable, possibly on an executor thread, with no synchronization.
     */
    private final Map<String, Invoker> invokers;

    /**
     * Constructor.
     * 
     * @param executor
     */
    public ClassMethodInvoker(final Executor executor) {
        this.executor = executor;
        this.invokers = new HashMap<String, Invoker>(8);
    }

    /**
     * Registers method "invoker".
     * 
     * @param methodName
     * @param invoker
     */
    protected final void registerInvoker(final String methodName, final Invoker invoker) {
        // Registering the same name again replaces the earlier invoker.
        invokers.put(methodName, invoker);
    }

    /** {@inheritDoc} */
    @Override
    public void invoke(final Object instance, final String methodName, final ICallback callback,
            final Object... parameters) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Looked up when the task runs, not when invoke() is called.
                final Invoker invoker = invokers.get(methodName);
                // An unknown name is reported only through the callback; without one, the call is
                // silently dropped.
                if (invoker == null) {
                    if (callback != null) {
                        callback.onException(new Exception("The method doesn't exist!"));
                    }
                    return;
                }
                try {
                    final Object result = invoker.invoke(instance, parameters);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } catch (final Exception e) {
                    if (callback != null) {
                        callback.onException(e);
                    }
                }
            }
        };

        // With a null executor, the invoker and callback finish before invoke() returns.
        if (executor == null) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }
}
