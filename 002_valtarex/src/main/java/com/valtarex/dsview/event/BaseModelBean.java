/*
 * Holds the state that every mapped JPA entity inherits: an optimistic-lock version column, a
 * non-persisted key string, and one database event state shared by all subclasses.
 */
package com.valtarex.dsview.event;

import com.valtarex.dsview.server.db.DbBean;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.persistence.Version;

@MappedSuperclass
public abstract class BaseModelBean implements DbBean {

	/**
	 * Static, so one value is shared by all subclasses; it starts as UnInitialized.
	 */
	protected static DBEventType dbEvent = DBEventType.UnInitialized;

    /**
     * JPA compares and increments this column on each update and rejects writes based on a stale
     * version.
     */
    @Version
    @Column(name = "optlock")
    protected long tableVersion;

    public static DBEventType getDbEvent() {
        return dbEvent;
    }

    @Transient
    protected String m_szBase64Key = null;
    /**
     * Despite the blank line, this annotation applies to m_tzID, so that field is not persisted
     * either.
     */
    @Transient

    protected int m_tzID = Integer.MIN_VALUE;

    public void setBase64Key(String szBase64Key) {
        m_szBase64Key = szBase64Key;
    }

    public String getBase64Key() {
        return m_szBase64Key;
    }

    public void setVersion(long newVersion) {

        tableVersion = newVersion;
    }

    public long getTableVersion() {

        return tableVersion;
    }
	
	
}
