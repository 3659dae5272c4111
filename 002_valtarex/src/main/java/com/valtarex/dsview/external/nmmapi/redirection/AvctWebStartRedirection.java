package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Redirection to a Java Web Start Application.
 * 
 * 
 */
public class AvctWebStartRedirection extends AvctRedirection {
	
	/** Java Web Start Tool Type */
	private static final int TOOL_TYPE = 19;
	
	/** Class Name */
	private String m_szClassName = null;
	
	/** Jar Name */
	private String m_szJarName = null;
	
	/** Arguments */
	private String m_szArguments = null;
	
	/** Title of the Web Window */
	private String m_szTitleKey = null;

	/**
	 * Creates a new AvctWebStartRedirection object
	 * @param szClassName Class Name
	 * @param szJarName Jar Name
	 * @param szArguments Arguments
	 * @param szTitleKey Title of the Web Window
	 */
	public AvctWebStartRedirection(String szClassName, String szJarName,
		String szArguments, String szTitleKey) {
		super();
		// Sets tool type 19; the four strings are stored as given, nulls included.
		m_nToolType = TOOL_TYPE;
		m_szClassName = szClassName;
		m_szJarName = szJarName;
		m_szArguments = szArguments;
		m_szTitleKey = szTitleKey;
	}

	/**
	 * Returns the Class Name
	 * @return the Class Name
	 */
	public String getClassName() {
		return m_szClassName;
	}

	/**
	 * Returns the Jar Name
	 * @return the Jar Name
	 */
	public String getJarName() {
		return m_szJarName;
	}

	/**
	 * Returns the Arguments
	 * @return the Arguments
	 */
	public String getArguments() {
		return m_szArguments;
	}

	/**
	 * Returns the Title of the Web Window
	 * @return the Title of the Web Window
	 */
	public String getTitleKey() {
		return m_szTitleKey;
	}
}
