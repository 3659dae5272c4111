/*
 * Chooses resource bundles from the JVM default locale: getResourceBundle maps the US, China,
 * Germany and Japan locales to a matching Properties.Dorian bundle and sends every other locale to
 * the en_US one, while getDataSymbols loads one base name for every locale.
 */
package com.alvibex.massFWUpgrade.ui.screens.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class GlobalizateInitializeUtil {
    
	public static ResourceBundle getResourceBundle(){
		Locale currentLocale = Locale.getDefault();
		ResourceBundle ProperFile = null;
		try {
			// Locale.equals needs an exact match, so a locale such as en_GB or de_AT falls through
			// to the en_US branch.
			if (currentLocale.equals(Locale.US)) {
				ProperFile = ResourceBundle.getBundle("Properties.Dorian_en_US",currentLocale);
			} else if (currentLocale.equals(Locale.CHINA)) {
				ProperFile = ResourceBundle.getBundle("Properties.Dorian_zh_CN",currentLocale);
			} else if (currentLocale.equals(Locale.GERMANY)) {
				ProperFile = ResourceBundle.getBundle("Properties.Dorian_de_DE",currentLocale);
			} else if (currentLocale.equals(Locale.JAPAN)) {
				ProperFile = ResourceBundle.getBundle("Properties.Dorian_ja_JP",currentLocale);
			} else {
				ProperFile = ResourceBundle.getBundle("Properties.Dorian_en_US",currentLocale);
			}

		} catch (MissingResourceException e) {
			
			// Retries the en_US bundle once; if that is missing too, the MissingResourceException
			// from this call reaches the caller.
			ProperFile = ResourceBundle.getBundle("Properties.Dorian_en_US",currentLocale);
		}
		
		return ProperFile;
	}
	
	public static ResourceBundle getDataSymbols(){
		Locale currentLocale = Locale.getDefault();
		ResourceBundle ProperFile = null;
		try {
			if (currentLocale.equals(Locale.US)) {
				// Both branches load the same base name, so the locale only affects which
				// localized variant of data-symbols getBundle resolves.
				ProperFile = ResourceBundle.getBundle("Symbols.data-symbols",currentLocale);
			} else {
				ProperFile = ResourceBundle.getBundle("Symbols.data-symbols",currentLocale);
			}

		} catch (MissingResourceException e) {
			ProperFile = ResourceBundle.getBundle("Symbols.data-symbols",currentLocale);
		}
		
		return ProperFile;
	}
}
