package com.obnero.jprobe.eclipse.plugin.launch;

/**
 * Help context ids used by the JProbe plugin.
 */
public interface IJProbeDebugHelpContextIds {
    /**
     * Every help context id is built by appending to this prefix, so changing it changes all ids
     * that the help contributions must match.
     */
    public static final String PREFIX = "com.obnero.jprobe.eclipse.plugin."; //$NON-NLS-1$

    // help id's for the launching tabs
    /**
     * The help context id for the JProbe Launch Configurations tab
     * (value <code>com.obnero.jprobe.eclipse.plugin.jprobe_launch_configuration_dialog_tab</code>).
     */
    public static final String JPROBE_LAUNCH_CONFIGURATION_DIALOG_TAB = PREFIX + "jprobe_launch_configuration_dialog_tab"; //$NON-NLS-1$

}
