package com.obnero.jprobe.eclipse.plugin.launch;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.MessageFormat;
import com.obnero.jprobe.eclipse.plugin.JProbePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.internal.launching.StandardVMType;
import org.eclipse.jdt.launching.AbstractVMRunner;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

/**
 *A JProbeStandardVMRunner is an IVMRunner for a launch configuration.
 *
 *<p>
 *A JProbeStandardVMRunner runs Java applications through jplauncher.
 *The JPROBE_HOME location is read from the VMSpecificAttributes of the
 *VMRunnerConfiguration object. Once that location is set, jplauncher is found at:
 *  JPROBE_HOME/bin/jplauncher (or jplauncher.exe)
 *
 *<p>
 *Command Line arguments for jplauncher are put on the command line before
 *arguments for the java process.
 *The java program is determined as follows:
 *
 *  1.) If the IJavaLaunchConfigurationConstants.ATTR_JAVA_COMMAND VM specific attribute is set
 *      that command is looked up in the bin and jre/bin directories of the VM install.
 *      If not set, the first java executable found in the VM install is used, with a
 *      trailing 'w' removed when the corresponding executable exists.
 */
public class JProbeStandardVMRunner extends AbstractVMRunner {

	/**
	 * The VM install that supplies the java executable and its install location.
	 */
	protected IVMInstall fVMInstance;
	/**
	 * This is set through setName and names the JPL file as <workingDir>/<configName>.jpl. It must
	 * be set before a jpconsole launch.
	 */
	private String configName;

	/**
	 * Constructor for JProbeStandardVMRunner.
	 */
	public JProbeStandardVMRunner(IVMInstall vmInstance) {
		fVMInstance= vmInstance;
	}
	
	/**
	 * @see AbstractVMRunner#getPluginIdentifier()
	 */
	protected String getPluginIdentifier() {
		return JProbePlugin.getUniqueIdentifier();
	}
		
