package org.talnoren.repeaterdirectory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all ships stale copies of some org.apache.http classes; not acquiring that package lets the sandbox
 * take httpclient's own. Every test class uses this runner, so all share one sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.build();
	}

	/**
	 * The app's database singletons keep the first context they get, and the sandbox keeps statics between
	 * tests: each test starts with none, as a new install does, before its application and providers start.
	 */
	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		super.afterTest(method, bootstrappedMethod);
		try {
			for (Class<?> singleton : new Class<?>[] {RepeaterDatabase.class, PersonalDatabase.class}) {
				Class<?> inSandbox = bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(singleton.getName());
				Field instance = inSandbox.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
