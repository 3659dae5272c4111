/*
 * Compresses text responses with gzip when the client's Accept-Encoding mentions gzip and the
 * GZipFilter.GZIP_ENABLED property allows it. GZIPResponse defers the choice until output is first
 * requested: if a content type containing "text" has been set by then and no include is running,
 * it adds the Content-Encoding header and routes output through GZIPServletOutputStream. That
 * stream writes a 10-byte header, then deflate data through a JZlib ZOutputStream, then an 8-byte
 * trailer of CRC32 and input length. The filter calls finish after the chain returns or throws,
 * and that call writes the trailer.
 */
package com.valtarex.dsview.server.servlet;

import com.valtarex.lib.debug.Trace;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.CRC32;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class GZipFilter implements Filter {
    
    private static final int GZIP_UNCHECKED = 0; // property not read yet
    private static final int GZIP_ENABLED = 1; // gzip enabled by system property
    private static final int GZIP_DISABLED = 2; // gzip disabled by system property
    /**
     * Per filter instance, read on the first request and kept, so later changes to the property
     * have no effect.
     */
    private int m_nEnabled = GZIP_UNCHECKED;

    public void destroy() {
    }

    public void doFilter(
            ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {

        // An unset property counts as "true"; only "true" in any letter case enables, so "TRUE"
        // enables while "yes" or "1" disable.
        if (m_nEnabled==GZIP_UNCHECKED)
            m_nEnabled = System.getProperty("GZipFilter.GZIP_ENABLED", "true").equalsIgnoreCase("true") ?
                    GZIP_ENABLED : GZIP_DISABLED;

        if (m_nEnabled==GZIP_ENABLED && (req instanceof HttpServletRequest)) {

            HttpServletRequest request = (HttpServletRequest) req;
            HttpServletResponse response = (HttpServletResponse) res;
            // The header is tested as a substring, so any value containing "gzip", such as "gzip,
            // deflate", selects the compressing wrapper; q-values are not examined.
            String ae = request.getHeader("accept-encoding");

            // only gzip if the client accepts it
            if (ae != null && ae.indexOf("gzip") != -1) {
                
                GZIPResponse gzipResponse = new GZIPResponse(request, response);
                try {
                    chain.doFilter(req, gzipResponse);
                } finally {
                    // finish must run after the chain so that the deflate data and the gzip trailer
                    // reach the client, also those of a failure's script (DSViewFilter, inside).
                    gzipResponse.finish();
                }
                return;
            }
        }
        chain.doFilter(req, res);
    }

    public void init(FilterConfig filterConfig) throws ServletException {

    }

    /**
     * Compresses only if a text content type was set before the first getOutputStream or getWriter
     * call; once the stream is chosen, later content type changes do not switch it.
     */
    private static class GZIPResponse extends HttpServletResponseWrapper {
        
        private PrintWriter m_pw;
        private ServletOutputStream m_os;
        private boolean m_bCompress = false;
        private String m_szURI;
        private HttpServletRequest m_request;

        public GZIPResponse(HttpServletRequest request, HttpServletResponse wrapped) {
            super(wrapped);
            m_request = request;
            m_szURI = request.getRequestURI();
        }

        @Override
        public void setContentType(String szType) {
            super.setContentType(szType);
            // "text/html; charset=UTF-8" turns compression on and "application/octet-stream" turns
            // it off; the last call before output is requested decides.
            m_bCompress = szType.toLowerCase().indexOf("text") != -1;
        }

        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            // The writer and the stream are exclusive: once one has been handed out, asking for
            // the other throws IllegalStateException.
            if (m_pw != null) {
                throw new IllegalStateException("Writer Already Requested!");
            }
            return getIntOutputStream();
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            if (m_pw == null) {
                if (m_os != null) {
                    throw new IllegalStateException("OutputStream Already Requested!");
                }
                // The writer always encodes UTF-8, whatever charset the content type names, and
                // holds characters until flushed, which finish does.
                m_pw = new PrintWriter(new OutputStreamWriter(getIntOutputStream(), "utf-8"));
            }
            return m_pw;
        }
        
        private ServletOutputStream getIntOutputStream() throws IOException {
            if (m_os == null) {
                // a page included into this one cannot set the header, so output first asked
                // for while an include runs stays plain
                if (m_bCompress && m_request.getAttribute("javax.servlet.include.request_uri") == null) {
                    super.setHeader("Content-Encoding", "gzip");
                    Trace.logInfo("GZipFilter$GZIPResponse:getIntOutputStream", "GZipping will be done for " + m_szURI);
                    m_os = new GZIPServletOutputStream(super.getOutputStream());
                }
                else
                    m_os = super.getOutputStream();
            }
            return m_os;
        }

        private String getStats() {
            // The 18 added to the compressed count is the 10 header bytes plus the 8 trailer
            // bytes, so 5000 bytes in and 1200 deflated bytes log as 5000->GZIP->1218.
            return ((GZIPServletOutputStream)m_os).m_os.getTotalIn() + "->GZIP->" + (((GZIPServletOutputStream)m_os).m_os.getTotalOut() + 18L);
        }

        /**
         * Plain output only needs the writer flushed; a compressing stream with no writer is
         * finished directly; with a writer, its buffered characters must reach the deflater before
         * finish, or they would be missing from both the data and the CRC.
         */
        private void finish() throws IOException {
            if (m_os == null || !(m_os instanceof GZIPServletOutputStream)) {
                if (m_pw != null)
                    m_pw.flush(); // not gzipped: the characters the writer still holds
            } else if (m_pw == null) {
                ((GZIPServletOutputStream)m_os).finish();
                Trace.logInfo("GZipFilter$GZIPResponse:finish", "GZipping completed for " + m_szURI + ": " + getStats());
            } else {
                m_pw.flush();
                ((GZIPServletOutputStream)m_os).finish();
                Trace.logInfo("GZipFilter$GZIPResponse:finish", "GZipping completed for " + m_szURI + ": " + getStats());
            }
        }
    }
    
    /**
     * Wraps the container's stream and emits one gzip member in three parts: the header in the
     * constructor, deflate data as it is written, and CRC plus length in finish.
     */
    private static class GZIPServletOutputStream extends ServletOutputStream {
        
        // the gzip header and trailer are written here; the deflate data in between comes from ZOutputStream
        private final static byte[] GZIP_HEADER = new byte[] { 0x1f, (byte)0x8b, 8, 0, 0, 0, 0, 0, 0, -1 };
        private ZOutputStream m_os;
        private OutputStream m_wrapped;
        private CRC32 m_crc = new CRC32();
        private boolean bFinished = false;

        public GZIPServletOutputStream(ServletOutputStream wrapped) throws IOException {
            m_wrapped = wrapped;

            // write the header
            m_wrapped.write(GZIP_HEADER);
            m_crc.reset();
            // nowrap true makes ZOutputStream emit raw deflate data without a zlib header or
            // checksum, leaving the framing to the gzip header and trailer; Z_BEST_SPEED favours
            // speed over ratio.
            m_os = new ZOutputStream(m_wrapped, JZlib.Z_BEST_SPEED, true);
            // Sync flushing makes flush() push all pending compressed bytes out to a byte
            // boundary, so the client can decode everything flushed so far.
            m_os.setFlushMode(JZlib.Z_SYNC_FLUSH);
        }

        public void close() throws IOException {
            finish();
            m_wrapped.close();
        }

        public void finish() throws IOException {
            // bFinished makes finish idempotent, so the filter's finish followed by close does not
            // write the trailer twice.
            if (bFinished)
                return; // don`t do it twice
            bFinished = true;
            m_os.finish();
            // The CRC covers the uncompressed bytes, because every write updates it with exactly
            // the data passed to the deflater.
            writeInt((int)m_crc.getValue());
            // only write the least significant 4 bytes per the spec
            writeInt((int)m_os.getTotalIn()); 
            m_wrapped.flush(); // force the data out through the wrapped stream
        }
        
        /**
         * Emits the low byte first: 0x12345678 is written as 0x78, 0x56, 0x34, 0x12.
         */
        private void writeInt(int nValue) throws IOException {
            m_wrapped.write(nValue & 0xff);
            nValue>>=8;
            m_wrapped.write(nValue & 0xff);
            nValue>>=8;
            m_wrapped.write(nValue & 0xff);
            nValue>>=8;
            m_wrapped.write(nValue & 0xff);
        }

        /**
         * The deflater is flushed first so its pending output reaches the wrapped stream before
         * that stream is flushed.
         */
        public void flush() throws IOException {
            m_os.flush();
            m_wrapped.flush();
        }

        public void write(byte[] data) throws IOException {
            m_os.write(data);
            m_crc.update(data);
        }

        public void write(byte[] data, int off, int len) throws IOException {
            m_os.write(data, off, len);
            m_crc.update(data, off, len);
        }
        
        /**
         * Only the low 8 bits of b are compressed and added to the CRC, as OutputStream.write(int)
         * defines.
         */
        public void write(int b) throws IOException {
            m_os.write(b);
            m_crc.update(new byte[] {(byte)b});
        }
    }
}
