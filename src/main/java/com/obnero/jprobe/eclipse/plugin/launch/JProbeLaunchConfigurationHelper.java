package com.obnero.jprobe.eclipse.plugin.launch;

import com.obnero.jprobe.eclipse.plugin.JProbePlugin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IVMInstall;

/**
 * Helper class to configure JProbe launchers depending on which application is being launched.
 */
public class JProbeLaunchConfigurationHelper {

	/**
	 * Returns the -jp_function argument.
	 * 
	 * <p>This gives JProbe the necessary information to instrument the application correctly.</p>
     */
    private static String getAnalysisType(ILaunchConfiguration config) throws CoreException {
        String analysisType = config.getAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_ANALYSIS_TYPE, ""); //$NON-NLS-1$
        // Both null and empty fall back to none; comparing without case makes no difference for
        // the empty string.
        if (analysisType == null || analysisType.equalsIgnoreCase(IJProbeLaunchConfigurationConstants.EMPTY_STRING)) {
            return "-jp_function=none";
        }
        else
            return "-jp_function=" + analysisType; //$NON-NLS-1$

    }

    /**
     * A StringBuffer version of the method.
     */
    public static StringBuffer updateVMArgs(ILaunchConfiguration config, StringBuffer vmargs)
            throws CoreException {
        // Changes the given buffer in place and returns that same buffer.
        return vmargs.append(" ").append(getAnalysisType(config)); //$NON-NLS-1$
    }

    /**
     * Returns a copy of the given arguments with the -jp_function argument appended.
     */
    public static String[] updateVMArgs(ILaunchConfiguration config, String vmargs[]) throws CoreException {
        // One slot longer than the input, so the JProbe argument is the last element, for example
        // 3 arguments become 4.
        String args[] = new String[vmargs.length + 1];
        System.arraycopy(vmargs, 0, args, 0, vmargs.length);
        args[args.length - 1] = getAnalysisType(config);
        return args;
    }

	/**
	 * Returns a JProbe VM runner for run mode, or <code>null</code> for any other mode.
	 */
	public static JProbeStandardVMRunner getVMRunner(ILaunchConfiguration config, IVMInstall vm, String mode) {
	    // Only run mode gets a runner; callers treat null as meaning debugging is not supported.
	    if (!ILaunchManager.RUN_MODE.equals(mode)) {
            return null;
        }
	    JProbeStandardVMRunner runner = new JProbeStandardVMRunner(vm);
        runner.setName(config.getName());
        return runner;
	}

	/**
	 * Stores the JProbe launch type and the JProbe home directory from the
	 * "jprobe" resource bundle in the given map.
     */
    public static Map setJProbeLaunchType(ILaunchConfiguration config, Map map) throws CoreException {
		String jprobeHome = null;
		// A missing attribute defaults to jpconsole.
		String launchType = config.getAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_LAUNCH_TYPE,
				IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPCONSOLE);
		// A null map is replaced by a new one, so a non-null map is always returned.
		if (map == null) {
			map = new HashMap();
		}
		// The launch type is put into the map before the bundle lookup, so a map passed in already
		// holds it if the lookup then throws.
		map.put(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_LAUNCH_TYPE, launchType);

		// obtain jprobe home from resources
		ResourceBundle resourceBundle = null;
		try {
			resourceBundle = ResourceBundle.getBundle("jprobe", Locale.getDefault());
		} catch (MissingResourceException x) {
			// Callers catch this and report the home directory as not specified.
			throw new CoreException(new Status(IStatus.ERROR, JProbePlugin.getUniqueIdentifier(),
					1, null, null));
		}
		if (resourceBundle != null) {
			// getString throws MissingResourceException when the key is absent, and this method
			// does not catch it.
			jprobeHome = resourceBundle.getString(IJProbeLaunchConfigurationConstants.JPROBE_HOME);
		} else {
			jprobeHome = IJProbeLaunchConfigurationConstants.EMPTY_STRING;
		}
		map.put(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_HOME, jprobeHome);

		return map;
	}

    /**
	 * Throws an exception with a new error status containing the given message.
	 * 
	 * @param message
	 *            error message
	 * @param e
	 *            underlying exception
	 * @throws CoreException
	 *             always
	 */
	static void abort(String message, Throwable e, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, JProbePlugin.getUniqueIdentifier(),
				code,
				message, e));
	}
}
