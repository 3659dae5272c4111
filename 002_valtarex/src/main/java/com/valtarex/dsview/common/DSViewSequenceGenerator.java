/*
 * Generates Hibernate ids along one of two paths, chosen by the target table recorded in
 * configure. For the servers table it returns MAX(OID)+1 from a native query. For every other
 * table it takes the next sequence value, shifts it left by eight bits and adds the current
 * server's oid, so the low byte of each id carries that oid. generate is synchronized, so calls on
 * one instance run one at a time.
 */
package com.valtarex.dsview.common;

import com.valtarex.dsview.server.model.DSViewServer;
import com.google.inject.Inject;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.SequenceGenerator;
import org.hibernate.id.SequenceHiLoGenerator;
import org.hibernate.type.Type;

/**
 * Sequence generator that puts the local server oid into the low byte of each generated id.
 */
public class DSViewSequenceGenerator extends SequenceGenerator
{

    @Inject
    private static TransactionManager tranz;

    /**
     * Starts at 1 and is overwritten with this server's oid whenever one is found, so the last
     * found value stays in effect for all instances.
     */
    public static long MACHINE_OID = 1L;

    private final SequenceHiLoGenerator delegate = new SequenceHiLoGenerator();
    private Constructor<?> constructor;

    private final String STANDARD_TABLE = "avocentdatabase.dsview_servers";

    private String target_table;

    @Override
    public void configure( Type type, Properties props, Dialect dialect ) throws MappingException
    {
        // Null when the mapping gives no target_table, which sends every call down the sequence
        // path.
        target_table = props.getProperty( "target_table" );
        super.configure( type, props, dialect );
    }

    @Override
    public synchronized Serializable generate( SessionImplementor session, Object obj ) throws HibernateException
    {
        try
        {
            if ( target_table != null && target_table.equalsIgnoreCase(STANDARD_TABLE) )
            {
                EntityManager em = tranz.getEntityManager();
                Query query = em.createNativeQuery("SELECT MAX(OID) FROM " + STANDARD_TABLE);
                Object o = query.getSingleResult();
                // An empty table yields a null MAX, so the first server gets oid 1.
                if(o == null) {
                    return new Long(1L);
                }
                
                // The native query result is a number of the database's own type for MAX(OID)
                // (BigInteger on PostgreSQL).
                Long nextOid = new Long ( ((Number)o).longValue() + 1L );
                // Null is returned once MAX(OID) reaches 256.
                if (nextOid.longValue() > 256L){
                    return null; /* server oids must fit in the low byte of generated ids */
                }

                return nextOid;
            }
            else
            {
                Serializable nextSeqID = super.generate( session, obj );
                return typedIdForValue( nextSeqID );
            }
        }
        catch ( HibernateException e )
        {
            throw new HibernateException( "delegate didn't return a long", e );
        }
    }

    private Serializable typedIdForValue( Serializable nextSeqID )
    {
        Long nextID = new Long(0L);
        
        DSViewServer ds = null;
        try {
            ds = DSViewServer.getThisServer(tranz);
        if ( ds != null )
        {
            MACHINE_OID = ds.getOid();
        }
            
        // Example: sequence value 5 and server oid 3 give 5 * 256 = 1280, low byte already clear,
        // plus 3 = 1283.
        nextID = (((Long) nextSeqID * 256L) & ~0xffL) + MACHINE_OID;
        } catch (HibernateException e) {
            throw e;
            
        }
        return nextID;
    }

    public static void main( String[] args )
    {
        StringBuilder stb = new StringBuilder();
        long machineid_1 = 1;
        long machineid_2 = 2;

        long seq1 = 20480L;
        long seq2 = 20480L;
        for ( int i = 0; i < 10; i = i + 1 )
        {
            seq1 = seq1 + 256L;
            // Demo of id spacing that multiplies by 100 rather than 256, so its numbers differ
            // from generate's; the first Machine1 line is (20480 + 256) * 100 + 1 = 2073601.
            long nextID = seq1 * 100L + machineid_1;
            System.out.println( "Machine1, NextSeqID:" + nextID );
        }

        for ( int i = 0; i < 10; i = i + 1 )
        {
            seq2 = seq2 + 256L;
            long nextID = seq2 * 100L + machineid_2;
            System.out.println( "Machine2, NextSeqID:" + nextID );
        }

    }

}
