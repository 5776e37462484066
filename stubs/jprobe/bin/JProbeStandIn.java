/*
 * Plain stand-in for the JProbe profiler's two programs, jplauncher and jpconsole (JProbe can't be had
 * here). Written from how the plug-in calls them; it profiles nothing. Run by the wrappers beside it.
 *
 * jplauncher ARGS: -jp_java=, -jp_function= and -jp_export_jpl= (anywhere) are its own, the rest is the
 *   Java command line. With -jp_export_jpl=FILE it writes the settings to FILE as Java properties and
 *   exits 0; without it, it runs the Java command line and passes its exit code through.
 * jpconsole FILE: loads the JPL file, prints the session and runs the recorded Java command line in the
 *   file's console_working_directory.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class JProbeStandIn {

	public static void main(String[] args) throws Exception {
		Properties jpl = new Properties();
		List<String> command = new ArrayList<>();
		if (args[0].equals("jpconsole")) {
			try (InputStream in = new FileInputStream(args[1])) {
				jpl.load(in);
			}
			String dir = jpl.getProperty("console_working_directory");
			System.out.println("jpconsole: session " + jpl.getProperty("console_configuration_name") + " in " + dir
					+ ", analysis " + jpl.getProperty("function"));
			command.add(jpl.getProperty("java"));
			for (int i = 0; jpl.containsKey("arg." + i); i++) {
				command.add(jpl.getProperty("arg." + i));
			}
			System.exit(run(command, new File(dir)));
		}
		String java = "java", function = "none", export = null;
		for (String arg : Arrays.asList(args).subList(1, args.length)) {
			if (arg.startsWith("-jp_java=")) {
				java = arg.substring("-jp_java=".length());
			} else if (arg.startsWith("-jp_function=")) {
				function = arg.substring("-jp_function=".length());
			} else if (arg.startsWith("-jp_export_jpl=")) {
				export = arg.substring("-jp_export_jpl=".length());
			} else if (!arg.startsWith("-jp_")) {
				command.add(arg);
			}
		}
		if (export == null) {
			command.add(0, java);
			System.exit(run(command, null));
		}
		jpl.setProperty("java", java);
		jpl.setProperty("function", function);
		for (int i = 0; i < command.size(); i++) {
			jpl.setProperty("arg." + i, command.get(i));
		}
		try (OutputStream out = new FileOutputStream(export)) {
			jpl.store(out, "exported by the jplauncher stand-in");
		}
	}

	private static int run(List<String> command, File dir) throws Exception {
		return new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor();
	}
}
