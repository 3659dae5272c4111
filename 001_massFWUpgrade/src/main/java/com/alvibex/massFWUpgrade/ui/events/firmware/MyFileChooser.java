package com.alvibex.massFWUpgrade.ui.events.firmware;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser for firmware files: only an existing file can be approved, so a typed name that
 * does not exist keeps the dialog open.
 */
public class MyFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	@Override
	public void approveSelection() {
		File file = getSelectedFile();
		if (file != null && file.isFile()) {
			super.approveSelection();
		}
	}
}
