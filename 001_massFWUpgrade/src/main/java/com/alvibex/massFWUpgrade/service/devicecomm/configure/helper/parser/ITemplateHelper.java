package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.parser;

import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.RetrieveTargetTemplateConstants;

import java.util.LinkedHashMap;

 /**
  * Package-private contract for parsers that can produce the MIB map of one named section of a
  * target template.
  */
 interface ITemplateHelper {

    /**
     * This interface defines the xml document helper method
     *
     * @param givenHeader the section header to read
     * @return the mib map of the given section
     * @throws Exception
     */
    LinkedHashMap<String, Object> getMibMap(final RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE givenHeader) throws Exception;
}
