package com.galnolia;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Surefire listener: starts the stand-in server (stubs/server) in its own JVM before the tests, stops it after. */
public class StandInListener extends RunListener {
	private Process server;

	@Override
	public void testRunStarted(Description d) throws Exception {
		server = start();
	}

	@Override
	public void testRunFinished(Result r) {
		// This stays null if start() threw, so nothing is destroyed in that case.
		if (server != null) server.destroy();
	}

	static Process start() throws Exception {
		String cp = System.getProperty("standin.classes") + File.pathSeparator
				+ new String(Files.readAllBytes(Paths.get(System.getProperty("standin.classpath")))).trim();
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process p = new ProcessBuilder(java, "-cp", cp, "com.galnolia.standin.Server",
				System.getProperty("standin.keystore"), System.getProperty("standin.password"), System.getProperty("standin.ip"))
				.redirectErrorStream(true).redirectOutput(new File(System.getProperty("standin.data") + ".log")).start();
		// Every 100 ms for up to 20 s, a successful connection means the server is listening. If
		// the process has already exited, the loop stops early and the exception points to the
		// log.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			try (Socket s = new Socket(System.getProperty("standin.ip"), 443)) {
				return p;
			} catch (Exception notYet) {
				if (!p.isAlive()) break;
			}
		}
		throw new IllegalStateException("stand-in server did not start: see " + System.getProperty("standin.data") + ".log");
	}
}
