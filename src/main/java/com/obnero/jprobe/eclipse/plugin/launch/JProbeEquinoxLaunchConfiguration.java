/*
 * Launches an Equinox framework under JProbe through the PDE Equinox launcher, routing its VM
 * arguments, runner and VM-specific attributes through JProbeLaunchConfigurationHelper. The
 * argument array gets -jp_function appended, and the attribute map gains the launch type and the
 * home directory read from the "jprobe" resource bundle.
 */
package com.obnero.jprobe.eclipse.plugin.launch;

import com.ibm.icu.text.MessageFormat;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.pde.internal.launching.launcher.LaunchArgumentsHelper;
import org.eclipse.pde.internal.launching.launcher.VMHelper;
import org.eclipse.pde.launching.EquinoxLaunchConfiguration;

/**
 * JProbe launcher.
 */
public class JProbeEquinoxLaunchConfiguration extends EquinoxLaunchConfiguration {

	/**
	 * Adds the JProbe VMarguments.
	 * {@inheritDoc}
	 */
	public String[] getVMArguments(ILaunchConfiguration configuration) throws CoreException {
		String[] vmargs = super.getVMArguments(configuration);
		// Returns a copy one element longer; the inherited array itself is left unchanged and the
		// analysis option is always the final argument.
		vmargs = JProbeLaunchConfigurationHelper.updateVMArgs(configuration, vmargs);
		return vmargs;
	}
	
	public IVMRunner getVMRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		IVMInstall launcher = VMHelper.createLauncher(configuration);
		// The helper returns null for every mode except run, and that null is passed straight
		// back.
		return JProbeLaunchConfigurationHelper.getVMRunner(configuration, launcher, mode);		
	}
	
	/**
	 * Adds the JProbe launch type and home directory to the VM specific attributes.
	 * 
	 * {@inheritDoc}
	 */	
	public Map getVMSpecificAttributesMap(ILaunchConfiguration configuration) throws CoreException {
		Map map = LaunchArgumentsHelper.getVMSpecificAttributesMap(configuration);
		try {
			map = JProbeLaunchConfigurationHelper.setJProbeLaunchType(configuration, map);
		} catch (CoreException e) {
			String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_home_directory_not_specified_in_resources_0, new String[] { "jprobe" });
			// Reached when the helper fails, for example when the "jprobe" bundle is missing;
			// abort always throws, so the return below runs only on success.
			JProbeLaunchConfigurationHelper.abort(message, null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);
		}
		return map;
	}

}
