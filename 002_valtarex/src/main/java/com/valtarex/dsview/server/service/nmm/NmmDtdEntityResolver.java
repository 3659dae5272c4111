package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.servlet.ActionServletDSView;

import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * NMM specific implementation of org.xml.sax.EntityResolver. This is used to resolve
 * the dtd during parsing of NMM XML metadata files.
 */
public class NmmDtdEntityResolver implements EntityResolver
{
    /**
     * Default constructor
     */
    public NmmDtdEntityResolver()
    {
    }


    /**
     * Resolve an entity.
     *
     * @param szPublicId Unused.
     * @param szSystemId System id of the dtd, usually a relative file reference.
     * @return A source for the resolved entity.
     */
    public InputSource resolveEntity(String szPublicId, String szSystemId)
         throws SAXException, IOException
    {
        // Returning null tells the SAX parser to fall back to its own default resolution of the
        // entity.
        InputSource is = null;

        if ((szSystemId != null) && (szSystemId.length() != 0))
        {
            // Assume a relative file reference, the form will be .../<name>. So grab
            // the name and look in the WEB-INF directory for it.
            int nIdx = szSystemId.lastIndexOf('/');
            // The system id must contain a '/' with at least one character after it. For example
            // ".../nmm.dtd" gives "nmm.dtd", while "nmm.dtd" or "dir/" resolve to null.
            if ((nIdx != -1) && (szSystemId.length() > nIdx + 1))
            {
                String szDtdName = szSystemId.substring(nIdx + 1);
                // Only the final path segment is kept and looked up under the web application's
                // WEB-INF directory. The stream is handed to the parser inside the InputSource and
                // is not closed here.
                FileInputStream fis = new FileInputStream(ActionServletDSView.
                    findServletContext().getRealPath("/WEB-INF/" + szDtdName));

                is = new InputSource(fis);
            }
        }

        return is;
    }

}
