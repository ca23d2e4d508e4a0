package com.quanoria.uv.invoker;

/**
 * Calls a method of a client object by name, for calls that come from the server.
 */
public interface IMethodInvoker {

    /**
     * Receives the outcome of one invocation.
     */
    interface ICallback {

        /**
         * @param result
         *            the method's return value, null for void
         */
        void onResult(Object result);

        /**
         * @param exception
         *            the method was not found, did not accept the arguments or threw
         */
        void onException(Exception exception);
    }

    /**
     * @param target
     *            object whose method is called
     * @param method
     *            method name
     * @param callback
     *            may be null
     * @param args
     *            arguments as received
     */
    void invoke(Object target, String method, ICallback callback, Object... args);
}
