package com.alvibex.massFWUpgrade.ui.events.firmware;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/*
 * This class extends FileFilter to provide a simple extension-based 
 * file filter and removes some of the more awkward aspects of 
 * adding separate filter objects. 
 */
class SimpleFileFilter	 extends FileFilter {

    // files ending with these will be accepted 
	String extensions[];
	// Description of this FileFilter 
	String description; 

	// Simplest constructor, for one type of file. 
	public SimpleFileFilter(String extension) {
		// With a null description, the text becomes the extension followed by " files", e.g. "epm
		// files".
		this ( new String[] {extension}, null );
	}

	// Constructor for an array of file extensions, and an optional
	// description. If description is null, one is automatically made
	public SimpleFileFilter(String [] allowedExtensions, String desc) {
		// Transfer extensions to internal list, converting them to all lower case for
		// ease of comparison later. 
		extensions = new String[allowedExtensions.length];
		// Extensions are stored in lower case so matching ignores case, e.g. "FW.EPM" matches
		// ".epm".
		for(int i = allowedExtensions.length - 1; i >= 0; i--)
			extensions[i] = allowedExtensions[i].toLowerCase();

		// If description is null, make one from the first allowed extension. 
		description = ( desc == null ? allowedExtensions[0] + " files" : desc);
	}

	// Defines if we accept the passed-in file.
	public boolean accept( File file ) {

		// Accept directories regardless of type, so they are browsable. 
		if( file.isDirectory() ) {
			return true;
		}
		
		// Pathname guaranteed not null; ending characters may be capitalised. 
		String path = file.getName().toLowerCase();

		// Loop through our extension list and compare...
		for(int i = extensions.length - 1 ; i >= 0 ; i--)
			if( path.endsWith( extensions[i] )) 
				return true;
		
		// Otherwise reject it. 
		return false;

	}

	// Returns the description of this class. 
	public String getDescription () {
		return description;
	}

}
