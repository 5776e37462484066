package com.obnero.jprobe.eclipse.plugin;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the JProbe plug-in.
 */
public class JProbePlugin extends Plugin {

	private static JProbePlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static JProbePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the bundle id of this plug-in.
	 */
	public static String getUniqueIdentifier() {
		return "com.obnero.jprobe.eclipse.plugin"; //$NON-NLS-1$
	}
}
