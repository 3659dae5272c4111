package com.valtarex.dsview.server.util.nmm.pres;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.metadata.DeckMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.DecksMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.XMLConstants;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Intra-Process class for associating a DB Bean with an NMM Deck.
 */
public class DeckReference
{

    private DbBean m_target;
    private DbBean m_controller;
    private ConnectionPath m_path;
    private List m_resources;
    private String m_szDeckId;

    /**
     * Create a new Deck Reference.
     */
    public DeckReference()
    {
        // noop
    } // DeckReference()

    /**
     * Create a new Deck Reference from an encoded form.
     * 
     * @param abEncoding
     *            the encoded Deck Reference
     */
    public DeckReference( byte[] abEncoding )
    {
        ByteArrayInputStream bais = new ByteArrayInputStream( abEncoding );
        DataInputStream dis = new DataInputStream( bais );

        try
        {
            m_szDeckId = dis.readUTF();

            String tmp = dis.readUTF();
            if( tmp.length() == 0 )
            {
                m_target = null;
            }
            else
            {
                long lOid = dis.readLong();
                m_target = (DbBean) Class.forName( "com.valtarex.dsview.server.model." + tmp )
                        .getMethod( "find", new Class[] { long.class } )
                        .invoke( null, new Object[] { new Long( lOid ) } );
            }

            tmp = dis.readUTF();
            if( tmp.length() == 0 )
            {
                m_controller = null;
            }
            else
            {
                long lOid = dis.readLong();
                m_controller = (DbBean) Class.forName( "com.valtarex.dsview.server.model." + tmp )
                        .getMethod( "find", new Class[] { long.class } )
                        .invoke( null, new Object[] { new Long( lOid ) } );
            }

            List path = new ArrayList();
            for( long lOid = dis.readLong(); lOid != -1; lOid = dis.readLong() )
            {
                path.add( com.valtarex.dsview.server.model.UnitConnection
                        .find( lOid ) );
            }
            if( !path.isEmpty() )
            {
                m_path = new ConnectionPath( path );
            }
            else
            {
                m_path = null;
            }

            int nLength = dis.readInt();
            if( nLength == 0 )
            {
                m_resources = null;
            }
            else
            {
                m_resources = new ArrayList();
                for( int x = 0; x < nLength; x++ )
                {
                    String[] asz = new String[] { dis.readUTF(),
                            dis.readUTF(), dis.readUTF() };
                    m_resources.add( asz );
                }
            }
        }
        catch( IOException ioe )
        {
            throw new IllegalArgumentException(
                    "Invalid Encoded Deck Reference: " + ioe.getMessage() );
        }
        catch( SQLException sqle )
        {
            throw new IllegalArgumentException(
                    "Invalid Encoded Deck Reference: " + sqle.getMessage() );
        }
        catch( InvocationTargetException exc )
        {
            throw new IllegalArgumentException(
                    "Invalid Encoded Deck Reference: " + exc.getMessage() );
        }
        catch( NoSuchMethodException exc )
        {
            throw new IllegalArgumentException(
                    "Invalid Encoded Deck Reference: " + exc.getMessage() );
        }
        catch( ClassNotFoundException exc )
        {
            throw new IllegalArgumentException(
                    "Invalid Encoded Deck Reference: " + exc.getMessage() );
        }
        catch( IllegalAccessException exc )
        {
            throw new IllegalArgumentException(
                    "Invalid Encoded Deck Reference: " + exc.getMessage() );
        }

    } // DeckReference()

    /**
     * Set the target object to be associated with the deck.
     * 
     * @param target
     *            the target object.
     */
    public void setTarget( DbBean target )
    {
        m_target = target;
    } // setTarget()

    /**
     * Get the target object associated with the deck.
     * 
     * @return the target object.
     */
    public DbBean getTarget()
    {
        return m_target;
    } // getTarget()

    /**
     * Set the controller of the target device associated with this deck.
     * 
     * @param controller the controller of target
     */
    public void setController( DbBean controller )
    {
    	m_controller = controller;
    }
    
    /**
     * Return the controller of the target device associated with this deck.
     * @return the controller of the target
     */
    public DbBean getController()
    {
    	return m_controller;
    }

    /**
     * Set the connection path for the deck.
     * 
     * @param path
     *            the connection path.
     */
    public void setConnectionPath( ConnectionPath path )
    {
        m_path = path;
    } // setConnectionPath()

    /**
     * Get the connection path for the deck.
     * 
     * @return the connection path.
     */
    public ConnectionPath getConnectionPath()
    {
        return m_path;
    } // getConnectionPath()

