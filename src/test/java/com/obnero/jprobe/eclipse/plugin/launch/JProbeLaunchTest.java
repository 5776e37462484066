/*
 * Drives the JProbe launch integration inside the OSGi framework that OsgiRunner boots. javaConfig
 * builds configurations of the JProbe launch type, launch hands them to the type's registered run
 * delegate, and the tests check the resulting processes, console output and files in a temporary
 * folder. The JProbe home is stubs/jprobe: its jplauncher either runs the Java command line or
 * exports it to a JPL file, and its jpconsole runs an exported file. The PDE tests only check how
 * the JProbe delegates rewrite VM arguments, runner and attributes, without launching anything.
 */
package com.obnero.jprobe.eclipse.plugin.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.pde.internal.launching.PDELaunchingPlugin;
import org.eclipse.pde.launching.AbstractPDELaunchConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class JProbeLaunchTest {

	/**
	 * HOME is the JProbe home the delegates are expected to resolve to, and CLASSES is where
	 * TestProgram is compiled. Both are absolute because they are compared with paths that the
	 * launch builds.
	 */
	static final String HOME = new File("stubs/jprobe").getAbsolutePath();
	static final String CLASSES = new File("target/test-classes").getAbsolutePath();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Configures TestProgram to run from CLASSES alone, in the temporary folder. The program gets
	 * the configuration name as its first argument, followed by the single argument b c, which the
	 * quotes keep together. TestProgram then writes ran-NAME in that folder. Passing a null
	 * launchType leaves the launch type unset, and the console test expects that case to go
	 * through jpconsole.
	 */
	ILaunchConfigurationWorkingCopy javaConfig(String name, String launchType) throws CoreException {
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.obnero.jprobe.eclipse.plugin.launch.JProbeLaunchConfigurationType").newInstance(null, name);
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, TestProgram.class.getName());
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, false);
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH,
				List.of(JavaRuntime.newArchiveRuntimeClasspathEntry(new Path(CLASSES)).getMemento()));
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, name + " \"b c\"");
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, tmp.getRoot().getPath());
		config.setAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_LAUNCH_TYPE, launchType);
		return config;
	}

	/** The type's registered run delegate, as Eclipse uses it. */
	static ILaunchConfigurationDelegate delegate(ILaunchConfiguration config) throws CoreException {
		// Takes the first delegate registered for run mode instead of constructing one, so each
		// test also proves that the registration works.
		return config.getType().getDelegates(Set.of("run"))[0].getDelegate();
	}

	static ILaunch launch(ILaunchConfiguration config, String mode) throws CoreException {
		// The delegate adds its processes to this launch, and the caller reads them back from it.
		ILaunch launch = new Launch(config, mode, null);
		delegate(config).launch(config, mode, launch, null);
		return launch;
	}

	/** Waits up to 30 seconds for the condition. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 300 polls of 100 ms make the 30 seconds. On timeout the method returns without failing,
		// and the assertion that follows reports the problem.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void jplauncherRunsTheProgram() throws Exception {
		ILaunchConfigurationWorkingCopy config = javaConfig("direct", IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPLAUNCHER);
		config.setAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_ANALYSIS_TYPE, IJProbeLaunchConfigurationConstants.JPROBE_PERFORMANCE);
		// Without a workbench, JProbeConsoleOutput prints to standard output, so the launch log is
		// captured here. System.out is restored before waiting, since the log lines are written
		// during the launch itself.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		IProcess process;
		try {
			process = launch(config, "run").getProcesses()[0];
		} finally {
			System.setOut(out);
		}
		waitUntil(process::isTerminated);
		String jplauncher = HOME + "/bin/jplauncher";
		// without a workbench the JProbe console's lines go to standard output
		assertTrue(log.toString(), log.toString().startsWith("Launching JProbe application with the following options: \n" + jplauncher + "\n-jp_java="));
		assertTrue(log.toString(), log.toString().contains("\nb c\nWorking Directory =" + tmp.getRoot().getPath() + "\n"));
		assertTrue(process.getLabel(), process.getLabel().startsWith(jplauncher + " ("));
		String cmdline = process.getAttribute(IProcess.ATTR_CMDLINE);
		// The command line is jplauncher, then its -jp_ options, then the ordinary Java command
		// line with the quoted argument kept as written.
		assertTrue(cmdline, cmdline.startsWith(" " + jplauncher + " -jp_java=/"));
		assertTrue(cmdline, cmdline.contains(" -jp_function=performance "));
		assertTrue(cmdline, cmdline.endsWith(" -classpath " + CLASSES + " " + TestProgram.class.getName() + " direct \"b c\""));
		assertEquals(0, process.getExitValue());
		// The program output shows that b c arrived as one argument, and the file ran-direct in
		// the temporary folder shows that the program ran in the configured working directory.
		assertEquals("TestProgram direct|b c", process.getStreamsProxy().getOutputStreamMonitor().getContents().trim());
		assertTrue(new File(tmp.getRoot(), "ran-direct").isFile());
	}

	@Test
	public void jpconsoleOpensTheExportedJplFile() throws Exception {
		launch(javaConfig("console", null), "run");
		// the runner has waited for jplauncher's export and started jpconsole on the file
		Properties jpl = new Properties();
		try (InputStream in = new FileInputStream(new File(tmp.getRoot(), "console.jpl"))) {
			jpl.load(in);
		}
		// No analysis type was set, so the exported file records function none. The arguments
		// trace as arg.0 -classpath, arg.1 CLASSES, arg.2 the main class, arg.3 console and arg.4
		// b c.
		assertEquals("none", jpl.getProperty("function"));
		assertEquals(TestProgram.class.getName(), jpl.getProperty("arg.2"));
		assertEquals("b c", jpl.getProperty("arg.4"));
		assertEquals("console", jpl.getProperty("console_configuration_name"));
		assertEquals(tmp.getRoot().getPath(), jpl.getProperty("console_working_directory"));
		File ran = new File(tmp.getRoot(), "ran-console");
		// The launch may return before jpconsole's program has run, so the test waits for
		// TestProgram's file rather than for a process.
		waitUntil(ran::isFile);
		assertEquals("console|b c", Files.readString(ran.toPath()));

		// without a working directory both programs run in the current one, which then holds the file
		ILaunchConfigurationWorkingCopy noDir = javaConfig("nodir", null);
		noDir.removeAttribute(IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY);
		// These files land outside the temporary folder, so the finally block deletes them even
		// when an assertion fails.
		File current = new File("").getAbsoluteFile(), noDirJpl = new File(current, "nodir.jpl"), noDirRan = new File(current, "ran-nodir");
		try {
			launch(noDir, "run");
			try (InputStream in = new FileInputStream(noDirJpl)) {
				jpl.load(in);
			}
			assertEquals(current.getPath(), jpl.getProperty("console_working_directory"));
			waitUntil(noDirRan::isFile);
			assertEquals("nodir|b c", Files.readString(noDirRan.toPath()));
		} finally {
			noDirJpl.delete();
			noDirRan.delete();
		}
	}

	@Test
	public void errorsHaveTheirOwnMessages() throws Exception {
		ILaunchConfigurationWorkingCopy config = javaConfig("errors", IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPLAUNCHER);
		// Debug mode is refused before any process is started.
		assertFails("JProbe does not support debugging", () -> launch(config, "debug"));

		File noJplauncher = tmp.newFolder("home1");
		// Each call breaks one input at a time: first a missing home, then a home without
		// bin/jplauncher, then a valid home with a missing working directory. The first two calls
		// pass a null working directory.
		assertFails("JProbe home directory /no/such/home does not exist or is not a directory", () -> run(config, "/no/such/home", null));
		assertFails("JProbe jplauncher " + noJplauncher + "/bin/jplauncher.exe does not exist", () -> run(config, noJplauncher.getPath(), null));
		assertFails("Specified working directory does not exist or is not a directory: /no/such/dir", () -> run(config, HOME, "/no/such/dir"));

		// A home holding only an executable, empty shell script as jplauncher passes the
		// jplauncher check, so the jpconsole launch type reaches its own check for bin/jpconsole.
		// The lambdas read config only when they run, so the launch type set below applies to the
		// call after it.
		File noJpconsole = tmp.newFolder("home2");
		File jplauncher = new File(noJpconsole, "bin/jplauncher");
		jplauncher.getParentFile().mkdir();
		Files.writeString(jplauncher.toPath(), "#!/bin/sh\n");
		jplauncher.setExecutable(true);
		config.setAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_LAUNCH_TYPE, IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPCONSOLE);
		assertFails("JProbe jpconsole " + noJpconsole + "/bin/jpconsole.exe does not exist", () -> run(config, noJpconsole.getPath(), tmp.getRoot().getPath()));
	}

	@Test
	public void eclipseApplicationRunsThroughJProbe() throws Exception {
		// The PDE Eclipse application type has several run delegates, so the JProbe one is looked
		// up by its id. Leaving the loop without a match means the delegate is not registered.
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("org.eclipse.pde.ui.RuntimeWorkbench");
		for (ILaunchDelegate delegate : type.getDelegates(Set.of("run"))) {
			if (delegate.getId().equals("com.obnero.jprobe.eclipse.plugin.launch.JProbeEclipseAppLaunchDelegate")) {
				assertRunsThroughJProbe(type, (AbstractPDELaunchConfiguration) delegate.getDelegate());
				return;
			}
		}
		fail("the JProbe delegate is not registered");
	}

	@Test
	public void equinoxFrameworkRunsThroughJProbe() throws Exception {
		// The Equinox framework launcher is found by its id through PDE's OSGi framework manager.
		assertRunsThroughJProbe(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("org.eclipse.pde.ui.EquinoxLauncher"),
				(AbstractPDELaunchConfiguration) PDELaunchingPlugin.getDefault().getOSGiFrameworkManager().getFrameworkLauncher("com.obnero.jprobe.eclipse.plugin.JProbeEquinoxFramework"));
	}

	/**
	 * Checks the PDE delegate's hooks without launching anything. The analysis type must become
	 * -jp_function=coverage as the last VM argument. Run mode must get a JProbeStandardVMRunner
	 * and debug mode no runner at all. The VM-specific attributes must carry the launch type and
	 * the JProbe home, which in this setup must equal HOME.
	 */
	static void assertRunsThroughJProbe(ILaunchConfigurationType type, AbstractPDELaunchConfiguration delegate) throws CoreException {
		ILaunchConfigurationWorkingCopy config = type.newInstance(null, "pde");
		config.setAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_ANALYSIS_TYPE, IJProbeLaunchConfigurationConstants.JPROBE_COVERAGE);
		config.setAttribute(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_LAUNCH_TYPE, IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPLAUNCHER);
		String[] vmArgs = delegate.getVMArguments(config);
		assertEquals("-jp_function=coverage", vmArgs[vmArgs.length - 1]);
		assertTrue(delegate.getVMRunner(config, "run") instanceof JProbeStandardVMRunner);
		assertNull(delegate.getVMRunner(config, "debug"));
		Map map = delegate.getVMSpecificAttributesMap(config);
		assertEquals(IJProbeLaunchConfigurationConstants.JPROBE_LAUNCH_JPLAUNCHER, map.get(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_LAUNCH_TYPE));
		assertEquals(HOME, map.get(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_HOME));
	}

	@Test
	public void helpContextOfTheTabIsRegistered() {
		// The id that the tab sets as its help context must resolve to text contributed for it.
		IContext context = HelpSystem.getContext(IJProbeDebugHelpContextIds.JPROBE_LAUNCH_CONFIGURATION_DIALOG_TAB);
		assertTrue(context.getText(), context.getText().startsWith("Choose the JProbe analysis type"));
	}

	/**
	 * Works like Runnable but may throw, so the lambdas can call launch and run directly.
	 */
	interface Launching {
		void run() throws Exception;
	}

	/**
	 * Passes only when a CoreException with exactly this message is thrown. Any other exception
	 * propagates and fails the test, and finishing without an exception fails it, naming the
	 * expected message.
	 */
	static void assertFails(String message, Launching launching) throws Exception {
		try {
			launching.run();
			fail("no error: " + message);
		} catch (CoreException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/** Runs the delegate's runner with its VM-specific attributes, the JProbe home and working directory replaced. */
	static void run(ILaunchConfiguration config, String home, String workingDirectory) throws CoreException {
		// The attributes come from the delegate, so the launch type stays whatever config holds.
		// Only the home and the working directory are overridden, which lets each error check be
		// reached with chosen inputs.
		JProbeLaunchConfigurationDelegate delegate = (JProbeLaunchConfigurationDelegate) delegate(config);
		Map map = delegate.getVMSpecificAttributesMap(config);
		map.put(IJProbeLaunchConfigurationConstants.ATTR_JPROBE_HOME, home);
		VMRunnerConfiguration runnerConfig = new VMRunnerConfiguration(TestProgram.class.getName(), new String[] { CLASSES });
		runnerConfig.setVMSpecificAttributesMap(map);
		runnerConfig.setWorkingDirectory(workingDirectory);
		// Calls the run-mode runner directly with the hand-built runner configuration and a fresh
		// launch.
		delegate.getVMRunner(config, "run").run(runnerConfig, new Launch(config, "run", null), null);
	}
}