	/**
	 * Runs the given configuration 
	 * 
	 * @see org.eclipse.jdt.launching.IVMRunner#run(VMRunnerConfiguration, ILaunch, IProgressMonitor)
	 */
	public void run(VMRunnerConfiguration config, ILaunch launch, IProgressMonitor monitor) throws CoreException {

		if (monitor == null) {
			monitor= new NullProgressMonitor();
		}
					
		Process p= null;
		ArrayList arguments = new ArrayList();

		// determine how many operations will be necessary to run this configuration
		int launchOperations = 2;
		String launchType = getLaunchType( config );
		// The launch type decides how many progress steps there are: "jpconsole" starts jplauncher
		// and then the console, so it needs one more step than the other modes.
		if (launchType.equalsIgnoreCase(IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPCONSOLE)) // jpconsole runs two programs
			launchOperations++;
		
		// The caller's monitor gives this launch one tick in total, and the launchOperations units
		// below are scaled into that one tick.
		monitor = new SubProgressMonitor(monitor, 1);
		monitor.beginTask(JProbeLaunchingMessages.JProbeStandardVMRunner_Launching_JProbe____1, launchOperations); //$NON-NLS-1$
		monitor.subTask(JProbeLaunchingMessages.JProbeStandardVMRunner_Constructing_command_line____2); //$NON-NLS-1$

		// Add JProbe options ( JPROBE_HOME\bin\jplauncher.exe JPLAUNCHER_Arguments JAVA_PROGRAM )
		if (launchType.equalsIgnoreCase(IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPLAUNCHER)) {
			String program= constructJProbeJPlauncherString(config);
			arguments.add( program );
			program= constructProgramString(config);
			// jplauncher gets the real java executable through the -jp_java key. Every argument
			// added after this one is the java command line that jplauncher runs.
			program = "-jp_java=" + program; // prepend with jp_java key //$NON-NLS-1$
			arguments.add( program );
		} else if (launchType.equalsIgnoreCase(IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPCONSOLE)) { // launch the JPlauncher to create a JPL file
			String program= constructJProbeJPlauncherString(config);
			arguments.add( program );
			program= constructProgramString(config);
			program = "-jp_java=" + program; // prepend with jp_java key //$NON-NLS-1$
			arguments.add( program );
			
			// add export_JPL file argument
			String jplFilePath = getJPLFilePath( config );
			// The JPL file is recreated empty before jplauncher runs, and jplauncher is given its
			// path through -jp_export_jpl.
			createJPLFile( jplFilePath );
			jplFilePath = "-jp_export_jpl=" + jplFilePath; // prepend with jp_export_jpl key //$NON-NLS-1$
			arguments.add( jplFilePath );
				
		} else { // run the standard Eclipse way
			String program= constructProgramString(config);
			arguments.add(program);
		}
		
		// The order is VM args, boot class path, -classpath, main class and then program
		// arguments. Anything placed after the main class goes to the program rather than to the
		// VM.
		String[] systemArgs= combineVmArgs(config, fVMInstance);				
		addArguments(systemArgs, arguments);
		addBootClassPathArguments(arguments, config);	
		systemArgs= config.getClassPath();	
		if (systemArgs.length > 0) {
			arguments.add("-classpath");	 //$NON-NLS-1$
			arguments.add(convertClassPath(systemArgs));
		}	
		arguments.add(config.getClassToLaunch());
		
		systemArgs= config.getProgramArguments();
		addArguments(systemArgs, arguments);
		
		// Compose the command, as an array
		String[] cmdLine= new String[arguments.size()];
		arguments.toArray(cmdLine);
			
		String[] envp= config.getEnvironment();
		monitor.worked(1);
		
		// A cancellation seen here returns before any process is started.
		if (monitor.isCanceled()) {
			return;
		}
		monitor.subTask(JProbeLaunchingMessages.JProbeStandardVMRunner_Constructing_JProbe_settings____3); //$NON-NLS-1$	
		
		File workingDir= getWorkingDir(config);
		
		logProgramArguments( cmdLine, workingDir, envp );
			
		// Launch JProbe
			p= exec(cmdLine, workingDir, envp);
						
			// an appropriate exception should have been thrown
			if (p == null) {
				return;
			}

			// check for cancellation
			if (monitor.isCanceled()) {
				// A process that has already started is destroyed if cancellation arrives before
				// it is registered with the launch.
				p.destroy();
				return;
			}
		
		// The label uses cmdLine[0], which is jplauncher in the JProbe modes and java otherwise.
		IProcess process= newProcess(launch, p, renderProcessLabel(cmdLine), getDefaultProcessMap());
		process.setAttribute(IProcess.ATTR_CMDLINE, renderCommandLine(cmdLine));
		
		// Special handling if JPlauncher is running JPConsole
		if( launchType.equalsIgnoreCase(IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPCONSOLE) ) { // we have to wait for JPLauncher to exit before running the console
			int exitVal = 0;
			try {
				// This blocks the launching thread until jplauncher exits, because the console
				// reads the JPL file that jplauncher exports. If the wait is interrupted, the
				// process is destroyed and the console is not started.
				exitVal = p.waitFor();
			} catch ( InterruptedException ie) {
				p.destroy();
				exitVal = -1;
				Thread.currentThread().interrupt();
			}
			if ( exitVal == IJProbeLaunchConfigurationConstants.RETURN_CODE_OK ) { // JPLauncher exited normally, run the JPConsole
			// This recomputes the same path as before the launch, so configName must not change
			// while run is in progress.
			String jplFilePath = getJPLFilePath(config);
			// This appends to the file only after jplauncher has written it, so the console
			// settings come after the exported content.
			updateJPLFile(jplFilePath, (workingDir != null ? workingDir : new File("")).getAbsolutePath()); //$NON-NLS-1$
				
			// Construct the argument list for JPConsole
			arguments = new ArrayList();
			String consoleProgram = constructJProbeJPConsoleString(config);
			arguments.add( consoleProgram );
			arguments.add( jplFilePath ); // append the full file name
				
			// Compose the command, as an array
			cmdLine= new String[arguments.size()];
			arguments.toArray(cmdLine);
				
			// Execute the exec
			Process p1 = null;				
			monitor.subTask(JProbeLaunchingMessages.JProbeStandardVMRunner_Starting_JProbe____4); //$NON-NLS-1$	
			
				// start thread to pick up error messages
				try {
					logProgramArguments(cmdLine, workingDir, envp);
					// The console is started with Runtime.exec rather than newProcess, so it is
					// not registered with the launch and is not destroyed by the cancellation
					// check above.
					p1 = Runtime.getRuntime().exec(cmdLine, envp, workingDir);
					
					// start watching the process for error messages
					ProcessWatcher pw = new ProcessWatcher(p1);
					Thread t1 = new Thread(pw);
					t1.start();
					
				} catch (Exception e) {
					String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_Eclipse_plugin_could_not_run_console, //$NON-NLS-1$
							new String[] {consoleProgram});
					abort(message, e, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);
				}
					
				// an appropriate exception should have been thrown
				if (p1 == null) {
					return;
				}
			}
		}
		monitor.worked(1);
		
