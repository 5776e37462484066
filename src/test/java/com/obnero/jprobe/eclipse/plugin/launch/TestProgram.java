package com.obnero.jprobe.eclipse.plugin.launch;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The program that the tests run under JProbe: prints its arguments and leaves them in a file named after
 * the first one in the directory it runs in.
 */
public class TestProgram {
	public static void main(String[] args) throws Exception {
		System.out.println("TestProgram " + String.join("|", args));
		Files.writeString(Path.of("ran-" + args[0]), String.join("|", args));
	}
}
