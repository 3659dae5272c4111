/*
 * Shared, publicly mutable static AWT colors for screens to read by field: one orange, black, and
 * four grays from light to dark.
 */
package com.alvibex.massFWUpgrade.ui.screens;

import java.awt.Color;

public class Globals {
	
	public static Color vertivOrangeColor = new Color(255, 140, 0);
	public static Color vertivWhiteColor = new Color(219, 219, 219);
	public static Color vertivDarkWhiteColor = new Color(148, 148, 148);
	public static Color vertivGrayColor = new Color(77, 77, 77);
	public static Color vertivLightGrayColor = new Color(113, 113, 113);
	public static Color vertivBlackColor = new Color(0, 0, 0);
}
