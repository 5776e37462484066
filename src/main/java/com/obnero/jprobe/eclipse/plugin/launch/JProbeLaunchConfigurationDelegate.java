/*
 * Runs a plain Java application under JProbe by extending the standard JDT Java launch delegate.
 * The inherited VM argument string gets the -jp_function option appended, the runner is a
 * JProbeStandardVMRunner that exists only for run mode, and the VM-specific attributes carry the
 * JProbe launch type and the home directory from the "jprobe" resource bundle.
 */
package com.obnero.jprobe.eclipse.plugin.launch;

import com.ibm.icu.text.MessageFormat;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaLaunchDelegate;

/**
 * JProbe launcher.
 */
public class JProbeLaunchConfigurationDelegate extends JavaLaunchDelegate {
    
	
	/**
	 * Adds the JProbe VMarguments.
	 * 
	 * {@inheritDoc}
	 */
	public String getVMArguments(ILaunchConfiguration configuration) throws CoreException {
		StringBuffer vmArgsBuf = new StringBuffer(super.getVMArguments(configuration));
		// Appends a space and then the option, e.g. "-Xmx512m" with type performance becomes
		// "-Xmx512m -jp_function=performance"; empty inherited arguments and no type give "
		// -jp_function=none".
		vmArgsBuf = JProbeLaunchConfigurationHelper.updateVMArgs(configuration, vmArgsBuf);
		return vmArgsBuf.toString();
	}
	
	/**
	 * Returns the JProbe VM runner; only run mode is supported.
	 * 
	 * {@inheritDoc}
	 */	
	public IVMRunner getVMRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		IVMInstall vm = verifyVMInstall(configuration);
        JProbeStandardVMRunner runner = JProbeLaunchConfigurationHelper.getVMRunner(configuration, vm, mode);
        // A null runner means the mode is not run; abort always throws, so launches in other modes
        // fail with ERR_VM_RUNNER_DOES_NOT_EXIST.
        if (runner == null) JProbeLaunchConfigurationHelper.abort(MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_does_not_support_debugging, (Object[]) null), null, IJavaLaunchConfigurationConstants.ERR_VM_RUNNER_DOES_NOT_EXIST);
        return runner;
	}

	/**
	 * Adds the JProbe launch type and home directory to the VM specific attributes.
	 * 
	 * {@inheritDoc}
	 */
	
	public Map getVMSpecificAttributesMap(ILaunchConfiguration configuration) throws CoreException {
		Map map = super.getVMSpecificAttributesMap(configuration);
		try {
			map = JProbeLaunchConfigurationHelper.setJProbeLaunchType(configuration, map);
		} catch (CoreException e) {
			// Any CoreException from the helper is replaced by one with this message and an
			// internal-error code.
			String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_home_directory_not_specified_in_resources_0, new String[] { "jprobe" });
			JProbeLaunchConfigurationHelper.abort(message, null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);
		}
		return map;
	}
	
}
