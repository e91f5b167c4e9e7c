package org.talnoren.repeaterdirectory;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 15 ships stale copies of some org.apache.http classes (HttpConnectionParams, CoreConnectionPNames,
 * ConnectTimeoutException, conn.scheme.*SocketFactory, conn.ssl.*) and Robolectric's sandbox loader prefers
 * android-all over the test class path. Not acquiring org.apache.http makes the sandbox delegate those classes
 * to the normal class path, where httpclient/httpcore come before android-all.
 * Use this runner for every test class so that all share one sandbox.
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
}
