/*
 * Boots Equinox once per JVM and installs every bundle found on the class path, plus empty bundles
 * for Require-Bundle names that nothing else provides. It then resolves them all and starts a few
 * core bundles. The test class is loaded through the plug-in bundle and handed to a plain JUnit 4
 * runner, so the tests use the framework's classes rather than those of the class path. boot
 * caches the plug-in bundle in a static field, so later test classes reuse the running framework.
 */
package com.obnero.jprobe.eclipse.plugin.launch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Test harness: boots Equinox once from the test class path (every jar that is a bundle, target/classes as
 * the plug-in and target/test-classes as its fragment) and runs the test class as the plug-in loads it.
 */
public class OsgiRunner extends Runner {
	/** the framework and the OSGi API jars whose packages the system bundle exports already */
	private static final Set<String> SKIP = Set.of("org.eclipse.osgi", "org.osgi.framework", "org.osgi.resource",
			"org.osgi.dto", "org.osgi.util.tracker", "org.osgi.service.log", "org.osgi.service.resolver");
	/**
	 * Only these bundles are started, and only transiently; every other installed bundle is just
	 * resolved here.
	 */
	private static final Set<String> START = Set.of("org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.core.runtime");
	private static Bundle plugin;
	private final BlockJUnit4ClassRunner delegate;

	public OsgiRunner(Class<?> testClass) throws Exception {
		// Loading the class through the bundle makes its references to plug-in and platform types
		// resolve inside the framework.
		delegate = new BlockJUnit4ClassRunner(boot().loadClass(testClass.getName()));
	}

	public Description getDescription() {
		return delegate.getDescription();
	}

	public void run(RunNotifier notifier) {
		delegate.run(notifier);
	}

	/**
	 * Being synchronized, together with the null check, means concurrent constructors boot the
	 * framework only once.
	 */
	private static synchronized Bundle boot() throws Exception {
		if (plugin != null) {
			return plugin;
		}
		// A fresh directory under target for each boot keeps the install, configuration, instance
		// and user areas from carrying state between runs.
		Path tmp = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "equinox-");
		Map<String, String> p = new HashMap<>();
		p.put("osgi.parentClassloader", "app");
		// Bundles get JUnit and Hamcrest from the application class loader, so the test class
		// shares the Test, Rule and Assert classes that BlockJUnit4ClassRunner itself checks for.
		p.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest,org.hamcrest.*,junit.*");
		p.put("osgi.compatibility.bootdelegation", "false");
		for (String area : new String[] { "install", "configuration", "instance", "user" }) {
			p.put("osgi." + area + ".area", tmp.resolve(area).toUri().toString());
		}
		// No Eclipse application is started, and the framework stays up after startup, because the
		// tests drive it directly.
		p.put("eclipse.ignoreApp", "true");
		p.put("osgi.noShutdown", "true");
		p.put("eclipse.consoleLog", "true");
		// imports of UI bundles that Maven Central's plain jars don't satisfy; never loaded here
		p.put("org.osgi.framework.system.packages.extra", "org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0,"
				+ "javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input,"
				+ "org.slf4j.impl;version=1.6.0,javax.annotation");
		EclipseStarter.setInitialProperties(p);
		BundleContext ctx = EclipseStarter.startup(new String[0], null);
		List<Bundle> installed = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File f = new File(entry).getAbsoluteFile();
			String bsn = symbolicName(f);
			if (bsn != null && !SKIP.contains(bsn)) {
				// The reference: prefix installs the jar or directory in place, without copying
				// it.
				Bundle b = ctx.installBundle("reference:" + f.toURI());
				installed.add(b);
				if (bsn.equals("com.obnero.jprobe.eclipse.plugin")) {
					plugin = b;
				}
			}
		}
		// Require-Bundle targets that Maven Central serves only as plain jars: empty bundles in their place
		for (String[] s : new String[][] { { "org.apache.batik.css", "1.17.0" }, { "org.apache.ant", "1.10.14" }, { "org.junit", "4.13.2" } }) {
			installed.add(emptyBundle(ctx, s[0], s[1]));
		}
		// Resolving all bundles in one call, the empty ones included, lets their requirements on
		// each other be satisfied together.
		ctx.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(installed);
		for (Bundle b : installed) {
			if (START.contains(b.getSymbolicName())) {
				b.start(Bundle.START_TRANSIENT);
			}
		}
		return plugin;
	}

	/**
	 * Builds a jar that holds only a manifest, which is enough for Require-Bundle to resolve
	 * against the given name and version. The location string only has to be unique.
	 */
	private static Bundle emptyBundle(BundleContext ctx, String bsn, String version) throws Exception {
		Manifest m = new Manifest();
		Attributes a = m.getMainAttributes();
		a.putValue("Manifest-Version", "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", bsn);
		a.putValue("Bundle-Version", version);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new JarOutputStream(bytes, m).close();
		return ctx.installBundle("empty:" + bsn, new ByteArrayInputStream(bytes.toByteArray()));
	}

	/**
	 * Reads the manifest from an exploded directory such as target/classes, or else from a jar.
	 * Directives after the name, as in a trailing singleton:=true, are cut off. An entry without a
	 * manifest or without Bundle-SymbolicName gives null and is not installed.
	 */
	private static String symbolicName(File f) throws Exception {
		Manifest m = null;
		if (new File(f, "META-INF/MANIFEST.MF").isFile()) {
			try (InputStream in = new FileInputStream(new File(f, "META-INF/MANIFEST.MF"))) {
				m = new Manifest(in);
			}
		} else if (f.isFile()) {
			try (JarFile jar = new JarFile(f)) {
				m = jar.getManifest();
			}
		}
		String bsn = m == null ? null : m.getMainAttributes().getValue("Bundle-SymbolicName");
		return bsn == null ? null : bsn.split(";")[0].trim();
	}
}
