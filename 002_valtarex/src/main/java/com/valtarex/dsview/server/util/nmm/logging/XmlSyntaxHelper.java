package com.valtarex.dsview.server.util.nmm.logging;

import org.w3c.dom.Element;

/**
 * Static builders for XML validation messages; they only return text and do no logging themselves.
 */
public class XmlSyntaxHelper
{
    /**
     * Returns a message that should be emitted when an XML tag is invalid.
     *
     * @param szExpectedTag
     * @param szFoundTag
     *
     * @return Returns a message.
     */
    public static String getInvalidTagMsg(String szExpectedTag, String szFoundTag)
    {
        // Example: ("unit", "foo") gives "Invalid XML tag: Expected <unit> Found <foo>".
        String szMsg = "Invalid XML tag: Expected <" + szExpectedTag + ">" + " Found <" + szFoundTag + ">";
        return szMsg;
    }

    /**
     * Returns a message that should be emitted when an XML tag is unrecognized.
     *
     * @param szFoundTag
     *
     * @return Returns a message.
     */
    public static String getUnrecognizedTagMsg(String szFoundTag)
    {
        String szMsg = "Unrecognized XML tag: Found <" + szFoundTag + ">";
        return szMsg;
    }

    /**
     * Returns a message that should be emitted when a classification is invalid.
     *
     * @param szXmlTag
     * @param szExpectedClassification
     * @param szFoundClassification
     *
     * @return Returns a message.
     */
    public static String getInvalidClassificationMsg(String szXmlTag, String szExpectedClassification, String szFoundClassification)
    {
        // The " " after the tag plus the leading space of " Expected" leave a double space in the
        // output, for example "XML tag: <unit>  Expected: a Found: b".
        String szMsg = "Invalid classification type was found. " +
                            "XML tag: <" + szXmlTag + "> " +
                            " Expected: " + szExpectedClassification +
                            " Found: " + szFoundClassification;

        return szMsg;
    }

    /*
     * Returns a message that should be emitted when an XML attribute is invalid.
     *
     * @param objElemOrStringTag
     * @param szAttribute
     *
     * @return Returns a message.
     */
    public static String getInvalidAttributeValueMsg(Object objElemOrStringTag, String szAttribute)
    {
        String szMsg;
        // The tag may be given as an Element (its node name is used) or as a String. Any other
        // type, null included, drops the tag part of the message.
        if (objElemOrStringTag instanceof Element)
        {
            Element elem = (Element)objElemOrStringTag;
            szMsg = "The value of an attribute is invalid. " +
                                            "XML tag <" + elem.getNodeName() + "> " +
                                            "Attribute: " + szAttribute;
        }
        else if (objElemOrStringTag instanceof String)
        {
            String szElem = (String)objElemOrStringTag;
            szMsg = "The value of an attribute is invalid. " +
                                            "XML tag <" + szElem + "> " +
                                            "Attribute: " + szAttribute;
        }
        else
        {
            // There is no space after "Attribute:" here, unlike the two branches above.
            szMsg = "The value of an attribute is invalid. " +
                                            "Attribute:" + szAttribute;
        }

        return szMsg;
    }

    /**
     * Returns a message that should be emitted when a data associated with a tag,
     * attribute, or value is invalid.
     *
     * @param szItem
     * @param szValueToCheck
     *
     * @return Returns a message.
     */
    public static String getInvalidDataMsg(String szItem, String szValueToCheck)
    {
        String szMsg = "The data associated with an item is invalid. " +
                             "Item: " + szItem +
                             " Check for value: " + szValueToCheck;

        return szMsg;
    }

    /**
     * Returns a message that should be emitted when a data associated with a tag,
     * attribute, or value is missing.
     *
     * @param elem
     * @param szItem
     *
     * @return Returns a message.
     */
    public static String getMissingDataMsg(Element elem, String szItem)
    {
        String szMsg;
        // A null element drops the "XML tag" part, so the message holds only the item.
        if (elem != null)
        {
            szMsg = "The value of an item is missing. " +
                    "XML tag: <" + elem.getNodeName() + "> " +
                    "Item: " + szItem;
        }
        else
        {
            szMsg = "The value of an item is missing. " +
                "Item: " + szItem;
        }

        return szMsg;
    }

    /**
     * Returns a message that should be emitted when a data associated with a tag,
     * attribute, or value is missing.
     *
     * @param szItem
     *
     * @return Returns a message.
     */
    public static String getMissingDataMsg(String szItem)
    {
        // The cast picks the Element overload; without it, passing null would be an ambiguous
        // call.
        String szMsg = getMissingDataMsg((Element)null, szItem);

        return szMsg;
    }

    /**
     * Returns a message that should be emitted when a the value of an attribute
     * is not unique to the XML file being processed.
     *
     * @param elem The XML element that we are interested in
     * @param szAttribute The XML attribute that we are checking
     * @param szValue The XML value stored in the XML attribute
     *
     * @return Returns a message.
     */
    public static String getUniqueValueMsg(Element elem, String szAttribute, String szValue)
    {
        String szMsg;
        // A null element leaves the tag out of the message; the attribute and value are still
        // shown.
        if (elem != null)
        {
            szMsg = "The value of an attribute is not unique. " +
                        "XML Tag: <" + elem.getNodeName() + "> " +
                        "Attribute: " + szAttribute + " Value: " + szValue;
        }
        else
        {
            szMsg = "The value of an attribute is not unique. Attribute: " + szAttribute + " Value: " + szValue;
        }

        return szMsg;
    }

    /**
     * Returns a message that should be emitted when a the value of an attribute
     * is not unique to the XML file being processed.
     *
     * @param szAttribute The XML attribute that we are checking
     * @param szValue The XML value stored in the XML attribute
     *
     * @return Returns a message.
     */
    public static String getUniqueValueMsg(String szAttribute, String szValue)
    {
        // The cast to Element avoids an ambiguous call between the two overloads.
        return getUniqueValueMsg((Element)null, szAttribute, szValue);
    }

    /**
     * Returns a message that should be emitted when there is a parsing error.
     *
     * @param szItem The item that we are parsing
     *
     * @return Returns a message.
     */
    public static String getParseErrorMsg(String szItem)
    {
        String szMsg = "A parsing error occured while processing an item. " +
                                        "Item: " + szItem;

        return szMsg;
    }

}
