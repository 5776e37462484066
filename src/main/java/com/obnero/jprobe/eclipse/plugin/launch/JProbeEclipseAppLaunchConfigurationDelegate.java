/*
 * Launches an Eclipse application under JProbe by overriding three hooks of the PDE Eclipse
 * application launcher, each handing the work to JProbeLaunchConfigurationHelper. The VM arguments
 * gain a -jp_function entry, the runner comes from the helper, and the VM-specific attribute map
 * carries the JProbe launch type and home directory.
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
import org.eclipse.pde.launching.EclipseApplicationLaunchConfiguration;

/**
 * JProbe launcher.
 */
public class JProbeEclipseAppLaunchConfigurationDelegate extends EclipseApplicationLaunchConfiguration {
	
	/**
	 * Adds the JProbe VMarguments.
	 * {@inheritDoc}
	 */
	public String[] getVMArguments(ILaunchConfiguration configuration) throws CoreException {
		String[] vmargs = super.getVMArguments(configuration);
		// The helper returns a new array one longer with the option last, e.g. {"-Xmx256m"} with
		// analysis type memory becomes {"-Xmx256m", "-jp_function=memory"}; with no type set it
		// appends -jp_function=none.
		vmargs = JProbeLaunchConfigurationHelper.updateVMArgs(configuration, vmargs);
		return vmargs;
	}
	
	public IVMRunner getVMRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		IVMInstall launcher = VMHelper.createLauncher(configuration);
		// For any mode other than run the helper yields null, which is returned as is.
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
			// abort always throws, so this replaces the helper's CoreException with one carrying
			// this message and ERR_INTERNAL_ERROR.
			String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_home_directory_not_specified_in_resources_0, new String[] { "jprobe" });
			JProbeLaunchConfigurationHelper.abort(message, null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);
		}
		return map;
	}
}
