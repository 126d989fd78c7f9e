/*
 * Gives each test method a Robolectric sandbox whose class loader also loads javax.microedition
 * classes itself. createClassLoaderConfig copies every setting of the parent's configuration
 * through the reflective field helper and changes only which classes are acquired and how
 * configurations compare.
 */
package org.talrano.core;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a fresh Robolectric sandbox that also loads javax.microedition, so the MIDP
 * runtime and the app share one set of classes, and every run starts with its own statics, as a
 * newly started app does.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		final InstrumentationConfiguration config = super.createClassLoaderConfig(method);
		// The nine fields are copied by name in constructor order, so every default Robolectric
		// setting carries over unchanged.
		return new InstrumentationConfiguration((Map<String, String>) field(config, "classNameTranslations"),
				(Collection) field(config, "interceptedMethods"),
				(Collection<String>) field(config, "instrumentedPackages"),
				(Collection<String>) field(config, "instrumentedClasses"),
				(Collection<String>) field(config, "classesToNotAcquire"),
				(Collection<String>) field(config, "packagesToNotAcquire"),
				(Collection<String>) field(config, "classesToNotInstrument"),
				(Collection<String>) field(config, "packagesToNotInstrument"),
				(String) field(config, "classesToNotInstrumentRegex")) {
			@Override
			public boolean shouldAcquire(String name) {
				// The trailing dot matches whole packages only, such as
				// javax.microedition.lcdui.Display; all other names keep the parent's decision.
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}

			@Override
			public boolean equals(Object o) {
				// Identity equality and hash mean no two configurations ever compare equal, so a
				// lookup keyed on configuration equality never returns an earlier sandbox.
				return o == this;
			}

			@Override
			public int hashCode() {
				return System.identityHashCode(this);
			}
		};
	}

	/**
	 * Any missing or unreadable field becomes an IllegalStateException, which stops sandbox
	 * creation for the test.
	 */
	private static Object field(Object o, String name) {
		try {
			final Field f = InstrumentationConfiguration.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
