/*
 * Powers on the unit named in the request through the PowerControl feature interface of the unit's
 * Nmm, then replies with a status child. Status starts at 1 and becomes 0 only when the unit, its
 * Nmm and the feature are all found and powerOn returns true.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;

import java.net.InetAddress;

import org.w3c.dom.Element;

public class PowerOnCmd extends UnitCmd
{
	public void execute( InetAddress remoteAddr, Element request, Element reply )
	{
		int nStatus = 1;
		
		Unit unit = getUnit( request );
		if ( unit != null )
		{
			Nmm nmm = unit.getNmm();
			if ( nmm != null )
			{
				PowerControlFeatureInterface pcfi = (PowerControlFeatureInterface)nmm.getFeatureInterface( "PowerControl" );
				if ( pcfi != null )
				{
					boolean bStatus = pcfi.powerOn( unit );
					if ( bStatus )
					{
						nStatus = 0;
					}
				}
			}
		}
				
		XmlHelper.createChildValue( reply, "status", "" + nStatus );
	}
}