    /**
     * Set the collection of Resources which the deck has access to. The
     * Collection is made up of String arrays with 3 elements.
     * 
     * @param res
     *            the collection of Resources.
     */
    public void setResources( List res )
    {
        if( res == null )
        {
            m_resources = null;
        }
        else
        {
            m_resources = new ArrayList( res );
        }
    } // setResources()

    /**
     * Get the collection of Resources which the deck has access to. The
     * Collection is made up of String arrays with 3 elements.
     * 
     * @return the collection of Resources.
     */
    public List getResources()
    {
        if( m_resources == null )
        {
            return null;
        }

        return Collections.unmodifiableList( m_resources );
    } // getResources()

    /**
     * Set the deck id.
     * 
     * @param szDeckId
     *            the deck id.
     */
    public void setDeckId( String szDeckId )
    {
        m_szDeckId = szDeckId;
    } // setDeckId()

    /**
     * Get the deck id.
     * 
     * @return the deck id.
     */
    public String getDeckId()
    {
        return m_szDeckId;
    } // getDeckId()

    /**
     * Return this Deck Reference as a byte array.
     * 
     * @return the Deck Reference as a byte array.
     */
    public byte[] toByteArray()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( baos );

        try
        {
            dos.writeUTF( m_szDeckId );

            if( m_target == null )
            {
                dos.writeUTF( "" );
            }
            else
            {
                Class cur = m_target.getClass();
                while( !cur.getName().startsWith( "com.valtarex.dsview.server.model." ) )
                {
                    cur = cur.getSuperclass();
                }
                dos.writeUTF( cur.getName().substring(
                        "com.valtarex.dsview.server.model.".length() ) );
                dos.writeLong( m_target.getOid() );
            }

            if( m_controller == null )
            {
                dos.writeUTF( "" );
            }
            else
            {
                Class cur = m_controller.getClass();
                while( !cur.getName().startsWith( "com.valtarex.dsview.server.model." ) )
                {
                    cur = cur.getSuperclass();
                }
                dos.writeUTF( cur.getName().substring(
                        "com.valtarex.dsview.server.model.".length() ) );
                dos.writeLong( m_controller.getOid() );
            }

            if( m_path != null )
            {
                Iterator iter = m_path.iterator();
                while( iter.hasNext() )
                {
                    UnitConnection uc = (UnitConnection) iter.next();
                    dos.writeLong( uc.getOid() );
                }
            }
            // end-of-path marker
            dos.writeLong( -1 );

            if( m_resources == null )
            {
                dos.writeInt( 0 );
            }
            else
            {
                dos.writeInt( m_resources.size() );
                Iterator iter = m_resources.iterator();
                while( iter.hasNext() )
                {
                    String[] asz = (String[]) iter.next();
                    dos.writeUTF( asz[0] );
                    dos.writeUTF( asz[1] );
                    dos.writeUTF( asz[2] );
                }
            }

            dos.close();
        }
        catch( IOException ioe )
        {
            // Can't happen
        }

        return baos.toByteArray();
    } // toByteArray()

    /**
     * Returns the DeckMetaData (if it exists) that is referenced by this DeckReference object
     * 
     * @return the DeckMetaData referenced by this reference object
     */
    public DeckMetaData getDeckMetaData()
    {
    	DeckMetaData deck = null;
    	
        DbBean dbBean = getController();
        if (dbBean instanceof Unit)
        {
        	// find the nmm the deck belongs to
            Unit unit = (Unit) dbBean;
            Nmm[] nmms = unit.getNmms();
            if (nmms != null && nmms.length > 0)
            {
            	for (int i=0; i<nmms.length; i++)
            	{
            		Nmm nmm = nmms[i];
            		if (nmm instanceof NmmAddOn)
            		{
            			DecksMetaData decks = (DecksMetaData) ((NmmAddOn)nmm).getXmlDataObject(XMLConstants.DECKS_TAG);
            			
            			// if it doesn't exist, go to the next addon
            			if (decks != null)
            			{
            				// if we have decks, try to find the right one
            				deck = decks.getChild(getDeckId());
            				
            				// if the deck is valid return it
            				if (deck != null)
            				{
            					return deck;
            				}
            				// otherwise try the next addon
            			}
            		}
            	}
            }
        }  

        return null;
    }
    
    public String getUrlLink()
    {       
        /* Compose the URL to retrieve the page*/
        String szMappedDeckUrl = new StringBuffer().append( "/dsview/protected/units/units/common/properties/show-gen-page.do?deck=" )  //$NON-NLS-1$
                                                   .append( StringUtilities.encodeAsBase64( toByteArray() ).replace('+', '[' ).replace('=', ']') )
                                                   .toString();

        return szMappedDeckUrl;
    }

} // DeckReference
