package com.obnero.jprobe.eclipse.plugin.launch;

import com.obnero.jprobe.eclipse.plugin.JProbePlugin;

import java.util.Arrays;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Writes lines to the JProbe console in the Console view.
 */
public class JProbeConsoleOutput {

	private static MessageConsole console;
	private static MessageConsoleStream stream;

	/**
	 * Prints the line to the JProbe console, which is created once and added to the console
	 * manager whenever it is absent. Without a running workbench there is no Console view, and the line
	 * goes to standard output.
	 */
	public static synchronized void log(String line) {
		if (!PlatformUI.isWorkbenchRunning()) {
			System.out.println(line);
			return;
		}
		if (console == null) {
			ImageDescriptor image = ImageDescriptor.createFromURL(JProbePlugin.getDefault().getBundle().getEntry(
					IJProbeLaunchConfigurationConstants.ICON_URL + IJProbeLaunchConfigurationConstants.CONSOLE_IMAGE_FILE));
			console = new MessageConsole("JProbe", image); //$NON-NLS-1$
			stream = console.newMessageStream();
		}
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		if (!Arrays.asList(manager.getConsoles()).contains(console)) {
			manager.addConsoles(new IConsole[] { console });
		}
		stream.println(line);
	}
}
