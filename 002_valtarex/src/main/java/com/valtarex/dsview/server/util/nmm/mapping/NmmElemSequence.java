/*
 * Holds a relationship id: a "|"-separated element sequence that starts at avctRoot and has up to
 * two levels below it, each level a comma-separated triple. isValid rebuilds the first three "|"
 * tokens through getElementId and the three comma getters, filling a blank connection id with
 * NoId, then matches the rebuilt text against one pattern. isRoot and getElementIds work on the
 * raw text instead. Nothing changes after construction, so the methods can be called in any order.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class NmmElemSequence implements DSViewConstantsInterface
{
   final private static String TRACE_CONTEXT = NmmElemSequence.class.getSimpleName();   
   /**
    * Raw text as passed in; a null argument makes every public method throw, since each one calls
    * a method on it or hands it to StringTokenizer.
    */
   String m_szElemIdSequence = "";
   
   public NmmElemSequence(String szElemIdSequence)
   {
      m_szElemIdSequence = szElemIdSequence;
   }
   
   /**
    * True only for the bare text avctRoot; a root with children, such as avctRoot|a,b,c, is not a
    * root here.
    */
   public boolean isRoot()
   {
      return (m_szElemIdSequence.equals("avctRoot"));
   }
   
   /**
    * Rejoins the non-empty "|" tokens with single separators, because StringTokenizer skips empty
    * tokens; for example a||b,c,d| becomes a|b,c,d. An empty or all-separator input returns an
    * empty string.
    */
   public String getElementIds()
   {
      String szElemIds = "";
      List listElemIds = new ArrayList();
      
      StringTokenizer st = new StringTokenizer(m_szElemIdSequence, "|");
      
      while (st.hasMoreTokens())
      {
         String szItem = st.nextToken();
         
         // This breaks up the list into its element ids.
         listElemIds.add(szItem); 
      }
      
      // Reconstruct the list, separating the element ids with "|".
      int nToken = 0;
      int nSize = listElemIds.size();
      
      for (Iterator iter = listElemIds.iterator() ; iter.hasNext() ;)
      {
         String szElemId = (String) iter.next();
         szElemIds += szElemId;
         
         // nToken counts the tokens already appended, so the separator goes after every token
         // except the last.
         if (nToken++ != nSize-1)
         {            
            szElemIds += "|";
         }
      }
      
      return szElemIds;
   }

   /**
    * The rebuilt text, not the raw one, is matched, so the handling of later tokens, empty comma
    * fields and blank connection ids in getElementIdSequenceToValidate decides what the pattern
    * sees.
    */
   public boolean isValid()
   {
      String szElemIdSequence = getElementIdSequenceToValidate();
      
      // The ASCII pattern is defined by including: ^[\p{ASCII}]+$
      // I do not want | "," and I do not want any white space.
      // Take the ASCII pattern and subtract |, ",' and white space.
      // Finally, add my customzied ASCII pattern.
      Pattern pattern = Pattern.compile("^avctRoot(\\|[\\p{ASCII}&&[^|]&&[\\P{Space}]&&[^,]]+,[\\p{ASCII}&&[^|]&&[\\P{Space}]&&[^,]]+,[\\p{ASCII}&&[^|]&&[\\P{Space}]&&[^,]]+){0,2}$");

      // The pattern is anchored at both ends, so find() must match the whole text: avctRoot
      // followed by zero to two groups, each a | and three comma-separated fields of one or more
      // ASCII characters other than |, comma and white space.
      boolean bIsValidFormat = pattern.matcher(szElemIdSequence).find();
      return bIsValidFormat;
   }
   
   /**
    * Returns the zero-based nth non-empty "|" token, or null when there are fewer tokens; for
    * avctRoot|a,b,c, position 1 gives a,b,c and position 2 gives null.
    */
   private String getElementId(int nPosition)
   {
      int nTokenPosition = 0;
      StringTokenizer st = new StringTokenizer(m_szElemIdSequence, "|");
      
      while (st.hasMoreTokens())
      {
         String szElementID = st.nextToken();
         
         if (nTokenPosition == nPosition)
         {
            return szElementID;
         }
         
         nTokenPosition++;
      }
      
      return null;
   }
   
   /**
    * Each element has up to three comma-separated non-empty tokens; a missing token comes back
    * as null.
    */
   private String getUserSidePort(String szElementId)
   {
      StringTokenizer st = new StringTokenizer(szElementId, ",");
      String szUserSidePort = st.hasMoreTokens() ? st.nextToken() : null;
      if (st.hasMoreTokens()) st.nextToken();   // discard connType
      if (st.hasMoreTokens()) st.nextToken();   // discard connId
      return szUserSidePort;
   }
   
   private String getConnType(String szElementId)
   {
      StringTokenizer st = new StringTokenizer(szElementId, ",");
      if (st.hasMoreTokens()) st.nextToken();   // discard userSidePort
      String szConnType = st.hasMoreTokens() ? st.nextToken() : null;
      if (st.hasMoreTokens()) st.nextToken();   // discard connId
      return szConnType;
   }
   
   private String getConnId(String szElementId)
   {
      StringTokenizer st = new StringTokenizer(szElementId, ",");
      if (st.hasMoreTokens()) st.nextToken();   // discard userSidePort
      if (st.hasMoreTokens()) st.nextToken();   // discard connType
      String szConnId = st.hasMoreTokens() ? st.nextToken() : null;
      return szConnId;
   }
   
   /**
    * Rebuilds root|child|grandchild from the first three tokens only; no later token is copied.
    * Within a child or grandchild both separating commas are always written, so a missing port or
    * type leaves an empty field that the pattern rejects, while a missing connection id becomes
    * NoId. Because StringTokenizer skips empty fields, p,,c is read as p and c, giving p,c,NoId.
    */
   private String getElementIdSequenceToValidate()
   {
      String szElemIdSequence = "";
            
      // Check for root.
      String szNoConnId = "NoId";
      String szRoot = getElementId(0);
      // An empty sequence makes szRoot null, and string concatenation then appends the text null,
      // which the pattern rejects.
      szElemIdSequence += szRoot;
            
      // Check for child.
      String szElementId = getElementId(1);
      
      if (szElementId != null)
      {
         szElemIdSequence += "|";
         
         String szUserSidePort = getUserSidePort(szElementId);
      
         if (szUserSidePort != null)
         {
            szElemIdSequence += szUserSidePort;
         }
         
         szElemIdSequence += ",";
         
         String szConnType = getConnType(szElementId);
         
         if (szConnType != null)
         {
            szElemIdSequence += szConnType;
         }         
         
         szElemIdSequence += ",";
         
         String szConnId = getConnId(szElementId);
         
         // A connection id of exactly one space counts as blank, but one holding other white space
         // is kept as it is and then fails the pattern.
         if (szConnId != null && (szConnId.length() != 0) && !(szConnId.equals(" ")))
         {
            szElemIdSequence += szConnId;
         }
         else
         {
            // ConnId is missing or blank, replace with "NoId"
            szElemIdSequence += szNoConnId;
         }
      }

      // Check for grandchild.
      szElementId = getElementId(2);
      
      if (szElementId != null)
      {
         szElemIdSequence += "|";
         
         String szUserSidePort = getUserSidePort(szElementId);
      
         if (szUserSidePort != null)
         {
            szElemIdSequence += szUserSidePort;
         }
         
         szElemIdSequence += ",";
         
         String szConnType = getConnType(szElementId);
         
         if (szConnType != null)
         {
            szElemIdSequence += szConnType;
         }         
         
         szElemIdSequence += ",";
         
         String szConnId = getConnId(szElementId);
         
         if (szConnId != null && (szConnId.length() != 0) && !(szConnId.equals(" ")))
         {
            szElemIdSequence += szConnId;
         }
         else
         {
            // ConnId is missing or blank, replace with "NoId"
            szElemIdSequence += szNoConnId;
         }
      }
            
      return szElemIdSequence;
   }
}
