package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConnectionInformation
{
    private final String packedUserName;

    private String userName;
    private Domain userDomain;
    private Long applianceOID;
    private Long targetDeviceOID;
    private Long portNumber;
    private boolean isAcknowledged = false;
    private boolean multipleConnections = false;
    private boolean m_bSol = false;

    public ConnectionInformation(String packedUserName)
    {
        this.packedUserName = packedUserName;
    }

    public Domain getUserDomain()
    {
        return userDomain;
    }

    public Long getApplianceOID()
    {
        return applianceOID;
    }

    public String getPackedUserName()
    {
        return packedUserName;
    }

    public Long getPortNumber()
    {
        return portNumber;
    }

    public Long getTargetDeviceOID()
    {
        return targetDeviceOID;
    }

    public String getUserName()
    {
        return userName;
    }

    public boolean IsAcknowledged()
    {
        return isAcknowledged;
    }
    
    public boolean IsSol()
    {
        return m_bSol;
    }
    
    /**
     * True if more than one connection was found and they could not be
     * narrowed down to a single serial connection.
     */
    public boolean hasMultipleConnections() {
        return multipleConnections ;
    }
    
    public void initialize() throws UnitNotFoundException
    {
        String[] parsedUserName = parsePackedUserName(packedUserName);
        if ((parsedUserName.length < 2) || (parsedUserName.length > 4))
        {
            throw new UnitNotFoundException("Bad Arguments");
        }

        try {
            resolveUserName(parsedUserName[0]);
            // if we have three args and the third one is "sol"
            if (parsedUserName.length == 3  && (parsedUserName[2].toLowerCase().compareTo("sol") == 0)) {
                m_bSol = true;
                parsedUserName = new String[]{parsedUserName[0], parsedUserName[1]};
            }
            // If it´s three, it could be Ackno and no Port (passtrough
            // new\resync)
            if (parsedUserName.length >= 3)
                isAcknowledged = "Ackno".equals(parsedUserName[parsedUserName.length - 1]);
            // it´s four arguments or in the case of three it´s not a Ackno( a port)
            if ((parsedUserName.length == 4) || ((parsedUserName.length == 3) && (!isAcknowledged))) 
                portNumber = Long.parseLong(parsedUserName[2]);
            else
                portNumber = -1L;
            
            Unit unit = findTargetDevice(parsedUserName[1]);
            List connectionList = UnitConnection.findAll("m_lTargetSideUnitId = ?",
                    new Object[]
                    { new Long(unit.getOid())});
            if (portNumber >= 0)
                connectionList = findTargetConnection(UnitConnection.findAll(
                        "m_lUserSideUnitId = ?", new Object[]
                        { new Long(unit.getOid())}), portNumber.intValue());
                
            if (connectionList.size() == 0)
                applianceOID = unit.getOid();
            else if(connectionList.size() == 1)
            {
                UnitConnection unitConnection = (UnitConnection)connectionList.get(0);
                portNumber = (long)unitConnection.getUserPort();
                applianceOID = unitConnection.getUserSideUnit().getOid();
                targetDeviceOID = unitConnection.getTargetSideUnit().getOid();
            }
            else if(connectionList.size() > 1) 
                  if(!multipleConnectionsHaveSerialType(connectionList))                  
                      multipleConnections = true;
            
        } catch (SQLException e)
        {
            Trace.logError(getClass().getName(), "initialize", e);
            throw new UnitNotFoundException(e.getMessage());
        } catch (NumberFormatException e)
        {
            Trace.logError(getClass().getName(), "initialize", e);
            throw new UnitNotFoundException(e.getMessage());
        } 
    }

    private boolean multipleConnectionsHaveSerialType(List connectionList) throws SQLException {
        boolean bIsSerial = false;
        int nNumberOfSerialConnections = 0;
        if (connectionList != null)
        {
           int nNumberOfConnections= connectionList.size();
            for (int i =0; i < nNumberOfConnections; i++){
               UnitConnection unitConnection = (UnitConnection)connectionList.get(i);
               // type 2 is a serial connection
               if(unitConnection.getType()==2){
                   portNumber = (long)unitConnection.getUserPort();
                   applianceOID = unitConnection.getUserSideUnit().getOid();
                   targetDeviceOID = unitConnection.getTargetSideUnit().getOid();
                   nNumberOfSerialConnections++;
               }
           }           
           if (nNumberOfSerialConnections == 1)
               bIsSerial = true;
        }
        return bIsSerial;
    }
          
    /**
     * Separate user domain name from the user name.
     * 
     * @param userNameAndDomain - User name with domain name. Domain is optional
     * @throws SQLException
     * @throws UnitNotFoundException - when no user domain was found
     */
    private void resolveUserName(String userNameAndDomain) throws UnitNotFoundException, SQLException
    {
        userDomain = Domain.findTopLevelDomain();
        userName = userNameAndDomain;

        if (userNameAndDomain.contains("/"))
        {
            String[] parseResult = userNameAndDomain.split("/");

            userName = parseResult[1];
            userDomain = Domain.find("m_szName = ?", new Object[]
            { parseResult[0] });

            if (userDomain == null)
            {
                throw new UnitNotFoundException("Could not find user domain");
            }
        }
    }

    /**
     * Finds target device we want to connect to
     * 
     * @param domainAndUnitName - name of the unit optionally with name of the domain
     * @throws SQLException
     * @throws UnitNotFoundException - when target device could not be found
     */
    private Unit findTargetDevice(String domainAndUnitName) throws SQLException, UnitNotFoundException
    {
        Domain targetDomain = userDomain;
        String unitName = domainAndUnitName;

        if (domainAndUnitName.contains("/"))
        {
            String[] parseResult = domainAndUnitName.split("/");

            unitName = parseResult[1];
            List subDomainList = Domain.findSubDomains(userDomain.getOid());
            targetDomain = resolveDomain(subDomainList, parseResult[0]);
        }

        List unitList = Unit.findAllByDomainAndName(targetDomain, unitName);
        
        if (0 == unitList.size())
            throw new UnitNotFoundException(unitName);

        Unit unit = (Unit)unitList.get(0);
        targetDeviceOID = unit.getOid();
        return unit;
    }
    
    /**
     * Finds the sub domain with the given name.
     * 
     * @param subDomainList List of sub domains
     * @param domainName Domain name
     * @return Selected domain
     * @throws UnitNotFoundException when no domain has the given name
     */
    private Domain resolveDomain(List subDomainList, String domainName) throws UnitNotFoundException
    {
        for (Object domainElement : subDomainList)
        {
            Domain domain = (Domain)domainElement;

            if (domain.getName().equals(domainName))
            {
                return domain;
            }
        }

        throw new UnitNotFoundException("Domain not target domain not found");
    }
    
    /**
     * Splits the application level user name at unescaped colons into the actual user name,
     * target device and further arguments. An escaped colon ("\:") is kept as a colon.
     * 
     * @param packedUserName - Application level user name.
     * @return array containing user name, target device and further arguments
     */
    private String[] parsePackedUserName(String packedUserName)
    {
        String temporary = packedUserName.replaceAll("\\\\:", "\0");
        String[] tokens = temporary.split(":");

        for (int index = 0; index < tokens.length; index++)
        {
            tokens[index] = tokens[index].replaceAll("\0", ":");
        }

        return tokens;
    }
    
    private List findTargetConnection(List listUC, int nPort)
    {
        Unit unitAppliance = null;
        UnitConnection ucAppliance = null;
        List targetUCList = new ArrayList();
        Iterator iter = listUC.iterator();
        while (iter.hasNext())
        {
            ucAppliance = (UnitConnection) iter.next();
            if (ucAppliance.getUserPort() == nPort)
            {
                targetUCList.add(ucAppliance);
            }
        }
        return targetUCList;
    }
    
}
