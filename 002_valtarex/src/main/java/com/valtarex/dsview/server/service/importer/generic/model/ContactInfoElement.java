/*
 * Pairs a contact name with a phone number as a value object whose equality and hash cover both
 * fields.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ContactInfoElement {

    private String m_szContactName;
    private String m_szContactPhone;
    
    public ContactInfoElement() {
        super();
    }
    
    /**
     * Copies both fields from the given element; a null argument throws NullPointerException.
     */
    public ContactInfoElement(ContactInfoElement contactInfoElement) {
        m_szContactName = contactInfoElement.m_szContactName;
        m_szContactPhone = contactInfoElement.m_szContactPhone;
    }
    
    public String getContactName() {
        return m_szContactName;
    }
    
    public void setContactName(String szContactName) {
        m_szContactName = szContactName;
    }
    
    public String getContactPhone() {
        return m_szContactPhone;
    }
    
    public void setContactPhone(String szContactPhone) {
        m_szContactPhone = szContactPhone;
    }
    
    /**
     * Hashes both fields in order; with both null the result is 31*(31*1+0)+0 = 961.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((m_szContactName == null) ? 0 : m_szContactName.hashCode());
        result = PRIME * result + ((m_szContactPhone == null) ? 0 : m_szContactPhone.hashCode());
        return result;
    }
    
    /**
     * Equal only when both name and phone match, with a null field matching only another null
     * field, so two elements with the same name but different phones are not equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ContactInfoElement other = (ContactInfoElement) obj;
        if (m_szContactName == null) {
            if (other.m_szContactName != null)
                return false;
        } else if (!m_szContactName.equals(other.m_szContactName))
            return false;
        if (m_szContactPhone == null) {
            if (other.m_szContactPhone != null)
                return false;
        } else if (!m_szContactPhone.equals(other.m_szContactPhone))
            return false;
        return true;
    }

    /**
     * Reflection-based output that lists both fields.
     */
    public String toString() {        
        return ToStringBuilder.reflectionToString(this);
    }
}
