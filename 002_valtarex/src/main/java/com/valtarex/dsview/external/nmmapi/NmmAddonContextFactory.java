/*
 * Holds one process-wide context factory. The first subclass instance constructed stores itself in
 * a static field, which the static getter returns. Any later construction throws.
 */
package com.valtarex.dsview.external.nmmapi;

public abstract class NmmAddonContextFactory 
{
    /**
     * Returns null until some subclass has been constructed.
     */
    public static NmmAddonContextFactory getNmmAddonContextFactory()
    {
        return m_instance;
    }

    protected NmmAddonContextFactory()
    {
        if(m_instance == null)
        {
            m_instance = this;
        }
        else
        {
            throw new UnsupportedOperationException("Cannot Create Addition Context Factories!");
        }
    }
    
    public abstract NmmAddonContext getNmmAddonContext();

    private static NmmAddonContextFactory m_instance = null;
}
