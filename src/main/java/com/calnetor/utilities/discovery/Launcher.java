/*
 * Entry point that checks the running Java version before starting the application. It parses
 * java.version up to its second period as a number. When that number is at least 1.7, it invokes
 * Main.main by reflection; otherwise it shows an error dialog.
 */
package com.calnetor.utilities.discovery;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

public class Launcher {
	private static double SUPPORT_VERSION = 1.7;

	public static void main(String[] args) throws Throwable {
		// test version
		String version = System.getProperty("java.version");
		int index = 0;
		int counter = 0;
		// For example, "1.8.0_291" stops just past the second period at index 4, so substring(0,
		// 3) gives "1.8". "11" has no period and parses whole as 11.0.
		while (index < version.length() && counter < 2) { // looks for second
			if (version.charAt(index) == '.') // &
				counter++; // period
			index++;
		}
		// drop the second period only if one was found
		double ver = Double.parseDouble(version.substring(0, counter < 2 ? index : index - 1));
		if (SUPPORT_VERSION <= ver) {
			try {
				// Every reflection failure is only printed, including an exception thrown inside
				// Main.main, which arrives wrapped in InvocationTargetException.
				Class.forName("com.calnetor.utilities.discovery.Main").getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { args });
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		} else {
			System.out.println("Version too old: " + ver);
			JOptionPane.showMessageDialog(null, "Sorry, this application can be run only with java " + SUPPORT_VERSION + " version and above!", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
