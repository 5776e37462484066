/*
 * Holds the localized texts for JProbe launching as public static String fields that Eclipse NLS
 * fills in. When the class initializes, the static block reads the properties bundle named below
 * and gives each field the value whose key equals the field name.
 */
package com.obnero.jprobe.eclipse.plugin.launch;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages for JProbe launching.
 */
public class JProbeLaunchingMessages extends NLS {
    /**
     * Resolves to JProbeLaunchingMessages.properties and its locale variants in this package;
     * renaming a field needs the same rename of its key.
     */
    private static final String BUNDLE_NAME = "com.obnero.jprobe.eclipse.plugin.launch.JProbeLaunchingMessages";//$NON-NLS-1$
    
    /**
     * The launch delegates format this one with MessageFormat, passing "jprobe" as its only
     * argument.
     */
    public static String JProbeLaunchConfigurationDelegate_JProbe_home_directory_not_specified_in_resources_0;
    public static String JProbeLaunchConfigurationDelegate_JProbe_home_directory_does_not_exist_0;
    public static String JProbeLaunchConfigurationDelegate_JProbe_jplauncher_does_not_exist_0;
    public static String JProbeLaunchConfigurationDelegate_JProbe_jpconsole_does_not_exist_0;
    public static String JProbeLaunchConfigurationDelegate_JProbe_could_not_create_jpl_file_0;
    public static String JProbeLaunchConfigurationDelegate_JProbe_Eclipse_plugin_could_not_update_jpl_file_0;
    public static String JProbeLaunchConfigurationDelegate_JProbe_Eclipse_plugin_could_not_run_console;
    /**
     * Formatted with no arguments by JProbeLaunchConfigurationDelegate when a mode other than run
     * is requested.
     */
    public static String JProbeLaunchConfigurationDelegate_JProbe_does_not_support_debugging;

	public static String JProbeStandardVMRunner__0____1___2;
	public static String JProbeStandardVMRunner__0__at_localhost__1__1;
	public static String JProbeStandardVMRunner_Specified_working_directory_does_not_exist_or_is_not_a_directory___0__3;
    public static String JProbeStandardVMRunner_Launching_JProbe____1;
	public static String JProbeStandardVMRunner_Constructing_command_line____2;
	public static String JProbeStandardVMRunner_Constructing_JProbe_settings____3;
	public static String JProbeStandardVMRunner_Starting_JProbe____4;
	public static String JProbeStandardVMRunner_Unable_to_locate_executable_for__0__1;
	public static String JProbeStandardVMRunner_Specified_executable__0__does_not_exist_for__1__4;
    
    
	public static String JProbeArgumentsTab_VM_ar_guments;
    public static String JProbeMainTab_JProbe_Analysis_Type;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, JProbeLaunchingMessages.class);
    }
}
