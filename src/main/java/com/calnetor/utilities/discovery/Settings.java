package com.calnetor.utilities.discovery;

import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Locale;
import java.util.Properties;

public class Settings {
	public static final byte MAJOR_VERSION = 1;
	public static final byte MINOR_VERSION = 0;
	public static final byte SUB_VERSION = 4;
	
	public static final byte COMMAND_DISCOVER = 0;

	// TLV IDs
	public static final int TLV_WANIP = 1;
	public static final int TLV_MODEL = 2;	
	public static final int TLV_HOSTNAME = 3;
	public static final int TLV_FWVERSION = 4;
	public static final int TLV_MACADDR = 5;

	// Vendor IDs
	public static final byte VENDOR_IGNITE = 0x00;
	public static final byte VENDOR_MTIK = 0x01;
	public static final byte VENDOR_LIGO = 0x02;
	public static final byte VENDOR_UBNT = 0x03;

	// Timeout constants
	public static final long TIMEOUT_GRAY_OUT = 30;
	public static final long TIMEOUT_REMOVE = 60;

	public static final boolean DEV_GRAY_OUT = Boolean.TRUE;
	public static final boolean DEV_NORMAL = Boolean.FALSE;

	public static final int PORT = 17371;
	
	private static final String N_A = "N/A";
	private static final String DEFAULT_LANG = "en";
	
	private static Settings instance = null;
	private Properties trans;	// translations
	private Formatter format;	// formatter
	
	private Settings() {
		// get local language
		String lang = Locale.getDefault().getLanguage().toLowerCase();
		String langs[] = null;
		// For the default language the list holds one entry, so the same file is not tried twice.
		if (DEFAULT_LANG.equals(lang))
			langs = new String[]{lang};
		else
			langs = new String[]{lang, DEFAULT_LANG};
		// setup properties
		trans = new Properties();
		for (int i = 0; i < langs.length; i++) {
			// try to open requested language
			try (InputStream st = getClass().getResourceAsStream("/com/calnetor/utilities/discovery/lang/"+langs[i]+".properties")) {
				// A missing file gives a null stream, which load rejects with an exception caught
				// below, so the loop moves on to the next language. The stream is closed either way.
				trans.load(st);
				// Stop at the first file that loads, so the default language is read only when the
				// local one fails.
				break;
			} catch (IOException e) {
				System.out.println("Error opening language "+langs[i]+"file.");
				e.printStackTrace();
			} catch (Exception e) {
				System.out.println("Language "+langs[i]+" not found.");
			}
		}
		format = new Formatter();
	}
	
	public static Settings getInstance() {
		if (instance == null)
			instance = new Settings();
		return instance;
	}
	
	public String trans(String str) {
		// Keys absent from the loaded file, or every key when no file loaded, come back as N/A.
		return trans.getProperty(str, N_A);
	}
	
	public String format(String format, Object... args) {
		// a fresh formatter per call so earlier output is not repeated
		return new Formatter().format(format, args).toString();
	}
}
