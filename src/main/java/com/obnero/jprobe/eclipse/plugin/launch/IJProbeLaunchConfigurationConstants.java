package com.obnero.jprobe.eclipse.plugin.launch;

/**
 * This interface declares constants used for JProbe launch configuration.
 */
public interface IJProbeLaunchConfigurationConstants {


	/**
	 * Holds the analysis type passed to JProbe as -jp_function; an unset or empty value becomes
	 * none.
	 */
	public static final String ATTR_JPROBE_ANALYSIS_TYPE = "com.obnero.jprobe.eclipse.plugin.JPROBE_ANALYSIS_TYPE"; //$NON-NLS-1$
	
	/**
	 * Read with jpconsole as the default when the configuration does not set it.
	 */
	public static final String ATTR_JPROBE_LAUNCH_TYPE = "com.obnero.jprobe.eclipse.plugin.JPROBE_LAUNCH_TYPE"; //$NON-NLS-1$

	public static final String ATTR_JPROBE_JPL_FILE_PATH = "com.obnero.jprobe.eclipse.plugin.JPROBE_JPL_FILE_PATH";  //$NON-NLS-1$

    public static final String ATTR_INCLUDE_EXTERNAL_JARS = "com.obnero.jprobe.eclipse.plugin.INCLUDE_EXTERNAL_JARS";  //$NON-NLS-1$
    public static final String ATTR_CONSIDER_INHERITED_MAIN = "com.obnero.jprobe.eclipse.plugin.CONSIDER_INHERITED_MAIN";  //$NON-NLS-1$
        public static final String EMPTY_STRING = ""; //$NON-NLS-1$

		/**
		 * Expected values stored under the analysis type attribute.
		 */
		public static final String JPROBE_PERFORMANCE = "performance";
		public static final String JPROBE_HEAPDUMP = "memory";
		public static final String JPROBE_COVERAGE = "coverage";

		/**
		 * Expected values stored under the launch type attribute.
		 */
		public static final String JPROBE_LAUNCH_JPCONSOLE = "jpconsole"; //$NON-NLS-1$
		public static final String JPROBE_LAUNCH_JPLAUNCHER = "jplauncher"; //$NON-NLS-1$

		public static final String ATTR_JPROBE_HOME = "com.obnero.jprobe.eclipse.plugin.JPROBE_HOME"; //$NON-NLS-1$

		/**
		 * Key looked up in the jprobe resource bundle to find the JProbe home directory.
		 */
		public static final String JPROBE_HOME = "jprobe.home"; //$NON-NLS-1$

		// Return code that is expected from an external process,
		// typically indicating a successful execution.
		public static final int RETURN_CODE_OK = 0;
        public static final String ICON_URL = "/icons/";
		public static final String CONSOLE_IMAGE_FILE = "console.gif";
		/**
		 * Contains the trademark sign, so the tab name is not plain ASCII.
		 */
		public final static String JPROBE_TAB_NAME = "JProbe\u2122";
}
