/*
 * Opens a URI in the user's browser. It tries java.awt.Desktop first and, when Desktop exists but
 * lacks BROWSE, runs an opener command chosen from the os.name property. The result is true when
 * the Desktop call returns normally, or when a launched command is still running right after it
 * starts.
 */
package com.calnetor.utilities.discovery;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class Browser {

	/**
	 * Run a browser
	 * 
	 * @param uri This is the uri to launch.
	 */
	public static boolean browse(URI uri) throws IOException {
		boolean success = true;
		if (Desktop.isDesktopSupported()) {
			if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
			} else {
				System.out.println("BROWSE not supported.");
				success = openBrowser(uri);
			}
		} else {
			System.out.println("Desktop is not supported.");
			// Without Desktop support, no command fallback is tried.
			success = false;
		}
		return success;
	}

	/**
	 * Fallback for systems whose Desktop does not support BROWSE
	 * 
	 * @param uri
	 */
	private static boolean openBrowser(URI uri) {
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.contains("windows")) {
			System.out.println("Open windows browser...");
			if (exec("explorer", uri.toString())) {
				return true;
			}
		} else if (osName.contains("linux") || osName.contains("unix")) {
			// The Linux/Unix openers are tried in order, and the first one still running right
			// after launch wins.
			System.out.println("Open Linux browser...");
			if (exec("gnome-open", uri.toString())) {
				return true;
			}
			if (exec("kde-open", uri.toString())) {
				return true;
			}
			if (exec("xdg-open", uri.toString())) {
				return true;
			}
		} else if (osName.contains("mac")) {
			System.out.println("Open Mac browser...");
			if (exec("open", uri.toString())) {
				return true;
			}
		}
		// An unrecognised OS name, or every opener failing, gives false.
		return false;

	}

	/**
	 * Runs the command with the URI as its single argument. Using an array avoids the command line
	 * being split on spaces inside the URI.
	 */
	private static boolean exec(String command, String parameter) {
		String[] commandArray = { command, parameter };
		try {
			Process p = Runtime.getRuntime().exec(commandArray);
			if (p != null) {
				try {
					// exitValue throws IllegalThreadStateException while the process is alive,
					// which is taken as a successful launch. A process that has already exited
					// counts as a failure.
					p.exitValue();
					System.out.println("Browser process terminated.");
					return false;
				} catch (IllegalThreadStateException e) {
					System.out.println("Browser running.");
					return true;
				}
			}
			return false;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
