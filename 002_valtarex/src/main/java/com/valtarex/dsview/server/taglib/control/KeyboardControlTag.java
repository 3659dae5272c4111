/*
 * Builds on-screen macro keyboards from property files and exposes them to an included page. On
 * doEndTag, loadMacroKeyboards parses each file in WEB-INF/res/keyboards into a MacroKeyboard and
 * stores it in m_mMacroKbds under its language. The tag then publishes itself as the request
 * attribute "keyboardControl", inlines "taglib.control.keyboard", and restores the previous
 * attribute. The included page reads the keyboard for the evaluated language and the keystroke
 * list through getters that evaluate EL on each call. A MacroKeyboard holds MacroKey entries
 * ordered by numeric index, and each MacroKey is parsed from a comma-separated list of
 * "name:value" fields for type, position, size, USB value and caption texts.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class KeyboardControlTag extends AbstractControlTag
{

    /**
     * Maps a language string to its MacroKeyboard. It is filled by loadMacroKeyboards and never
     * cleared here, so a file with a language already present replaces that entry, while the other
     * entries stay.
     */
    private Map m_mMacroKbds = new HashMap();

    /**
     * getKeyboard looks up the evaluated value of this field, so it returns null when no loaded
     * file declared that language.
     */
    private String m_szLang = "en";

    private String m_szName;

    private String m_szEditor;

    private String m_szKeystrokes;

    private Map m_mMacroKeys;

    public void setName(String szName) throws JspException
    {
        m_szName = szName;
    }

    public String getName() throws JspException
    {
        return ELEvaluator.evaluateString(m_szName, pageContext);
    }

    public void setEditor(String szEditor)
    {
        m_szEditor = szEditor;
    }

    public String getEditor() throws JspException
    {
        return ELEvaluator.evaluateString(m_szEditor, pageContext);
    }

    public Map getKeyboards()
    {
        return m_mMacroKbds;
    }

    public MacroKeyboard getKeyboard() throws JspException
    {
        return (MacroKeyboard) m_mMacroKbds.get(getLang());
    }

    public void setLang(String szLang)
    {
        m_szLang = szLang;
    }

    public String getLang() throws JspException
    {
        return ELEvaluator.evaluateString(m_szLang, pageContext);
    }

    /**
     * A null argument is stored as an empty string, which getKeystrokes reports as no keystrokes.
     */
    public void setMacrokeys(String szKeystrokes)
    {
        m_szKeystrokes = szKeystrokes != null ? szKeystrokes : "";
    }

    public String getMacrokeys() throws JspException
    {
        return ELEvaluator.evaluateString(m_szKeystrokes, pageContext);
    }

    /**
     * Splits the evaluated value on commas, so "a,b,c" gives three strings with any surrounding
     * spaces kept; an empty value gives null rather than an empty array.
     */
    public String[] getKeystrokes() throws JspException
    {
        if (getMacrokeys().length() != 0)
            return getMacrokeys().split(",");
        else
            return null;
    }

    public int doEndTag() throws JspException
    {
        // Keyboards are loaded before the tag is exposed, so the included page sees the full map
        // when it renders.
        loadMacroKeyboards();

        // store the existing keyboardControl value
        Object o =
            pageContext.getAttribute("keyboardControl",
                PageContext.REQUEST_SCOPE);

        // expose this tag to the included page
        this.pageContext.setAttribute("keyboardControl", this,
            PageContext.REQUEST_SCOPE);

        try
        {
            inlineInclude("taglib.control.keyboard");
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            // restore the keyboardControl value
            if (o == null)
            {
                this.pageContext.removeAttribute("keyboardControl",
                    PageContext.REQUEST_SCOPE);
            }
            else
            {
                this.pageContext.setAttribute("keyboardControl", o,
                    PageContext.REQUEST_SCOPE);
            }
        }

        return EVAL_PAGE;
    }

    private void loadMacroKeyboards()
    {
         // A single Properties object is shared by all files and cleared after each parsed file,
         // so one file's keys do not leak into the next keyboard.
         Properties propsKeyboard = new Properties(); 

         MacroKeyboard mkbd = null;    

         // Resolved through the servlet context's real path, so the path can only be found when
         // the web application is deployed as a directory on disk.
         String szDirectory =
             ActionServletDSView.findServletContext().getRealPath("/WEB-INF/res");

         File[] files = new File(szDirectory,"keyboards/").listFiles();

         // listFiles returns null when the path is not a readable directory; the method then logs
         // and returns, leaving the map as it was.
         if (files == null) {
             Trace.logInfo("KeyboardControlTag:loadMacroKeyboards", "Missing keyboard property files!");
             return;
         }

         FileInputStream fisProperties = null;

         // Every entry in the directory is loaded as a keyboard file whatever its extension, and
         // listFiles gives no fixed order, so with two files of the same language the one read
         // last wins.
         for (int x = 0; x < files.length; x++) {

             File file = files[x];

             try
             {        
                 fisProperties = new FileInputStream(file);
                 propsKeyboard.load(fisProperties); 
                 mkbd = new MacroKeyboard(propsKeyboard);
                 m_mMacroKbds.put(mkbd.getLanguage(), mkbd);
                 propsKeyboard.clear();
             }
             catch (IOException ioe)
             {
                 // An unreadable file is logged and skipped, and the remaining files are still
                 // loaded.
                 Trace.logError("ExitMacroSettingsAcion:loadMacroKeyboard",
                    "failed!", ioe);
             }
             finally
             {
                 if (fisProperties != null)
                 {
                     try
                     {
                         // Errors while closing are ignored, so a close failure cannot stop the
                         // remaining files from loading.
                         fisProperties.close();
                     }
                     catch (Exception ex)
                     {
                     }
                 }
             }            
        }
    }   

    /**
     * Parses one keyboard's properties. A key starting with "language" sets the language, and keys
     * starting with "key" add a MacroKey stored under the integer after the first dot in a
     * TreeMap, so getMacroKeys iterates in ascending index order. Key values that fail to parse
     * are logged and left out, and other keys are ignored. Properties enumerates in no fixed
     * order, so if two "language" keys exist either one may win.
     */
    public class MacroKeyboard
    {
        private Map m_mMacroKeys = new TreeMap();

        private String m_szLanguage;

        MacroKeyboard(Properties props)
        {
            Enumeration enumeration = props.keys();
            while (enumeration.hasMoreElements())
            {
                String szKey = (String) enumeration.nextElement();
                String szProperty = props.getProperty(szKey);
                if (szKey.startsWith("language"))
                {
                    m_szLanguage = szProperty;
                }
                else if (szKey.startsWith("key"))
                {
                    // For example, "key.12" splits into "key" and "12" and is stored under 12; the
                    // part after the first dot must be numeric, because parseInt is not guarded
                    // here.
                    String [] aszProps = szKey.split("\\.");
                    String szIndex = aszProps[1];
                    int nIndex = Integer.parseInt(szIndex);
                    try
                    {
                        MacroKey mk = new MacroKey(szProperty);
                        m_mMacroKeys.put(new Integer(nIndex), mk);
                    }
                    catch (ExceptionRequestFailed erf)
                    {
                        Trace.logError("MacroKeyboard:ctor", 
                            "Failed to parse keyboard language file!", erf); 
                    }                                                     
                }
            }
        }

        public Map getMacroKeys()
        {
            return m_mMacroKeys;
        }

        public String getLanguage()
        {
            return m_szLanguage;
        }
    }

    /**
     * One key of a macro keyboard. It is built either from a property value, by the parsing
     * constructor, or from an id, type and USB string, by the short constructor, and it exposes
     * its geometry and the caption text for each shift state.
     */
    public class MacroKey
    {
        /**
         * Key type codes are assigned from the "type:" field, for example "LSHIFT" gives 1 and
         * "HAN-ZEN" gives 9.
         */
        private static final int KEY_TYPE_NORMAL = 0;

        private static final int KEY_TYPE_LEFT_SHIFT = 1;

        private static final int KEY_TYPE_RIGHT_SHIFT = 2;

        private static final int KEY_TYPE_CTRL = 3;

        private static final int KEY_TYPE_ALT = 4;

        private static final int KEY_TYPE_CAPS_LOCK = 5;

        private static final int KEY_TYPE_NUM_LOCK = 6;

        private static final int KEY_TYPE_NUM_PAD = 7;

        private static final int KEY_TYPE_ALT_GR = 8;

        private static final int KEY_TYPE_HAN_ZEN = 9;

        /**
         * Normal-key states are distinct bits (1, 2, 4, 8, 16, 32), so they can be ORed into one
         * int without clashing.
         */
        private static final int NORMAL_KEY_STATE_NORMAL = 0;

        private static final int NORMAL_KEY_STATE_LEFT_SHIFTED = 1;

        private static final int NORMAL_KEY_STATE_RIGHT_SHIFTED = 2;

        private static final int NORMAL_KEY_STATE_CAPSLOCK = 4;

        private static final int NORMAL_KEY_STATE_ALT_GR = 8;

        private static final int NORMAL_KEY_STATE_HAN_ZEN = 16;

        private static final int NORMAL_KEY_STATE_DOWN = 32;

        private static final int NUMPAD_KEY_STATE_NORMAL = 0;

        /**
         * The num-lock bit is 64, above every normal-key state bit, so it never overlaps them.
         */
        private static final int NUMPAD_KEY_STATE_NUM_LOCK = 64;

        private int m_nState = 0;

        private int m_nKeyType = 0;

        private String m_szKeyCapId;

        private String m_szType;

        private String m_szUSB;

        private int m_nUSB = 0;

        private String m_szRow;

        private int m_nTop = 0;

        private String m_szCol;

        private int m_nLeft = 0;

        /**
         * Width and height default to 20 when the property string has no width or height field.
         */
        private int m_nWidth = 20;

        private int m_nHeight = 20;

        /**
         * Stays -1 unless a "modifier:" field is present.
         */
        private int m_nModifier = -1;

        private String m_szTextNormal;

        private String m_szTextNormalExt;

        private String m_szTextShift;

        private String m_szTextShiftExt;

        private String m_szTextAltGr;

        private String m_szTextShiftAltGr;

        private String m_szTextNormalCap;

        private String m_szTextShiftCap;

        private String m_szTextAltGrCap;

        private String m_szTextShiftAltGrCap;

        private String m_szTextCapsLock;

        private String m_szMacroProps;

        /**
         * Splits the value on every comma into fields matched by prefix. Unknown fields are
         * ignored, and a repeated field takes its last value. An unrecognized type or a
         * non-integer numeric field throws ExceptionRequestFailed. For example,
         * "type:NORMAL,usb:4,x:10,y:20,textNormal:a" gives type 0, USB 4 as both int and text,
         * left 10, top 20 and caption "a".
         */
        MacroKey(String szMacroProps) throws ExceptionRequestFailed
        {
            //need to make sure , character is escaped
            m_szMacroProps = szMacroProps.replaceAll("\\\\,","\\\\\\\\,");
            // A plain comma always ends a field, so caption text cannot contain a comma directly;
            // the COMMA keyword below stands in for it.
            String [] aszMacroProps = szMacroProps.split(",");
            for (int nCnt = 0; nCnt < aszMacroProps.length; nCnt++)
            {
                // Each prefix includes its colon, so "textShift:" does not match a "textShiftExt:"
                // field, and the order of the branches does not affect which one is taken.
                if (aszMacroProps[nCnt].startsWith("type:"))
                {
                    String szType = aszMacroProps[nCnt].substring(5);
                    m_szType = szType;
                    // Names are compared ignoring case, so "lshift" and "LSHIFT" both give the
                    // left-shift type; the original spelling is kept in m_szType.
                    if (szType.compareToIgnoreCase("NORMAL") == 0)
                    {
                        m_nKeyType = KEY_TYPE_NORMAL;
                    }
                    else if (szType.compareToIgnoreCase("LSHIFT") == 0)
                    {
                        m_nKeyType = KEY_TYPE_LEFT_SHIFT;
                    }
                    else if (szType.compareToIgnoreCase("RSHIFT") == 0)
                    {
                        m_nKeyType = KEY_TYPE_RIGHT_SHIFT;
                    }
                    else if (szType.compareToIgnoreCase("CTRL") == 0)
                    {
                        m_nKeyType = KEY_TYPE_CTRL;
                    }
                    else if (szType.compareToIgnoreCase("ALT") == 0)
                    {
                        m_nKeyType = KEY_TYPE_ALT;
                    }
                    else if (szType.compareToIgnoreCase("CAPS-LOCK") == 0)
                    {
                        m_nKeyType = KEY_TYPE_CAPS_LOCK;
                    }
                    else if (szType.compareToIgnoreCase("NUM-LOCK") == 0)
                    {
                        m_nKeyType = KEY_TYPE_NUM_LOCK;
                    }
                    else if (szType.compareToIgnoreCase("NUMPAD") == 0)
                    {
                        m_nKeyType = KEY_TYPE_NUM_PAD;
                    }
                    else if (szType.compareToIgnoreCase("ALT-GR") == 0)
                    {
                        m_nKeyType = KEY_TYPE_ALT_GR;
                    }
                    else if (szType.compareToIgnoreCase("HAN-ZEN") == 0)
                    {
                        m_nKeyType = KEY_TYPE_HAN_ZEN;
                    }
                    else
                    {
                        throw new ExceptionRequestFailed(
                            "Unrecognized key type");
                    }
                }
                else if (aszMacroProps[nCnt].startsWith("modifier:"))
                {
                    // new Integer accepts an optional sign, so "modifier:-1" parses, while an
                    // empty or non-numeric value throws.
                    String szModifier = aszMacroProps[nCnt].substring(9);
                    try
                    {
                        m_nModifier = new Integer(szModifier).intValue();
                    }    
                    catch (NumberFormatException ex)
                    {
                        throw new ExceptionRequestFailed(
                            "Incorrect Modifier value");
                    }
                }
                else if (aszMacroProps[nCnt].startsWith("usb:"))
                {
                    String szUSB = aszMacroProps[nCnt].substring(4);
                    
                    try
                    {
                        m_nUSB = new Integer(szUSB).intValue();
                        // The text form is stored only after the number parses, so getUSB returns
                        // null if the USB field was rejected.
                        m_szUSB = szUSB;
                    }            
                    catch (NumberFormatException ex)
                    {
                        throw new ExceptionRequestFailed("Incorrect USB value");
                    }            
                }
                else if (aszMacroProps[nCnt].startsWith("y:"))
                {
                    String szTop = aszMacroProps[nCnt].substring(2);
                    try
                    {
                        m_nTop = new Integer(szTop).intValue();
                    }            
                    catch (NumberFormatException ex)
                    {
                        throw new ExceptionRequestFailed("Incorrect y value");
                    }            
                }
                else if (aszMacroProps[nCnt].startsWith("x:"))
                {
                    String szLeft = aszMacroProps[nCnt].substring(2);
                    try
                    {
                        m_nLeft = new Integer(szLeft).intValue();
                    }            
                    catch (NumberFormatException ex)
                    {
                        throw new ExceptionRequestFailed("Incorrect x value");
                    }                            
                }
                else if (aszMacroProps[nCnt].startsWith("width:"))
                {
                    String szWidth = aszMacroProps[nCnt].substring(6);
                    try
                    {
                        m_nWidth = new Integer(szWidth).intValue();
                    }            
                    catch (NumberFormatException ex)
                    {
                        throw new ExceptionRequestFailed("Incorrect Width value");
                    }            
                }
                else if (aszMacroProps[nCnt].startsWith("height:"))
                {
                    String szHeight = aszMacroProps[nCnt].substring(7);
                    try
                    {
                        m_nHeight = new Integer(szHeight).intValue();
                    }            
                    catch (NumberFormatException ex)
                    {
                        throw new ExceptionRequestFailed("Incorrect Height value");
                    }                            
                }
                else if (aszMacroProps[nCnt].startsWith("textNormal:"))
                {
                    // Captions are trimmed, and the word COMMA in any case becomes ",", since a
                    // literal comma would already have split the field.
                    m_szTextNormal = aszMacroProps[nCnt].substring(11).trim();
                    if (m_szTextNormal.compareToIgnoreCase("COMMA") == 0)
                    {
                        m_szTextNormal = ",";
                    }
                }   
                else if (aszMacroProps[nCnt].startsWith("textNormalExt:"))
                {
                    m_szTextNormalExt = aszMacroProps[nCnt].substring(14).trim();
                }   
                else if (aszMacroProps[nCnt].startsWith("textShift:"))
                {
                    m_szTextShift= aszMacroProps[nCnt].substring(10).trim();
                }            
                else if (aszMacroProps[nCnt].startsWith("textShiftExt:"))
                {
                    m_szTextShiftExt = aszMacroProps[nCnt].substring(13).trim();
                }      
                else if (aszMacroProps[nCnt].startsWith("textAltGr:"))
                {
                    m_szTextAltGr = aszMacroProps[nCnt].substring(10).trim();
                } 
                else if (aszMacroProps[nCnt].startsWith("textShiftAltGr:"))
                {
                    m_szTextShiftAltGr = aszMacroProps[nCnt].substring(15).trim();
                } 
                else if (aszMacroProps[nCnt].startsWith("textNormalCap:"))
                {
                    // The same COMMA substitution applies to the normal-cap caption; the other
                    // captions are kept exactly as trimmed.
                    m_szTextNormalCap = aszMacroProps[nCnt].substring(14).trim();
                    if (m_szTextNormalCap.compareToIgnoreCase("COMMA") == 0)
                    {
                        m_szTextNormalCap = ",";
                    }
                }    
                else if (aszMacroProps[nCnt].startsWith("textShiftCap:"))
                {
                    m_szTextShiftCap = aszMacroProps[nCnt].substring(13).trim();
                }      
                else if (aszMacroProps[nCnt].startsWith("textAltGrCap:"))
                {
                    m_szTextAltGrCap = aszMacroProps[nCnt].substring(13).trim();
                }
                else if (aszMacroProps[nCnt].startsWith("textShiftAltGrCap:"))
                {
                    m_szTextShiftAltGrCap = aszMacroProps[nCnt].substring(18).trim();
                }   
            }
        }

        /**
         * Sets only the id, type name and USB text; the numeric type and USB value stay 0, and the
         * width and height stay 20.
         */
        MacroKey(String szId, String szType, String szUSB)
        {
            m_szKeyCapId = szId;
            m_szType = szType;
            m_szUSB = szUSB;
        }
        
        public int getWidth()
        {
            return m_nWidth;
        }
        
        public int getHeight()
        {
            return m_nHeight;
        }

        public String getMacroProps()
        {
            return m_szMacroProps;
        }
          
        public int getModifier()
        {
            return m_nModifier;
        }

        public int getTop()
        {
            return m_nTop;
        }

        public int getLeft()
        {
            return m_nLeft;
        }
        
        public String getKeyCapId()
        {
            return m_szKeyCapId;
        }

        public String getUSB()
        {
            return m_szUSB;
        }

        public String getType()
        {
            return m_szType;
        }

        /**
         * The caption setters replace any value parsed from the property string.
         */
        public void setTextNormal(String szTextNormal)
        {
            m_szTextNormal = szTextNormal;
        }

        public String getTextNormal()
        {
            return m_szTextNormal;
        }

        public void setTextNormalExt(String szTextNormalExt)
        {
            m_szTextNormalExt = szTextNormalExt;
        }

        public String getTextNormalExt()
        {
            return m_szTextNormalExt;
        }    
            
        public void setTextShift(String szTextShift)
        {
            m_szTextShift= szTextShift;
        }

        public String getTextShift()
        {
            return m_szTextShift;
        }

        public void setTextAltGr(String szTextAltGr)
        {
            m_szTextAltGr = szTextAltGr;
        }

        public String getTextAltGr()
        {
            return m_szTextAltGr;
        }

        public void setTextShiftAltGr(String szTextShiftAltGr)
        {
            m_szTextShiftAltGr = szTextShiftAltGr;
        }

        public String getTextShiftAltGr()
        {
            return m_szTextShiftAltGr;
        }

        public void setTextNormalCap(String szTextNormalCap)
        {
            m_szTextNormalCap = szTextNormalCap;
        }

        public String getTextNormalCap()
        {
            return m_szTextNormalCap;
        }

        public void setTextShiftCap(String szTextShiftCap)
        {
            m_szTextShiftCap = szTextShiftCap;
        }

        public String getTextShiftCap()
        {
            return m_szTextShiftCap;
        }

        public void setTextAltGrCap(String szTextAltGrCap)
        {
            m_szTextAltGrCap = szTextAltGrCap;
        }

        public String getTextAltGrCap()
        {
            return m_szTextAltGrCap;
        }

        public void setTextShiftAltGrCap(String szTextShiftAltGrCap)
        {
            m_szTextShiftAltGrCap = szTextShiftAltGrCap;
        }
    }
}
