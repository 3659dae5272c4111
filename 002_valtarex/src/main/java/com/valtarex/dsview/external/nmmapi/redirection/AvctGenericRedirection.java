package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Redirection to a Non-Valtarex KVM Application.
 * 
 * 
 */
public class AvctGenericRedirection extends AvctRedirection {
	
	/** Generic Tool Type */
	private static final int TOOL_TYPE = 17;
	
	/** Absolute Path to Viewer Executable */
	private String m_szViewerCommand = null;
	
	/** Command Line Arguments Passed to the Viewer Executable */
	private String m_szCmdLineArgs = null;	

	/**
	 * Creates a new AvctGenericRedirection object
	 * @param szViewerCommand Viewer Command
	 * @param szCmdLineArgs Command Line Arguments
	 */
        public AvctGenericRedirection(String szViewerCommand, String szCmdLineArgs) {
            // The base constructor leaves the tool type at -1, so the subclass has to set it
            // afterwards.
            super();
            // Shares type 17 with AvctSSHRedirection, so getType alone cannot tell these two
            // apart.
            m_nToolType = TOOL_TYPE;
            // Null is stored as the empty string, so the getters never return null.
            m_szViewerCommand = szViewerCommand == null ? "" : szViewerCommand;
            m_szCmdLineArgs = szCmdLineArgs == null ? "" : szCmdLineArgs;
        }

	/**
	 * Returns the Viewer Command
	 * @return Viewer Command
	 */
	public String getViewerCommand() {
		return m_szViewerCommand;
	}

	/**
	 * Returns the Command Line Arguments
	 * @return Command Line Arguments
	 */
	public String getCmdLineArgs() {
		return m_szCmdLineArgs;
	}
}
