package com.quanoria.uv.invoker.support;

import com.quanoria.uv.invoker.IMethodInvoker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Method invoker that finds public methods of the target by name via reflection.
 * 
 */
public final class MethodInvoker implements IMethodInvoker {
    /**
     * Appears only in the not-found message, e.g. "MyApp" + ".client()".
     */
    private final String    classSuffix;
    private final Executor  executor;
    private final Map<Class, Class> boxedTypes;

    /**
     * Constructor.
     */
    public MethodInvoker() {
        this(null, ".client()"); // synchronous
    }

    /**
     * Creates synchronous invoker for given <code>classSuffix</code> suffix.
     * 
     * @param classSuffix
     */
    public MethodInvoker(final String classSuffix) {
        this(null, classSuffix); // synchronous
    }

    /**
     * Constructor.
     * 
     * @param executor
     * @param classSuffix
     */
    public MethodInvoker(final Executor executor, final String classSuffix) {
        this.classSuffix = classSuffix;
        this.executor = executor;
        this.boxedTypes = createBoxedTypeMap();
    }

    /**
     * Resolves type - boxed type.
     * 
     * @param clazz
     * @return boxed type
     */
    private Class resolveType(final Class clazz) {
        // Maps primitive parameter types to their wrappers for isAssignableFrom, so an int
        // parameter takes an Integer but not a Double, which Method.invoke would refuse.
        final Class cls = boxedTypes.get(clazz);
        return cls != null ? cls : clazz;
    }

    /**
     * Creates boxed type map.
     * 
     * @return boxed type map
     */
    private Map<Class, Class> createBoxedTypeMap() {
        final Map<Class, Class> map = new HashMap<Class, Class>(32);
        map.put(boolean.class, Boolean.class);
        map.put(char.class, Character.class);
        map.put(byte.class, Byte.class);
        map.put(short.class, Short.class);
        map.put(int.class, Integer.class);
        map.put(long.class, Long.class);
        map.put(float.class, Float.class);
        map.put(double.class, Double.class);
        return map;
    }

    /**
     * Finds methods in the specified <code>methods</code> array given method's
     * <code>name</code>.
     * 
     * @param methods
     * @param name
     * @return list of methods
     */
    private static List<Method> findMethods(final Method[] methods, final String name) {
        // Collects every overload with that name.
        final List<Method> list = new ArrayList<Method>(methods.length);
        for (final Method method : methods) {
            if (name.equals(method.getName())) {
                list.add(method);
            }
        }
        return list;
    }

    /** {@inheritDoc} */
    @Override
    public void invoke(final Object target, final String method, final ICallback callback, final Object... args) {
        // Each '|' becomes '_', so "app|call" looks up "app_call". The not-found message still
        // shows the original name.
        final String methodName = method.indexOf('|') < 0 ? method : method.replace('|',
                '_');
        final Runnable runnable = new Runnable() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void run() {
                try {
                    // getMethods() returns only public methods, including inherited ones. It is
                    // searched again on every call.
                    final Method[] methods = target.getClass().getMethods();
                    final List<Method> list = findMethods(methods, methodName);
                    switch (list.size()) {
                        case 0: {
                            final String cls = target.getClass().getSimpleName();
                            throw new NoSuchMethodException("Method '" + method
                                    + "' is not found in the " + cls + classSuffix
                                    + " class. " + "Please define method '" + methodName
                                    + "' in the " + cls + classSuffix
                                    + " class that accepts parameters "
                                    + Arrays.toString(args));
                        }

                        // A single candidate is called without checking argument types. A mismatch
                        // surfaces as an exception from Method.invoke and goes to the callback.
                        case 1: {
                            final Method m = list.get(0);
                            Object result;
                            final Class<?>[] parameterTypes = m.getParameterTypes();
                            // A lone Object[] parameter receives the whole args array as one
                            // argument. Any other signature gets args spread across its
                            // parameters.
                            if (parameterTypes.length == 1
                                    && parameterTypes[0] == Object[].class) {
                                result = m.invoke(target, (Object) args);
                            } else {
                                result = m.invoke(target, args);
                            }
                            if (callback != null) {
                                callback.onResult(result);
                            }
                            break;
                        }
                        // Picks the first overload whose parameter count matches and whose
                        // non-null arguments are all assignable. getMethods() returns methods in
                        // no fixed order, so with null arguments the choice between overloads can
                        // vary.
                        default: {
                            Method m = null;

                            for (final Method method : list) {
                                final Class<?>[] parameterTypes = method
                                        .getParameterTypes();
                                if (parameterTypes.length != args.length) {
                                    continue;
                                } else {
                                    boolean assignable = true;
                                    for (int i = 0; i < args.length; ++i) {
                                        final Object o = args[i];
                                        // null passes this check even for a primitive parameter;
                                        // Method.invoke then rejects it.
                                        if (o != null) {
                                            final Class c = resolveType(parameterTypes[i]);
                                            if (!c.isAssignableFrom(o.getClass())) {
                                                assignable = false;
                                                break;
                                            } else {
                                                // keep looking
                                            }
                                        } else {
                                            // null is assignable
                                        }
                                    }
                                    if (assignable) {
                                        m = method;
                                        break;
                                    } else {
                                        // keep looking
                                    }
                                }
                            }
                            if (m == null) {
                                throw new NoSuchMethodException("Method '" + methodName
                                        + "' has different " + "signature in the "
                                        + target.getClass());
                            } else {
                                // Here args are always spread, unlike the single-candidate
                                // Object[] case.
                                final Object result = m.invoke(target, args);
                                if (callback != null) {
                                    callback.onResult(result);
                                }
                            }
                        }
                    }
                } catch (final Exception e) {
                    // Every failure goes to the callback, including the target's own exception
                    // wrapped in InvocationTargetException. Without a callback, failures are
                    // dropped.
                    if (callback != null) {
                        callback.onException(e);
                    }
                }
            }
        };

        // With a null executor, the method and callback run on the caller's thread.
        if (executor == null) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }
}