		monitor.done();
	}
	
	/**
	* Sets the name for the JProbe Console Configuration
	*/
	public void setName( String name ) {
		configName = name;
	}
	
	/**
	 * Returns the launch type from the IVM specific attributes
	 *
	 * 
	 * @param config the VM runner configuration
	 * @exception CoreException if unable to retrieve the attribute
	 */
	private String getLaunchType(VMRunnerConfiguration config) throws CoreException {
			  String launchType = null;

			  Map map= config.getVMSpecificAttributesMap();
			  // With no attribute map, the launch type is null.
			  if (map != null) {
				  launchType= (String) map.get(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_LAUNCH_TYPE);
			  }
			  return launchType;
	}
	
	/**
	 * Make a full path to the JPL file using the Working Directory and the configuration name.
	 *
	 * 
	 * @param config the VM runner configuration
	 * @exception CoreException if unable to retrieve the attribute
	 */
	private String getJPLFilePath(VMRunnerConfiguration config) throws CoreException {
		 	String workingDir = config.getWorkingDirectory();
			// Without a working directory the programs run in the current one, which then holds the file.
			if (workingDir == null) {
				workingDir = new File("").getAbsolutePath(); //$NON-NLS-1$
			}
   
			// Example: working directory "/w" and name "App" give "/w/App.jpl". A null name is
			// appended as the text "null".
			return new StringBuffer( workingDir ).append( File.separator ).append( configName ).append(".jpl").toString(); //$NON-NLS-1$
	}
		
	/**
	 * Create the JPL file used for launching the JProbe console
	 *
	 * 
	 * @param name the path of the file to create
	 * @exception CoreException if unable to create the file
	 */
	private String createJPLFile(String name) throws CoreException {
			// replace any existing file with a new empty one
			File jplFile = new File( name );
			// The existing file is removed so that jplauncher's export starts from an empty file.
			// createNewFile reports an existing file by returning false, not by throwing.
			if( jplFile.exists() ) {
				jplFile.delete();
			}
			

			try {
				jplFile.createNewFile();
			} catch (IOException e) {
				String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_could_not_create_jpl_file_0, new String[] {jplFile.getAbsolutePath()}); //$NON-NLS-1$
				abort(message, e, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);
			}

			return jplFile.getAbsolutePath();
	}
		
	/**
	 * Append the console configuration name and working directory to the jpl file
	 *
	 * 
	 * @param jplFilePath path to the JPL file
	 *
	 * @param workingDirectory the working directory location
	 * @exception CoreException if unable to write to the JPL file
	 */
	 private void updateJPLFile(String jplFilePath, String workingDirectory) throws CoreException {
			// Update the jpl file with JPConsole directory and configuration Name
			// Use the jpl file to run jpconsole.
			File jplFile = new File( jplFilePath );
			OutputStream      fos = null;

			try {
				// The file is opened in append mode so the content exported by jplauncher is kept.
				fos = new FileOutputStream(jplFile, true);
				Properties properties = new Properties();
				String configName = jplFile.getName();
				// The last four characters are dropped whatever they are; "App.jpl" becomes "App".
				// A name of four characters or fewer is kept whole.
				if( (configName.length() - 4) > 0 ) {
					configName =  configName.substring( 0, configName.length() - 4 );
				}

				properties.put( "console_configuration_name", configName );
				properties.put( "console_working_directory", workingDirectory );

				// Properties.store writes a comment line and a timestamp line, then escaped
				// key=value lines.
				properties.store(fos, "Update working Directory and configuration Name" );
				fos.close();
			} 
			catch (IOException e) {
				// A failure on close is ignored so that the abort below reports the original write
				// error.
				try {if (fos != null) fos.close();} catch (IOException e1) {
				//ignore error
				}
				String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_Eclipse_plugin_could_not_update_jpl_file_0, new String[] {jplFilePath}); //$NON-NLS-1$
				abort(message, e, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);
			}
	 }

	/**
	 * Constructs the JProbe String for JPlauncher, determined from JPROBE_HOME from 
	 * info stored in the VM_SPECIFIC_ATTRIBUTES_MAP
	 *
	 * 
	 * @param config the VM runner configuration to run
	 * @exception CoreException if unable to construct a command line from the given configuration
	 */
	private String constructJProbeJPlauncherString(VMRunnerConfiguration config) throws CoreException {
		
		  String jprobeHome= null;

		  Map map= config.getVMSpecificAttributesMap();
		  if (map != null) {
			  jprobeHome= (String) map.get(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_HOME);
		  }	else
		  {
				String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_home_directory_does_not_exist_0, new String[] {""}); //$NON-NLS-1$
				abort(message, null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);		  	
		  }
		  
		  // abort throws a CoreException, so a null map never reaches this line.
		  File jprobeHomeDir= new File(jprobeHome);
		  if (!jprobeHomeDir.isDirectory()) {
		  	String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_home_directory_does_not_exist_0, new String[] {jprobeHome}); //$NON-NLS-1$
			abort(message, null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);		  	
		  }

		// Find JProbe executable		
		File exe = new File( new StringBuffer( jprobeHome ).append( File.separatorChar ).append("bin").append( File.separatorChar ).append("jplauncher").toString() ); //$NON-NLS-1$ //$NON-NLS-2$
		if (fileExists(exe)) {
			return exe.getAbsolutePath();
		}
				
		// Look for jplauncher.exe instead		
		exe = new File( new StringBuffer( exe.getAbsolutePath() ).append(".exe").toString() ); //$NON-NLS-1$
		if (fileExists(exe)) {
			return exe.getAbsolutePath();
		}
			
		// Give error and return		
		String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_jplauncher_does_not_exist_0, new String[] {exe.getAbsolutePath()}); //$NON-NLS-1$
		abort(message, null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);
		// abort always throws; this return only satisfies Java's rule that every path returns a
		// value.
		return null;
	}

	/**
	 * Returns whether the specified file is an existing file
	 */
	protected boolean fileExists(File file) {
		// Directories are rejected even when they exist.
		if (file.exists() && file.isFile()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Constructs the JPConsole String, determined from JPROBE_HOME from 
	 * info stored in the VM_SPECIFIC_ATTRIBUTES_MAP
	 *
	 * 
	 * @param config the VM runner configuration to run
	 * @exception CoreException if unable to construct a command line from the given configuration
	 */
	private String constructJProbeJPConsoleString(VMRunnerConfiguration config) throws CoreException {
		
		  String jprobeHome= null;

		  Map map= config.getVMSpecificAttributesMap();
		  if (map != null) {
			  jprobeHome= (String) map.get(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_HOME);
		  }	else
		  {
				String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_home_directory_does_not_exist_0, new String[] {""}); //$NON-NLS-1$
				abort(message, null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);		  	
		  }
		  
		  File jprobeHomeDir= new File(jprobeHome);
		  if (!jprobeHomeDir.isDirectory()) {
		  	String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_home_directory_does_not_exist_0, new String[] {jprobeHome}); //$NON-NLS-1$
			abort(message, null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);		  	
		  }

		// Find JPConsole executable		
		File exe = new File( new StringBuffer( jprobeHome ).append( File.separatorChar ).append("bin").append( File.separatorChar ).append("jpconsole").toString() ); //$NON-NLS-1$ //$NON-NLS-2$
		if (fileExists(exe)) {
			return exe.getAbsolutePath();
		}
				
		// Look for jpconsole.exe instead		
		exe = new File( new StringBuffer( exe.getAbsolutePath() ).append(".exe").toString() ); //$NON-NLS-1$
		if (fileExists(exe)) {
			return exe.getAbsolutePath();
		}
			
		// Give error and return		
		String message = MessageFormat.format(JProbeLaunchingMessages.JProbeLaunchConfigurationDelegate_JProbe_jpconsole_does_not_exist_0, new String[] {exe.getAbsolutePath()}); //$NON-NLS-1$
		abort(message, null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR);
		return null;
	}

	/**
	 * Constructs and returns a command path to the java program represented by this VM runner.
	 * The program is whatever was set for the ATTR_JAVA_COMMAND attribute
	 * 
	 * @param config the VM runner configuration to run
	 * @exception CoreException if unable to construct a command line from the given configuration
	 */
	protected String constructProgramString(VMRunnerConfiguration config) throws CoreException {

		String command= null;
		
		Map map= config.getVMSpecificAttributesMap();
		if (map != null) {
			command= (String) map.get(IJavaLaunchConfigurationConstants.ATTR_JAVA_COMMAND);
		}

		// if no value specified, use first java executable found in VM install
		if (command == null) {
			File exe= StandardVMType.findJavaExecutable(fVMInstance.getInstallLocation());
			if (exe == null) {
				abort(MessageFormat.format(JProbeLaunchingMessages.JProbeStandardVMRunner_Unable_to_locate_executable_for__0__1, new String[] {fVMInstance.getName()}), null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR); //$NON-NLS-1$		
			}
			// Example: ".../bin/javaw.exe" becomes ".../bin/java.exe", but only if that file
			// exists. Otherwise the w variant is used.
			exe = filterWExe( exe );  // filter out the ...w and ...w.exe if it exists
			return exe.getAbsolutePath();
		} else {
			// use the specific executable
			String installLocation= fVMInstance.getInstallLocation().getAbsolutePath() + File.separatorChar;
			// The lookup order is bin/<command>, bin/<command>.exe, jre/bin/<command>, then
			// jre/bin/<command>.exe. The first regular file found wins.
			File exe= new File(new StringBuffer( installLocation ).append("bin").append( File.separatorChar ).append( command ).toString()); //$NON-NLS-1$	
			if (fileExists(exe)) {
				return exe.getAbsolutePath();
			}
			// try exe
			exe = new File( new StringBuffer( exe.getAbsolutePath() ).append(".exe").toString() ); //$NON-NLS-1$
			if (fileExists(exe)) {
				return exe.getAbsolutePath();
			}
			
			// Check the jre subdirectory of the install
			exe= new File(new StringBuffer( installLocation ).append("jre").append( File.separatorChar ).append("bin").append( File.separatorChar ).append( command ).toString()); //$NON-NLS-1$	
			if (fileExists(exe)) {
				return exe.getAbsolutePath();
			}
			// try exe
			exe = new File( new StringBuffer( exe.getAbsolutePath() ).append(".exe").toString() ); //$NON-NLS-1$
			if (fileExists(exe)) {
				return exe.getAbsolutePath();
			}
			
			abort(MessageFormat.format(JProbeLaunchingMessages.JProbeStandardVMRunner_Specified_executable__0__does_not_exist_for__1__4, new String[] {command, fVMInstance.getName()}), null, IJavaLaunchConfigurationConstants.ERR_INTERNAL_ERROR); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Remove the 'w' from the end of the java-command if necessary.  If this isn't possible we
	 * return the original command ( of course )
	 * 
	 */
	private File filterWExe( File exe ) {
		File newExe = exe;
		String absPath = exe.getAbsolutePath();
		if( absPath.endsWith( "w" ) ) {  //$NON-NLS-1$
			// Example: ".../bin/javaw" becomes ".../bin/java".
			absPath = absPath.substring( 0, absPath.length() - 1 ); // remove the w
			newExe = new File( absPath );
			if (newExe.isFile()) {
				return newExe;
			}
		} else if( absPath.endsWith( "w.exe" ) ) { //$NON-NLS-1$
			absPath = new StringBuffer( absPath.substring( 0, absPath.length() - 5 ) ).append( ".exe" ).toString(); //$NON-NLS-1$
			newExe = new File( absPath );
			if (newExe.isFile()) {
				return newExe;
			}
		}
		return exe;
	}
	

	/**
	 * Returns a label to use for a new process.
	 */
	public static String renderProcessLabel(String[] commandLine) {
		String format= JProbeLaunchingMessages.JProbeStandardVMRunner__0____1___2; //$NON-NLS-1$
		String timestamp= DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(System.currentTimeMillis()));
		// commandLine must have at least one element.
		return MessageFormat.format(format, new String[] { commandLine[0], timestamp });
	}
	
	/**
	 * Returns a String that can be used when creating processes to add as
	 * an attribute ATTR_CMDLINE.
	 * 
	 * @param commandLine the array of command line elements
	 * @return the command line as it would be typed into a shell
	 */
	protected static String renderCommandLine(String[] commandLine) {
		// Every element is preceded by a space, so the result starts with one. Quotes are escaped
		// with a backslash, and elements that contain a space are wrapped in quotes. Example: {"a
		// b", "c\"d"} gives ` "a b" c\"d`.
		if (commandLine.length < 1) {
			return ""; //$NON-NLS-1$
		}
		StringBuffer buf= new StringBuffer();
		for (int i= 0; i < commandLine.length; i++) {
			buf.append(' ');
			char[] characters= commandLine[i].toCharArray();
			StringBuffer command= new StringBuffer();
			boolean containsSpace= false;
			for (int j = 0; j < characters.length; j++) {
				char character= characters[j];
				if (character == '\"') {
					command.append('\\');
				} else
				if (character == ' ') {
					containsSpace= true;					
				}
				command.append(character);				
			}
			if (containsSpace) {
				buf.append('\"');
				buf.append(command.toString());
				buf.append('\"');
			} else {
				buf.append(command.toString());
			}
		}
		return buf.toString();
	}	

	/**
	 * Return the specified working directory - can return <code>null</code>
	 */		
	protected File getWorkingDir(VMRunnerConfiguration config) throws CoreException {
		String path = config.getWorkingDirectory();
		// A null working directory is returned as null and not checked.
		if (path == null) {
			return null;
		}
		File dir= new File(path);
		if (!dir.isDirectory()) {
			// A path that is missing or is not a directory aborts with its own status code, not the
			// internal error code used elsewhere.
			abort(MessageFormat.format(JProbeLaunchingMessages.JProbeStandardVMRunner_Specified_working_directory_does_not_exist_or_is_not_a_directory___0__3, new String[]{path}), null, IJavaLaunchConfigurationConstants.ERR_WORKING_DIRECTORY_DOES_NOT_EXIST); //$NON-NLS-1$
		}
		return dir;
	}
	
	/**
	 * Adds the given array of arguments to the specified list
	 */
	protected void addArguments(String[] args, List v) {
		// A null array adds nothing.
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++) {
			v.add(args[i]);			
		}
	}
	
	/**
	 * Returns the cp argument, based on the config passed in
	 */ 
	protected  String convertClassPath(String[] cp) {	
		int pathCount= 0;
		StringBuffer buf= new StringBuffer();
		if (cp.length == 0) {
			return ""; //$NON-NLS-1$
		}
		for (int i = 0; i < cp.length; i++) {
			// The separator goes only between entries. Example: {"a.jar", "b.jar"} gives
			// "a.jar:b.jar" on Unix and "a.jar;b.jar" on Windows.
			if (pathCount > 0) {
				buf.append(File.pathSeparator);
			}
			buf.append(cp[i]);
			pathCount++;
		}
		return buf.toString();		
	}		
	
	/**
	 * Adds the bootpath arguments to the specified arguments list
	 * based on attributes from the given configuration
	 */ 
	protected void addBootClassPathArguments(List arguments, VMRunnerConfiguration config) {		
		String[] prependBootCP= null;
		String[] bootCP= null;
		String[] appendBootCP= null;
		
		Map map= config.getVMSpecificAttributesMap();
		if (map != null) {
			prependBootCP= (String[]) map.get(IJavaLaunchConfigurationConstants.ATTR_BOOTPATH_PREPEND);
			bootCP= (String[]) map.get(IJavaLaunchConfigurationConstants.ATTR_BOOTPATH);
			appendBootCP= (String[]) map.get(IJavaLaunchConfigurationConstants.ATTR_BOOTPATH_APPEND);
		}
		
		// The configuration's boot class path is used only when none of the three attributes is
		// present.
		if (prependBootCP == null && bootCP == null && appendBootCP == null) {
			bootCP= config.getBootClassPath();
		}
		// Prepend, replace and append are emitted in that order. An empty replacement path is
		// skipped, but an empty prepend or append path is still emitted with no value.
		if (prependBootCP != null) {
			arguments.add(new StringBuffer("-Xbootclasspath/p:").append(convertClassPath(prependBootCP)).toString()); //$NON-NLS-1$
		}
		if (bootCP != null && bootCP.length > 0) {
			arguments.add(new StringBuffer("-Xbootclasspath:").append(convertClassPath(bootCP)).toString()); //$NON-NLS-1$
		}
		if (appendBootCP != null) {
			arguments.add(new StringBuffer("-Xbootclasspath/a:").append(convertClassPath(appendBootCP)).toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Logs information about the program to be launched to the JProbe Console
	 *
	 * @param command the command line with options to be run
	 * @param workingDirectory the working directory of the command
	 * @param envSettings the environment settings for the command 
	 */
	private void logProgramArguments( String[] command, File workingDirectory, String[] envSettings ) {
		JProbeConsoleOutput.log( "Launching JProbe application with the following options: " );

		if ( command != null ) {	
			for ( int i = 0; i < command.length; i++ ) {
				JProbeConsoleOutput.log( command[ i ] );
			}
		} else {
			JProbeConsoleOutput.log( "Command line is null" );
		}

		if ( workingDirectory != null ) {
			JProbeConsoleOutput.log( "Working Directory =" + workingDirectory.getAbsolutePath() );
		} else { 
			JProbeConsoleOutput.log( "Working Directory is null" );
		}

		if ( envSettings != null ) {
			for ( int i = 0; i < envSettings.length; i++ ) {
				JProbeConsoleOutput.log( envSettings[ i ] );
			}
		} else { 
			JProbeConsoleOutput.log( "Environment Settings are null" );
		}
	}
	
	/**
	 * This collects the process's error output as one string, with the lines joined without
	 * separators.
	 */
	private class ProcessWatcher implements Runnable {
		private final Process mProcess;
		private String errStr = ""; //$NON-NLS-1$
		
	    public ProcessWatcher(Process process) {
	        this.mProcess = process;
	    }
	    
	    public String getError() {
	    	return errStr;
	    }

	    public void run() {
	        try {        	
	            BufferedReader err = new BufferedReader(new InputStreamReader(mProcess.getErrorStream()));
	            String line = null;
	            
	            // readLine blocks, so an interrupt is only noticed between lines. The loop
	            // otherwise ends when the stream reaches end of file.
	            while (!Thread.currentThread().isInterrupted() && (line = err.readLine()) != null) {
		    		errStr += line;
	            }
	            err.close();
	        } catch (IOException e) {
	        }

	    }
}	
}
