/*
 * Supplies the tabs of the JProbe launch configuration dialog: the standard Java launch tabs, with
 * JProbeTab placed after the arguments tab.
 */
package com.obnero.jprobe.eclipse.plugin.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaArgumentsTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaClasspathTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaMainTab;

public class JProbeLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	/**
	 * {@inheritDoc}
	 */	
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Array order is the order the tabs appear in the dialog; mode is ignored, so every mode
		// gets the same eight tabs.
		ILaunchConfigurationTab[] tabs= new ILaunchConfigurationTab[] {
			new JavaMainTab(),
			new JavaArgumentsTab(),
			new JProbeTab(),
			new JavaJRETab(),
			new JavaClasspathTab(),
			new EnvironmentTab(),
			new SourceLookupTab(),
			new CommonTab()
		};
		setTabs(tabs);
	}

}
