package com.mobile.pro.prokf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner with a device's process start: the content providers of the manifest are
 * created before Application.onCreate (Robolectric's test environment does so when asked, and its
 * own runner does not ask), with none of an earlier process's static caches. The start
 * (start/AppStart) and the tests run the app through it.
 */
public class DeviceRunner extends RobolectricTestRunner {

	public DeviceRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
		environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
		// a new process: androidx's FileProvider reads its roots anew (the sandbox keeps its static cache)
		Field cache = sandbox.bootstrappedClass(androidx.core.content.FileProvider.class).getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
