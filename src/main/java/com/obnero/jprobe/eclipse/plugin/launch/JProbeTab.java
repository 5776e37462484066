/*
 * Builds the JProbe launch tab as two rows of radio buttons, one for the analysis type and one for
 * how JProbe is launched, each row backed by a constant array of values. Button i of a row stands
 * for value i of its array. setDefaults writes values directly, initializeFrom turns stored
 * attributes into a selection through select, and performApply turns the selection back into
 * attributes through selected. createControl must run before initializeFrom or performApply, since
 * those read the button arrays it fills.
 */
package com.obnero.jprobe.eclipse.plugin.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

/**
 * The JProbe tab: chooses the analysis type and how JProbe is launched.
 */
public class JProbeTab extends AbstractLaunchConfigurationTab {

	/**
	 * Each value is both its button's label and the attribute value stored for it, and its index
	 * here is its button's index in the row.
	 */
	private static final String[] ANALYSIS_TYPES = { IJProbeLaunchConfigurationConstants.JPROBE_PERFORMANCE,
			IJProbeLaunchConfigurationConstants.JPROBE_HEAPDUMP, IJProbeLaunchConfigurationConstants.JPROBE_COVERAGE };
	private static final String[] LAUNCH_TYPES = { IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPCONSOLE,
			IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPLAUNCHER };

	private Button[] fAnalysisButtons;
	private Button[] fLaunchButtons;

	/**
	 * Builds two rows: the analysis row is labelled, while the launch-type row gets an empty group
	 * label. The help context id set here is the one the help test looks up.
	 */
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		setControl(comp);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(comp, IJProbeDebugHelpContextIds.JPROBE_LAUNCH_CONFIGURATION_DIALOG_TAB);
		fAnalysisButtons = createRadioGroup(comp, JProbeLaunchingMessages.JProbeMainTab_JProbe_Analysis_Type, ANALYSIS_TYPES);
		fLaunchButtons = createRadioGroup(comp, "", LAUNCH_TYPES); //$NON-NLS-1$
	}

	/**
	 * Uses one grid column per value so the buttons sit in a single row. Selecting any button asks
	 * the dialog to update, so it takes in the new choice.
	 */
	private Button[] createRadioGroup(Composite parent, String label, String[] values) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(label);
		group.setLayout(new GridLayout(values.length, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button[] buttons = new Button[values.length];
		for (int i = 0; i < values.length; i++) {
			buttons[i] = createRadioButton(group, values[i]);
			buttons[i].addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> updateLaunchConfigurationDialog()));
		}
		return buttons;
	}

	public String getName() {
		return IJProbeLaunchConfigurationConstants.JPROBE_TAB_NAME;
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_ANALYSIS_TYPE, IJProbeLaunchConfigurationConstants.JPROBE_PERFORMANCE);
		configuration.setAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_LAUNCH_TYPE, IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPCONSOLE);
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// A configuration without an analysis type falls back to EMPTY_STRING, and unless that
			// matches an entry of ANALYSIS_TYPES, no analysis button ends up selected. A
			// configuration without a launch type selects jpconsole.
			select(fAnalysisButtons, ANALYSIS_TYPES, configuration.getAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_ANALYSIS_TYPE, IJProbeLaunchConfigurationConstants.EMPTY_STRING));
			select(fLaunchButtons, LAUNCH_TYPES, configuration.getAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_LAUNCH_TYPE, IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPCONSOLE));
		} catch (CoreException e) {
			// A failed attribute read leaves the buttons as they were and shows the reason in the
			// dialog.
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// If a row has no selected button, selected returns null and that null is what is written
		// for the attribute.
		configuration.setAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_ANALYSIS_TYPE, selected(fAnalysisButtons, ANALYSIS_TYPES));
		configuration.setAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_LAUNCH_TYPE, selected(fLaunchButtons, LAUNCH_TYPES));
	}

	/**
	 * Sets every button, so any earlier selection is cleared, and a value that equals no entry
	 * leaves the whole row unselected. This relies on buttons and values having the same length,
	 * which createRadioGroup ensures.
	 */
	private static void select(Button[] buttons, String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			buttons[i].setSelection(values[i].equals(value));
		}
	}

	/**
	 * Returns the value of the selected button, or <code>null</code> when none is selected.
	 */
	private static String selected(Button[] buttons, String[] values) {
		// Scans in array order and returns the first selected button's value.
		for (int i = 0; i < values.length; i++) {
			if (buttons[i].getSelection()) {
				return values[i];
			}
		}
		return null;
	}
}
