/*
 * Resolves the URL paths of icons for units, connections, tools and operations. Most public
 * methods first ask TypeMapping whether the internal type number is external. For external types
 * they find an NMM add-on, read its parsed XML data objects to reach an image set, and pick the
 * image by key, giving IMAGE_PREFIX plus the add-on's unique id, "/images/" and the image name.
 * Built-in types get fixed paths under /dsview/images/ built from a type or icon number. The
 * static methods run their lookups through the static tranz manager and rethrow failures as
 * NmmOperationException.
 */
package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.ImageMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Images;
import com.valtarex.dsview.server.util.nmm.metadata.OperationMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Operations;
import com.valtarex.dsview.server.util.nmm.metadata.ToolData;
import com.valtarex.dsview.server.util.nmm.metadata.Tools;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class ImageHelper {
	
	/**
	 * Every lookup in this class passes this shared static manager; Guice fills static fields only
	 * through static injection, so that must happen before any static method here runs.
	 */
	@Inject protected static TransactionManager tranz;
	@Inject protected TransactionManager transaction;
	private ImageHelper helper;
	
	//singleton instance variable
	private static ImageHelper m_oInstance = null;
	
	//URL prefix of the images provided by NMM add-ons
	public static final String IMAGE_PREFIX = "/dsview/protected/nmm/"; //$NON-NLS-1$
	
	//Gets the  instance of this helper
	private static ImageHelper getInstance() {
		// The single instance only serves the private lookup helpers below, and none of them read
		// instance fields.
		if(m_oInstance == null) {
			m_oInstance = new ImageHelper();
		}
		return m_oInstance;
	}
	
	/**
	 * 
	 * @param key - image key
	 * @param unit - the unit to fetch image
	 * 
	 * Returns complete path of the image for the unit,
	 * 1. If unit is created by nmm and it has given images return url of the image
	 * 2. Otherwise return the predefined image for the unit's category
	 * 3. If the unit is created by nmm but no image is found, return null
	 * @throws NmmOperationException
	 */
	
	public static String getUnitImagePath(String key, Unit unit) throws NmmOperationException {
		// Example: a built-in unit in category 2 with icon 3 yields
		// "/dsview/images/target-device-3.gif"; a built-in unit outside that category with type 5
		// yields "/dsview/images/appliance-5.gif".
		String unitImagePath = null;
		// get Nmm related to the unit
		try {
			Nmm nmm = unit.getNmm();
			int unitTypeInt = unit.getUnitType();
			// External unit types look for an add-on image through the unit's own NMM, not through
			// getAOwnerNmm as the other lookups do.
			if (TypeMapping.isExternalType(tranz, TypeMapping.UNIT_TYPE,
                                          unitTypeInt, -1)) {
                ImageMetaData imageData = getInstance().getUnitImageMetaData(
                        tranz, key, unitTypeInt, nmm);
                // If the NMM has no matching image, or the unit has no NMM, the code falls back to
                // built-in icons rather than returning null.
                if (imageData != null && nmm != null)
                    unitImagePath = IMAGE_PREFIX + nmm.getId("uniqueId")
                            + "/images/" + imageData.getName(); //$NON-NLS-1$
                else {
                    // no nmm image: fall back to the default image of the unit's category
                	if (unit.findCategory(tranz, 2)) {
                		
            			// A negative icon number is replaced with 1 and saved, so this branch
            			// never builds a negative path and later calls read the stored value.
            			if (unit.getIcon()<0) {
            				unit.setIcon(1);
            				unit.save();
            			}

            			unitImagePath = "/dsview/images/target-device-" + unit.getIcon() + ".gif";
            			
                	} else {
            			// An external unit outside category 2 with no add-on image gets
            			// appliance-1, whatever its type.
            			unitImagePath = "/dsview/images/appliance-1.gif";
                	}
                }
            } else
            {
            	// Built-in units use their icon number unchanged here, with no correction of
            	// negative values.
            	if (unit.findCategory(tranz, 2)) {
        			unitImagePath = "/dsview/images/target-device-" + unit.getIcon() + ".gif";
        		
            	} else {
            		unitImagePath = "/dsview/images/appliance-" + unit.getType() + ".gif";            		
            		
            	}
            }    
		}
		catch (NumberFormatException n )
		{
			// Number-format and SQL failures from the lookups both surface as
			// NmmOperationException, wrapping the original exception.
			throw new NmmOperationException(n);
		}
		catch (SQLException sql )
		{
			throw new NmmOperationException(sql);
		}
		return unitImagePath;
	}
	
	public static String getToolImagePath(String key, String unitType) throws NmmOperationException {
		String toolImagePath = null;
		
		
		
		return null;
		
	}
	
	public static String getConnectionTypeImagePath(String key, UnitConnection connection) throws NmmOperationException
	{
		String connTypeImagePath = null;
		// A null connection yields null without touching the database.
		if (connection == null)
			return null;
		try{
			int connTypeInt = connection.getType();
			// External connection types find their owning add-on with classification 1; a missing
			// add-on or a missing image leaves the result null, with no built-in fallback.
			if (TypeMapping.isExternalType(tranz, TypeMapping.CONNECTION_TYPE,
                                           connTypeInt, -1)) {
			
				// get the corresponding nmm addon
				Nmm nmm = getInstance().getAOwnerNmm(
						tranz, 1, connTypeInt);
				// get the image meta data
				ImageMetaData imageData = getInstance()
						.getConnectionImageMetaData(key, connTypeInt,
								nmm);
				if (imageData != null && nmm != null) {
					connTypeImagePath = IMAGE_PREFIX
							+ nmm.getId("uniqueId") + "/images/"
							+ imageData.getName(); //$NON-NLS-1$
				}
				
				
			} else {
				// Built-in example: connection type 4 maps to
				// "/dsview/images/unit-connection-4.gif".
				connTypeImagePath = "/dsview/images/unit-connection-"
						+ connTypeInt + ".gif";
			}
		}
		catch (NumberFormatException n )
		{
			throw new NmmOperationException(n);
		}
		catch (Exception e )
		{
			// This broad catch also wraps an NmmOperationException raised by
			// getConnectionImageMetaData, so callers see that exception nested inside another one.
			throw new NmmOperationException(e);
		}

		return connTypeImagePath;
	}
	public static String getToolImagePath(String key,int toolType) throws NmmOperationException {
		String toolImagePath = null;

		
		try {
			// External tools resolve in three steps: the type mapping gives the external value,
			// the add-on's tools data maps that value to an image set, and the images data picks
			// the entry for key; any missing step leaves null.
			if (TypeMapping.isExternalType(tranz,
					TypeMapping.TOOL_TYPE, toolType, -1)) {
				TypeMapping viewTypeObj = TypeMapping
						.findTypebyInternalValue(
								tranz,
								TypeMapping.TOOL_TYPE,
								toolType);
				// get the corresponding nmm addon
				NmmAddOn nmm = getInstance().getAOwnerNmm(
						tranz, 9, toolType);

				if (viewTypeObj != null && nmm != null) {
					// get the tools images xml data object
					Tools tools = (Tools) nmm
							.getXmlDataObject("tools");
					Images images = (Images) nmm
							.getXmlDataObject("images");
					if (tools != null && images != null) {
						ToolData viewerData = tools
								.getData(viewTypeObj.getExternalValue());
						ImageMetaData imageData = null;
						if (viewerData != null)
							imageData = images
									.getChild(viewerData
											.getImageSet(), key);
						if (imageData != null) {
							toolImagePath = IMAGE_PREFIX
									+ nmm.getId("uniqueId")
									+ "/images/"
									+ imageData.getName();
						}
					}
				}
			} else {
				// Built-in example: tool type 2 gives "/dsview/images/session-launch-2.gif".
				toolImagePath = "/dsview/images/session-launch-"
						+ toolType + ".gif";
			}
		} catch (SQLException sql) {
			throw new NmmOperationException(sql);
		}

		return toolImagePath;
		
	}
	
	private ImageMetaData getConnectionImageMetaData(String key, int connType, Nmm nmm)
    throws NmmOperationException {
	ImageMetaData imageData = null;
	try {
		// get the connection type object
		TypeMapping connTypeObj = TypeMapping
				.findTypebyInternalValue(tranz,
						TypeMapping.CONNECTION_TYPE, connType);
		// An unmapped connection type is an error rather than a null result.
		if (connTypeObj == null)
			throw new NmmOperationException(
					" Illegal Unit Type "
							+ connType);
		// get corresponding entry in the connection element
		if (nmm != null) {
			// The add-on's avctConnection element entry for the external value carries an
			// imageSetId, which together with key selects the image.
			ElementData unitElem = NmmElementHelper
					.getElementData(nmm, "avctConnection", connTypeObj.getExternalValue());
			// The cast holds for the values passed in by getConnectionTypeImagePath, because
			// getAOwnerNmm returns only an NmmAddOn or null.
			Images images = (Images) ((NmmAddOn) nmm)
					.getXmlDataObject("images");
			
			if (unitElem != null && images != null) {
				String imageSetId = (String)unitElem.getData("imageSetId");
				imageData = images
						.getChild(imageSetId, key);
				
			}
		}
	} catch (SQLException sql) {
		throw new NmmOperationException(sql);
	}

	return imageData;
	
}
	
	
	
	
	/**
	 * 
	 * @param key - image key
	 * @param unitType - the internal unit type
	 * @return the image meta object
	 * @throws NmmOperationException
	 */
	private ImageMetaData getUnitImageMetaData(TransactionManager tzm, String key, int unitType, Nmm nmm)
    throws NmmOperationException {
        ImageMetaData imageData = null;
        try {
            //get the unit type object
            TypeMapping unitTypeObj = TypeMapping.findTypebyInternalValue(tzm,
                    TypeMapping.UNIT_TYPE, unitType);
            // An unmapped unit type is an error rather than a null result.
            if (unitTypeObj == null)
                throw new NmmOperationException(" Illegal Unit Type "
                        + unitType);

            // get corresponding entry in the unit element
            if (nmm != null && nmm instanceof NmmAddOn) {
                // Reached only for NmmAddOn instances; any other Nmm, or no NMM at all, leaves the
                // result null.
                ElementData unitElem = NmmElementHelper
                    .getElementData(nmm, "avctUnit", unitTypeObj.getExternalValue());
                Images images = (Images) ((NmmAddOn) nmm).getXmlDataObject("images");
                if (unitElem != null && images != null) {
                	String imageSetId = (String)unitElem.getData("imageSetId");
                    imageData = images
                            .getChild(imageSetId, key);

                }
            }
        } catch (SQLException sql) {
            throw new NmmOperationException(sql);
        } 
        return imageData;
    }
	
	/**
	 * Returns the first definition whose unique id resolves through NmmFactory to an NmmAddOn,
	 * skipping null definitions and NMMs that are not add-ons; it returns null when nothing
	 * matches, including for a null or empty list.
	 */
	private NmmAddOn getAOwnerNmm(TransactionManager tzm, int classification, int typeValue) throws NmmOperationException
	{
		NmmAddOn nmm = null;
		try
		{
	    	Collection list = TypeMapping.getNmmDefs(tzm, classification, typeValue);
	    	if (list != null && list.size() > 0) //nmm was found
	    	{
	    		//get nmm def info
	    		Iterator iter = list.iterator();
	    		while(iter.hasNext()) //loop all nmms
	    		{
	    		    NmmDefinition aNmmDef = (NmmDefinition)iter.next();
	        		if (aNmmDef != null) //get the first one
	        		{
	        			// The unique id combines the definition's NMM id and domain name in the
	        			// same way that Identity builds the uniqueId stored for an add-on.
	        			String szNmmUniqueId = NmmHelper.getUniqueNmmId(aNmmDef.getNmmId(), aNmmDef.getDomainName());	        	    		
	        	    	Nmm aNmm = NmmFactory.getNmm("uniqueId", szNmmUniqueId);
	        			if (aNmm instanceof NmmAddOn)
	        			{
	        				nmm = (NmmAddOn)aNmm;
	        				break;	
	        			}	        			        			
	        		}	    			    		   
	    		} //loop-all nmm
	       	}
		}	       	
    	catch (SQLException sql) {
    		throw new NmmOperationException(sql);
    	}
		return nmm;

	}
	
	
	
	
	public static String getOperationImagePath(String key, int nOperType) throws NmmOperationException
	{
		String szOperImagePath = null;
		// get Nmm related to the operation type
		try {
			// Operations look up their owner with classification 8; unlike units, connections and
			// tools, a non-external operation type has no built-in path and returns null.
			if (TypeMapping.isExternalType(tranz, TypeMapping.OPERATION_TYPE,
                                          nOperType, -1)) {
                TypeMapping operObj = TypeMapping.findTypebyInternalValue(tranz,
                        TypeMapping.OPERATION_TYPE, nOperType);
                // get the corresponding nmm addon
                NmmAddOn nmm = getInstance()
                        .getAOwnerNmm(
                                tranz,
                                8,
                                nOperType);

                if (operObj != null && nmm != null) {
                    // get the operations and images objects
                    Operations opers = (Operations) nmm
                            .getXmlDataObject("operations");
                    Images images = (Images) nmm
                            .getXmlDataObject("images");
                    if (opers != null && images != null) {
                        // Operation metadata is found by the type's external value; its image set
                        // and key then choose the image.
                        OperationMetaData operData = opers
                                .getOperationDatabyType(operObj.getExternalValue());
                        ImageMetaData imageData = null;
                        if (operData != null)
                            imageData = images
                                    .getChild(operData.getImageSet(), key);
                        if (imageData != null) {
                            szOperImagePath = IMAGE_PREFIX
                                    + nmm.getId("uniqueId")
                                    + "/images/" + imageData.getName();
                        }
                    }
                }
            }
		}
		catch (SQLException sql )
		{
			throw new NmmOperationException(sql);
		}
		return szOperImagePath;
	}
	
	
}
