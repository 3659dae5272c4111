/*
 * Turns enterprise SNMP traps from a unit into one of two results. A UnitStatus describes the
 * current state of connections, and a UnitSyncInfo carries a small DiscoveredUnit graph that
 * describes a topology or naming change. Each of the two public entry points logs the trap,
 * switches on the specific trap id and hands the TrapEvent to one per-id method. Most per-id
 * methods first check the varbind count and then read varbinds by fixed position. They return null
 * when the count check fails or a typed read throws IllegalArgumentException. The sync methods
 * share helper builders that hang server, switch, power-controller and socket units off a fresh
 * appliance unit, and SPC_PORT_OFFSET folds a power device and port into one number.
 */
package com.valtarex.dsview.server.nmms.trapstatus;

import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.nmms.status.DsrStatusSupport;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.trap.TrapEvent;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;
import com.valtarex.lib.debug.Trace;

import org.opennms.protocols.snmp.SnmpOctetString;

/**
 * Overrides the two enterprise-trap hooks of BasicTrapStatusSupport. Because each per-id method is
 * protected or public, a subclass can override one of them on its own while the dispatch switches
 * stay as they are. The class declares no instance fields, so the per-id methods work only from
 * the TrapEvent they are given.
 */
public class DsrTrapStatusSupport extends BasicTrapStatusSupport
{

   /**
    * Context string passed to each Trace.logInfo call in this class.
    */
   private static final String TRACE_CONTEXT =
      "DsrTrapStatusSupport";
   
   /**
    * Multiplier that folds a device number and a port into one index: device 3, port 7 gives 3 *
    * 100 + 7 = 307. getPowerDevicePortNumber uses it for status traps 43 and 44, and
    * createPwrCtrlConnection uses it for connection ids, so changing it shifts both numberings
    * together.
    */
   public static final int SPC_PORT_OFFSET = 100;   

   /**
    * Dispatches a status trap by specific id to the matching getStatusInfoFromTrapN method and
    * returns that result unchanged, which is null when the method rejects the trap as malformed.
    * Callers must therefore handle null. Ids without a case, including sync-only ids such as 9 or
    * 29, are not rejected: they still yield a UnitStatus for the unit's oid, but with no
    * connection entries. Trap 14 also appears in the sync dispatcher below.
    */
   @Override
   public UnitStatus getStatusInfoFromEnterpriseTrap( TrapEvent trapEvent )
      throws NmmOperationException
   {
      UnitStatus unitStatus = null;

      // Logged before dispatch, so each trap reaching this method is recorded with its agent
      // address and id, even one that is later rejected as malformed.
      Trace.logInfo( TRACE_CONTEXT,
         "Enterprise Trap: Agent[" + trapEvent.getAgentHostAddress()
            + "] " + "SpecificId[" + trapEvent.getSpecificTrapId() + "]" );

      // Each case only forwards the TrapEvent. Ids 2 to 7 and 45 to 50 describe one session
      // connection, 43 and 44 describe a power-port connection, and 14 carries an aggregate byte
      // string.
      switch ( trapEvent.getSpecificTrapId() )
      {
      case 2:
         unitStatus = getStatusInfoFromTrap2( trapEvent );
         break;
      case 3:
         unitStatus = getStatusInfoFromTrap3( trapEvent );
         break;
      case 4:
         unitStatus = getStatusInfoFromTrap4( trapEvent );
         break;
      case 5:
         unitStatus = getStatusInfoFromTrap5( trapEvent );
         break;
      case 6:
         unitStatus = getStatusInfoFromTrap6( trapEvent );
         break;
      case 7:
         unitStatus = getStatusInfoFromTrap7( trapEvent );
         break;
      case 14:
         unitStatus = getStatusInfoFromTrap14( trapEvent );
         break;
      case 43:
         unitStatus = getStatusInfoFromTrap43( trapEvent );
         break;
      case 44:
         unitStatus = getStatusInfoFromTrap44( trapEvent );
         break;
      case 45:
         unitStatus = getStatusInfoFromTrap45( trapEvent );
         break;
      case 46:
         unitStatus = getStatusInfoFromTrap46( trapEvent );
         break;
      case 47:
         unitStatus = getStatusInfoFromTrap47( trapEvent );
         break;
      case 48:
         unitStatus = getStatusInfoFromTrap48( trapEvent );
         break;
      case 49:
         unitStatus = getStatusInfoFromTrap49( trapEvent );
         break;
      case 50:
         unitStatus = getStatusInfoFromTrap50( trapEvent );
         break;
      // An unlisted id gets a status with the same oid, false flag and code 2 that the per-id
      // methods use, but nothing is added to it.
      default:
         unitStatus = new UnitStatus( trapEvent.getUnit().getOid(), false,
            2 );
         break;
      }

      return unitStatus;
   }

   /*
    * The Following methods are the default methods called for the particular
    * specific trap Id
    */

   protected UnitStatus getStatusInfoFromTrap2( TrapEvent trapEvent )
   {
      // Trap 2 carries five varbinds: user name, server name, input port, adaptor string and
      // switch channel, at positions 0 to 4. It produces one connection entry with no session
      // count attached.
      final int MINIMUM_VARBINDS_REQUIRED = 5;

      final int USERNAME_VARBIND_INDEX = 0;
      final int SERVERNAME_VARBIND_INDEX = 1;
      final int PORT_VARBIND_INDEX = 2;
      final int IQADAPTOR_VARBIND_INDEX = 3;
      final int CHANNEL_VARBIND_INDEX = 4;

      // A trap with too few varbinds is dropped with null rather than read in part.
      // getStatusInfoFromEnterpriseTrap passes that null straight on to its caller.
      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      // These starting values are only placeholders. After the try, the method has either assigned
      // all five fields or already returned null.
      String szUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;

      // All reads share one try block. A single bad varbind, meaning an IllegalArgumentException
      // from either typed getter, therefore discards the whole trap instead of producing a status
      // with some fields left at their defaults.
      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      // The status is keyed by the unit's oid. Each UnitStatus built in this class uses the same
      // false flag and code 2.
      UnitStatus unitStatus =
         new UnitStatus( trapEvent.getUnit().getOid(), false,
            2 );
      // The connection is built as (port, channel, 1, adaptor, 2, 2). Traps 45 and 48 differ only
      // by putting 3 in the fifth argument. The session traps choose the last argument, 1 or 2,
      // from their session count.
      ConnectionStatus connectionStatus =
         new ConnectionStatus( nInputPort, nSwitchChannel,
            1, szIqAdaptor,
            2,
            2 );
      // The target user is null, session tracking is off and the count is 0, because trap 2
      // carries no active-session varbind, unlike trap 3.
      connectionStatus.setSessionDetails( szUserName, szServerName, null,
         false, 0 );
      unitStatus.addConnectionStatus( connectionStatus );

      // The result holds exactly one connection entry.
      return unitStatus;
   }

   /**
    * Trap 3 has trap 2's five varbinds plus an active-session count at position 5, so six are
    * required. The count decides one constructor argument and is also stored with the session
    * details.
    */
   protected UnitStatus getStatusInfoFromTrap3( TrapEvent trapEvent )
   {

      final int MINIMUM_VARBINDS_REQUIRED = 6;

      final int USERNAME_VARBIND_INDEX = 0;
      final int SERVERNAME_VARBIND_INDEX = 1;
      final int PORT_VARBIND_INDEX = 2;
      final int IQADAPTOR_VARBIND_INDEX = 3;
      final int CHANNEL_VARBIND_INDEX = 4;
      final int ACTIVE_SESSION_VARBIND_INDEX = 5;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      // Placeholders only; a failed read returns null before any of them is used.
      String szUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;
      int nActiveSessions = 0;

      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
         // The count is a signed int, and zero and negative values both take the first branch
         // below.
         nActiveSessions =
            trapEvent
               .getSnmpInt32VarBindValue( ACTIVE_SESSION_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      UnitStatus unitStatus = null;

      // The two branches differ only in the last ConnectionStatus argument: 1 when the count is 0
      // or less, 2 when it is 1 or more. For example, a count of 0 gives (port, channel, 1,
      // adaptor, 2, 1), and a count of 3 gives (port, channel, 1, adaptor, 2, 2). Both branches
      // pass the raw count on to setSessionDetails.
      if ( nActiveSessions <= 0 )
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               2,
               1 );
         // Session tracking is switched on, and the raw count, which may be 0 or negative, is
         // stored as given.
         connectionStatus.setSessionDetails( szUserName, szServerName,
            null, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }
      else
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               2,
               2 );
         connectionStatus.setSessionDetails( szUserName, szServerName,
            null, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }

      return unitStatus;
   }

   /**
    * Trap 4 adds a target user name at position 1. This moves server, port, adaptor, channel and
    * session count one place to the right, so seven varbinds are needed.
    */
   protected UnitStatus getStatusInfoFromTrap4( TrapEvent trapEvent )
   {

      final int MINIMUM_VARBINDS_REQUIRED = 7;

      final int USERNAME_VARBIND_INDEX = 0;
      final int TARGETUSERNAME_VARBIND_INDEX = 1;
      final int SERVERNAME_VARBIND_INDEX = 2;
      final int PORT_VARBIND_INDEX = 3;
      final int IQADAPTOR_VARBIND_INDEX = 4;
      final int CHANNEL_VARBIND_INDEX = 5;
      final int ACTIVE_SESSION_VARBIND_INDEX = 6;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szUserName = "";
      String szTargetUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;
      int nActiveSessions = 0;

      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szTargetUserName =
            trapEvent.getSnmpOctetStringVarBindValue(
               TARGETUSERNAME_VARBIND_INDEX ).toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
         nActiveSessions =
            trapEvent
               .getSnmpInt32VarBindValue( ACTIVE_SESSION_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      UnitStatus unitStatus = null;

      // Same count rule as trap 3: a count of 0 or less selects last argument 1, and anything
      // higher selects 2.
      if ( nActiveSessions <= 0 )
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               2,
               1 );
         // The target user name goes in the first slot, where trap 3 puts the user name. The
         // trap's own user name goes in the third slot, which trap 3 leaves null. Keep this order
         // when editing: all three are Strings, so the compiler cannot catch a swap.
         connectionStatus.setSessionDetails( szTargetUserName,
            szServerName, szUserName, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }
      else
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               2,
               2 );
         connectionStatus.setSessionDetails( szTargetUserName,
            szServerName, szUserName, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }

      return unitStatus;
   }

   /**
    * Trap 5 reads the same five positions as trap 2, with user name at 0 and server name at 1
    * despite the order of the constants below. It builds a status with the same shape and codes as
    * trap 2.
    */
   protected UnitStatus getStatusInfoFromTrap5( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 5;

      final int SERVERNAME_VARBIND_INDEX = 1;
      final int USERNAME_VARBIND_INDEX = 0;
      final int PORT_VARBIND_INDEX = 2;
      final int IQADAPTOR_VARBIND_INDEX = 3;
      final int CHANNEL_VARBIND_INDEX = 4;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;

      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      // Same codes as trap 2, so a consumer of the result cannot tell traps 2 and 5 apart.
      UnitStatus unitStatus =
         new UnitStatus( trapEvent.getUnit().getOid(), false,
            2 );
      ConnectionStatus connectionStatus =
         new ConnectionStatus( nInputPort, nSwitchChannel,
            1, szIqAdaptor,
            2,
            2 );
      connectionStatus.setSessionDetails( szUserName, szServerName, null,
         false, 0 );
      unitStatus.addConnectionStatus( connectionStatus );

      return unitStatus;
   }

   /**
    * Trap 6 mirrors trap 3: six varbinds with the session count at position 5, and the same branch
    * on that count.
    */
   protected UnitStatus getStatusInfoFromTrap6( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 6;

      final int SERVERNAME_VARBIND_INDEX = 1;
      final int USERNAME_VARBIND_INDEX = 0;
      final int PORT_VARBIND_INDEX = 2;
      final int IQADAPTOR_VARBIND_INDEX = 3;
      final int CHANNEL_VARBIND_INDEX = 4;
      final int ACTIVE_SESSION_VARBIND_INDEX = 5;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;
      int nActiveSessions = 0;

      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
         nActiveSessions =
            trapEvent
               .getSnmpInt32VarBindValue( ACTIVE_SESSION_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      UnitStatus unitStatus = null;

      // A count of 0 or below gives last argument 1, so a count of -1 is treated the same as 0.
      if ( nActiveSessions <= 0 )
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               2,
               1 );
         connectionStatus.setSessionDetails( szUserName, szServerName,
            null, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }
      else
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               2,
               2 );
         connectionStatus.setSessionDetails( szUserName, szServerName,
            null, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }

      return unitStatus;
   }

   /**
    * Trap 7 uses trap 4's seven-varbind layout and produces the same output. It reads the adaptor
    * before the port, which changes nothing because each read goes to a fixed index.
    */
   protected UnitStatus getStatusInfoFromTrap7( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 7;

      final int USERNAME_VARBIND_INDEX = 0;
      final int TARGETUSERNAME_VARBIND_INDEX = 1;
      final int SERVERNAME_VARBIND_INDEX = 2;
      final int PORT_VARBIND_INDEX = 3;
      final int IQADAPTOR_VARBIND_INDEX = 4;
      final int CHANNEL_VARBIND_INDEX = 5;
      final int ACTIVE_SESSION_VARBIND_INDEX = 6;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szUserName = "";
      String szTargetUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;
      int nActiveSessions = 0;

      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szTargetUserName =
            trapEvent.getSnmpOctetStringVarBindValue(
               TARGETUSERNAME_VARBIND_INDEX ).toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         // The order of reads inside the try does not matter; any failure still drops the whole
         // trap.
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
         nActiveSessions =
            trapEvent
               .getSnmpInt32VarBindValue( ACTIVE_SESSION_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      UnitStatus unitStatus = null;

      if ( nActiveSessions <= 0 )
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               2,
               1 );
         // As in trap 4, the target user goes first and the trap's user name third.
         connectionStatus.setSessionDetails( szTargetUserName,
            szServerName, szUserName, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }
      else
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               2,
               2 );
         connectionStatus.setSessionDetails( szTargetUserName,
            szServerName, szUserName, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }

      return unitStatus;
   }

   /**
    * Trap 14 carries a single octet string at position 0 holding an aggregate status. The string
    * is handed over undecoded instead of being split into per-field varbinds.
    */
   protected UnitStatus getStatusInfoFromTrap14( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 1;

      final int AGG_STATUS_VARBIND_INDEX = 0;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      // Stays null if the getter returns null rather than throwing, which the check below handles.
      SnmpOctetString aggStatus = null;

      try
      {
         aggStatus =
            trapEvent
               .getSnmpOctetStringVarBindValue( AGG_STATUS_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      // A null octet string is treated like a malformed trap, so no empty status is produced for
      // it.
      if ( aggStatus == null )
      {
         return null;
      }

      // The raw bytes are not parsed here. DsrStatusSupport.addConnectionStatusInfo is left to
      // fill unitStatus from them, so the byte layout is owned by that class.
      byte[] abyAggServerStatus = aggStatus.getString();

      UnitStatus unitStatus =
         new UnitStatus( trapEvent.getUnit().getOid(), false,
            2 );
      DsrStatusSupport.addConnectionStatusInfo( unitStatus,
         abyAggServerStatus );

      // Unlike the other status traps, the number of connection entries here depends on what
      // addConnectionStatusInfo adds.
      return unitStatus;
   }

   /**
    * Trap 43 needs four varbinds but reads only the port at position 1 and the channel at position
    * 2. A fifth varbind, when present, gives the device number. The port is rewritten into a
    * combined port-and-device index before it is stored.
    */
   public UnitStatus getStatusInfoFromTrap43( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 4;
      final int PORT_VARBIND_INDEX = 1;
      final int CHANNEL_VARBIND_INDEX = 2;
      final int DEVICE_VARBIND_INDEX = 4;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      int nInputPort = 0;
      int nSwitchChannel = 0;
      // A value of -1 marks the device as absent, and getPowerDevicePortNumber then treats it the
      // same as device 1.
      int nDevice = -1;

      try
      {
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      // the device varbind is optional
      if ( trapEvent.isVarBindLengthValid( 5 ) )
      {
         // The device varbind is optional, yet if a fifth varbind is present and cannot be read as
         // an int, the whole trap is still dropped.
         try
         {
            nDevice =
               trapEvent
                  .getSnmpInt32VarBindValue( DEVICE_VARBIND_INDEX );
         }
         catch ( IllegalArgumentException ia )
         {
            return null;
         }
      }
      // The reported port becomes a combined index. Port 4 with no device varbind gives 100 + 4 =
      // 104; port 4 on device 2 gives 2 * 100 + 4 = 204.
      nInputPort = this.getPowerDevicePortNumber( nInputPort, nDevice );

      UnitStatus unitStatus =
         new UnitStatus( trapEvent.getUnit().getOid(), false,
            2 );

      // Uses the five-argument ConnectionStatus form with no adaptor or session data. Code 2 here,
      // versus 3 in trap 44, is the only difference between the two traps.
      unitStatus.addConnectionStatus( new ConnectionStatus( nInputPort,
         nSwitchChannel, 2, 0, 0 ) );

      return unitStatus;
   }

   /**
    * Trap 44 is parsed exactly like trap 43: four varbinds required, port at 1, channel at 2 and
    * an optional device at 4.
    */
   public UnitStatus getStatusInfoFromTrap44( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 4;
      final int PORT_VARBIND_INDEX = 1;
      final int CHANNEL_VARBIND_INDEX = 2;
      final int DEVICE_VARBIND_INDEX = 4;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      int nInputPort = 0;
      int nSwitchChannel = 0;
      int nDevice = -1;

      try
      {
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      // the device varbind is optional
      if ( trapEvent.isVarBindLengthValid( 5 ) )
      {
         try
         {
            nDevice =
               trapEvent
                  .getSnmpInt32VarBindValue( DEVICE_VARBIND_INDEX );
         }
         catch ( IllegalArgumentException ia )
         {
            return null;
         }
      }

      // Applied after the optional device read, so nDevice is either the trap's value or -1.
      nInputPort = this.getPowerDevicePortNumber( nInputPort, nDevice );

      UnitStatus unitStatus =
         new UnitStatus( trapEvent.getUnit().getOid(), false,
            2 );

      // Code 3 here, in place of trap 43's 2.
      unitStatus.addConnectionStatus( new ConnectionStatus( nInputPort,
         nSwitchChannel, 3, 0, 0 ) );

      return unitStatus;
   }

   /**
    * Trap 45 repeats trap 2's five-varbind layout. The only change in the result is 3 in place of
    * 2 in the fifth ConnectionStatus argument.
    */
   protected UnitStatus getStatusInfoFromTrap45( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 5;

      final int USERNAME_VARBIND_INDEX = 0;
      final int SERVERNAME_VARBIND_INDEX = 1;
      final int PORT_VARBIND_INDEX = 2;
      final int IQADAPTOR_VARBIND_INDEX = 3;
      final int CHANNEL_VARBIND_INDEX = 4;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;

      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      UnitStatus unitStatus =
         new UnitStatus( trapEvent.getUnit().getOid(), false,
            2 );
      // Same as trap 2 except for the fifth argument, 3.
      ConnectionStatus connectionStatus =
         new ConnectionStatus( nInputPort, nSwitchChannel,
            1, szIqAdaptor,
            3,
            2 );
      connectionStatus.setSessionDetails( szUserName, szServerName, null,
         false, 0 );
      unitStatus.addConnectionStatus( connectionStatus );

      return unitStatus;
   }

   /**
    * Trap 46 follows trap 3's six-varbind layout and count branch, with 3 in the fifth
    * ConnectionStatus argument.
    */
   protected UnitStatus getStatusInfoFromTrap46( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 6;

      final int USERNAME_VARBIND_INDEX = 0;
      final int SERVERNAME_VARBIND_INDEX = 1;
      final int PORT_VARBIND_INDEX = 2;
      final int IQADAPTOR_VARBIND_INDEX = 3;
      final int CHANNEL_VARBIND_INDEX = 4;
      final int ACTIVE_SESSION_VARBIND_INDEX = 5;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;
      int nActiveSessions = 0;

      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
         nActiveSessions =
            trapEvent
               .getSnmpInt32VarBindValue( ACTIVE_SESSION_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      UnitStatus unitStatus = null;

      // As in trap 3, a count of 0 or less selects last argument 1, and anything higher selects 2.
      if ( nActiveSessions <= 0 )
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               3,
               1 );
         connectionStatus.setSessionDetails( szUserName, szServerName,
            null, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }
      else
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               3,
               2 );
         connectionStatus.setSessionDetails( szUserName, szServerName,
            null, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }

      return unitStatus;
   }

   /**
    * Trap 47 follows trap 4's seven-varbind layout, its target-user-first session details and its
    * count branch, with 3 in the fifth ConnectionStatus argument.
    */
   protected UnitStatus getStatusInfoFromTrap47( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 7;

      final int USERNAME_VARBIND_INDEX = 0;
      final int TARGETUSERNAME_VARBIND_INDEX = 1;
      final int SERVERNAME_VARBIND_INDEX = 2;
      final int PORT_VARBIND_INDEX = 3;
      final int IQADAPTOR_VARBIND_INDEX = 4;
      final int CHANNEL_VARBIND_INDEX = 5;
      final int ACTIVE_SESSION_VARBIND_INDEX = 6;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szUserName = "";
      String szTargetUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;
      int nActiveSessions = 0;

      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szTargetUserName =
            trapEvent.getSnmpOctetStringVarBindValue(
               TARGETUSERNAME_VARBIND_INDEX ).toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
         nActiveSessions =
            trapEvent
               .getSnmpInt32VarBindValue( ACTIVE_SESSION_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      UnitStatus unitStatus = null;

      if ( nActiveSessions <= 0 )
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               3,
               1 );
         // The target user goes first and the trap's user name third, as in traps 4 and 7.
         connectionStatus.setSessionDetails( szTargetUserName,
            szServerName, szUserName, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }
      else
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               3,
               2 );
         connectionStatus.setSessionDetails( szTargetUserName,
            szServerName, szUserName, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }

      return unitStatus;
   }

   /**
    * Trap 48 is trap 45 with the first two positions swapped: server name at 0 and user name at 1.
    * Reading them by the wrong index would silently swap the names, because both are octet
    * strings.
    */
   protected UnitStatus getStatusInfoFromTrap48( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 5;

      final int SERVERNAME_VARBIND_INDEX = 0;
      final int USERNAME_VARBIND_INDEX = 1;
      final int PORT_VARBIND_INDEX = 2;
      final int IQADAPTOR_VARBIND_INDEX = 3;
      final int CHANNEL_VARBIND_INDEX = 4;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;

      try
      {
         // The user name comes from position 1 here, not from position 0 as in trap 45.
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      UnitStatus unitStatus =
         new UnitStatus( trapEvent.getUnit().getOid(), false,
            2 );
      ConnectionStatus connectionStatus =
         new ConnectionStatus( nInputPort, nSwitchChannel,
            1, szIqAdaptor,
            3,
            2 );
      connectionStatus.setSessionDetails( szUserName, szServerName, null,
         false, 0 );
      unitStatus.addConnectionStatus( connectionStatus );

      return unitStatus;
   }

   /**
    * Trap 49 is trap 46 with server name at 0 and user name at 1. The rest of the layout, the
    * count branch and code 3 are unchanged.
    */
   protected UnitStatus getStatusInfoFromTrap49( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 6;

      final int SERVERNAME_VARBIND_INDEX = 0;
      final int USERNAME_VARBIND_INDEX = 1;
      final int PORT_VARBIND_INDEX = 2;
      final int IQADAPTOR_VARBIND_INDEX = 3;
      final int CHANNEL_VARBIND_INDEX = 4;
      final int ACTIVE_SESSION_VARBIND_INDEX = 5;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;
      int nActiveSessions = 0;

      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
         nActiveSessions =
            trapEvent
               .getSnmpInt32VarBindValue( ACTIVE_SESSION_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      UnitStatus unitStatus = null;

      if ( nActiveSessions <= 0 )
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               3,
               1 );
         connectionStatus.setSessionDetails( szUserName, szServerName,
            null, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }
      else
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               3,
               2 );
         connectionStatus.setSessionDetails( szUserName, szServerName,
            null, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }

      return unitStatus;
   }

   /**
    * Trap 50 is trap 47 with server name at position 1 and target user name at position 2, the
    * reverse of traps 4, 7 and 47. Port, adaptor, channel and count stay at positions 3 to 6.
    */
   protected UnitStatus getStatusInfoFromTrap50( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 7;

      final int USERNAME_VARBIND_INDEX = 0;
      final int TARGETUSERNAME_VARBIND_INDEX = 2;
      final int SERVERNAME_VARBIND_INDEX = 1;
      final int PORT_VARBIND_INDEX = 3;
      final int IQADAPTOR_VARBIND_INDEX = 4;
      final int CHANNEL_VARBIND_INDEX = 5;
      final int ACTIVE_SESSION_VARBIND_INDEX = 6;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szUserName = "";
      String szTargetUserName = "";
      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;
      int nActiveSessions = 0;

      try
      {
         szUserName =
            trapEvent
               .getSnmpOctetStringVarBindValue( USERNAME_VARBIND_INDEX )
               .toString();
         szTargetUserName =
            trapEvent.getSnmpOctetStringVarBindValue(
               TARGETUSERNAME_VARBIND_INDEX ).toString();
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
         nActiveSessions =
            trapEvent
               .getSnmpInt32VarBindValue( ACTIVE_SESSION_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      UnitStatus unitStatus = null;

      if ( nActiveSessions <= 0 )
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               3,
               1 );
         // The target user still goes first and the trap's user name third, matching trap 47.
         connectionStatus.setSessionDetails( szTargetUserName,
            szServerName, szUserName, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }
      else
      {
         unitStatus =
            new UnitStatus( trapEvent.getUnit().getOid(), false,
               2 );
         ConnectionStatus connectionStatus =
            new ConnectionStatus( nInputPort, nSwitchChannel,
               1, szIqAdaptor,
               3,
               2 );
         connectionStatus.setSessionDetails( szTargetUserName,
            szServerName, szUserName, true, nActiveSessions );
         unitStatus.addConnectionStatus( connectionStatus );
      }

      return unitStatus;
   }

   /**
    * Dispatches a trap by specific id to the matching getUnitSyncInfoFromTrapN method. Unlike the
    * status dispatcher it has no default case, so an unlisted id such as 2 or 43 returns null, as
    * does a malformed trap. Trap 14 is listed in both dispatchers.
    */
   @Override
   public UnitSyncInfo getUnitSyncInfoFromEnterpriseTrap( TrapEvent trapEvent )
   {
      UnitSyncInfo usi = null;

      // Logs the same line as the status dispatcher, so a trap handed to both methods appears
      // twice in the trace.
      Trace.logInfo( TRACE_CONTEXT,
         "Enterprise Trap: Agent[" + trapEvent.getAgentHostAddress()
            + "] " + "SpecificId[" + trapEvent.getSpecificTrapId() + "]" );

      // Ids 9, 10, 31 to 34 and 57 report topology, ids 29, 30, 51, 52 and 55 report renames, and
      // id 14 reports neither.
      switch ( trapEvent.getSpecificTrapId() )
      {
      case 9:
         usi = getUnitSyncInfoFromTrap9( trapEvent );
         break;
      case 10:
         usi = getUnitSyncInfoFromTrap10( trapEvent );
         break;
      case 14:
         usi = getUnitSyncInfoFromTrap14( trapEvent );
         break;
      case 29:
         usi = getUnitSyncInfoFromTrap29( trapEvent );
         break;
      case 30:
         usi = getUnitSyncInfoFromTrap30( trapEvent );
         break;
      case 31:
         usi = getUnitSyncInfoFromTrap31( trapEvent );
         break;
      case 32:
         usi = getUnitSyncInfoFromTrap32( trapEvent );
         break;
      case 33:
         usi = getUnitSyncInfoFromTrap33( trapEvent );
         break;
      case 34:
         usi = getUnitSyncInfoFromTrap34( trapEvent );
         break;
      case 51:
         usi = getUnitSyncInfoFromTrap51( trapEvent );
         break;
      case 52:
         usi = getUnitSyncInfoFromTrap52( trapEvent );
         break;
      case 55:
         usi = getUnitSyncInfoFromTrap55( trapEvent );
         break;
      case 57:
         usi = getUnitSyncInfoFromTrap57( trapEvent );
         break;
      }

      // Null both for unlisted ids and for traps a per-id method rejected.
      return usi;
   }

   /*
    * The Following trap methods are used for syncing unit info
    */

   protected UnitSyncInfo getUnitSyncInfoFromTrap9( TrapEvent trapEvent )
   {
      // Trap 9 carries adaptor (0), server name (1), input port (2) and switch channel (3). It
      // reports them as a path from the appliance to a server.
      final int MINIMUM_VARBINDS_REQUIRED = 4;

      final int IQADAPTOR_VARBIND_INDEX = 0;
      final int SERVERNAME_VARBIND_INDEX = 1;
      final int PORT_VARBIND_INDEX = 2;
      final int CHANNEL_VARBIND_INDEX = 3;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;

      try
      {
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      // A fresh appliance unit, named after the trap's unit and given code 1, is the root of the
      // graph.
      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );
      // Adds the server, and a switch between them when the channel is positive.
      createKvmConnection( duAppliance, nInputPort, szIqAdaptor,
         szServerName, nSwitchChannel );
      // Sync code 2 with topology hint 1. Trap 10 builds the same graph and differs only in the
      // hint, which is 2.
      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            2, 1,
            duAppliance, false );
      usi.setTopologyHint( 1 );

      return usi;
   }

   /**
    * Trap 10 has trap 9's layout and graph; only the topology hint set below differs.
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap10( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 4;

      final int IQADAPTOR_VARBIND_INDEX = 0;
      final int SERVERNAME_VARBIND_INDEX = 1;
      final int PORT_VARBIND_INDEX = 2;
      final int CHANNEL_VARBIND_INDEX = 3;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nSwitchChannel = 0;

      try
      {
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nSwitchChannel =
            trapEvent
               .getSnmpInt32VarBindValue( CHANNEL_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );
      createKvmConnection( duAppliance, nInputPort, szIqAdaptor,
         szServerName, nSwitchChannel );
      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            2, 1,
            duAppliance, false );
      // Hint 2 is the only difference from trap 9.
      usi.setTopologyHint( 2 );

      return usi;
   }

   /**
    * Trap 14 reads no varbinds for syncing. It returns sync code 7 with no DiscoveredUnit, so a
    * consumer must not assume the unit graph is present.
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap14( TrapEvent trapEvent )
   {
      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            7, 1,
            null, false );

      return usi;
   }

   /**
    * Trap 29 holds an old server name (0), a new server name (1) and an adaptor (2); only the new
    * name and the adaptor are read. It reports a rename through a name hint rather than a topology
    * hint.
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap29( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 3;

      final int OLD_SERVERNAME_VARBIND_INDEX = 0;
      final int SERVERNAME_VARBIND_INDEX = 1;
      final int IQADAPTOR_VARBIND_INDEX = 2;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szServerName = "";
      String szIqAdaptor = "";

      // Port and channel stay -1 because the trap carries neither. A channel of -1 makes
      // createKvmConnection link the server straight to the appliance on port -1, labelled "-1".
      int nInputPort = -1;
      int nSwitchChannel = -1;

      try
      {
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );
      createKvmConnection( duAppliance, nInputPort, szIqAdaptor,
         szServerName, nSwitchChannel );
      // Sync code 1 here goes with setNameHint. In the other methods, code 2 goes with
      // setTopologyHint.
      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            1, 1, duAppliance,
            false );
      usi.setNameHint( 1 );

      return usi;
   }

   /**
    * Trap 30 reports a switch rename: old name (0), new name (1) and adaptor (2). Only the new
    * name and the adaptor are read.
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap30( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 3;

      final int OLD_SWITCHNAME_VARBIND_INDEX = 0;
      final int SWITCHNAME_VARBIND_INDEX = 1;
      final int IQADAPTOR_VARBIND_INDEX = 2;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szSwitchName = "";
      String szIqAdaptor = "";

      int nInputPort = -1;

      try
      {
         szSwitchName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SWITCHNAME_VARBIND_INDEX )
               .toString();
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );

      // The switch unit gets the new name, code 3 and sub-category property "1", the same marking
      // createKvmConnection gives its unnamed switch.
      DiscoveredUnit duSwitch =
         new DiscoveredUnit( szSwitchName, 3 );
      duSwitch.setProperty(
         "cascadeDeviceSubCategory",
         "1" );

      // The adaptor string goes in the connection-id slot that createPwrCtrlConnection fills with
      // its "3." id. The port is -1, labelled "-1", because the trap has no port.
      DiscoveredConnection dc =
         new DiscoveredConnection( duAppliance, nInputPort, nInputPort + "",
            duSwitch, -1, "", szIqAdaptor, 1, null );
      duAppliance.addConnection( dc );

      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            1, 1,
            duAppliance, false );
      // Name hint 4 marks a switch rename; traps 51 and 55 use the same hint for power-controller
      // renames.
      usi.setNameHint( 4 );

      return usi;
   }

   protected UnitSyncInfo getUnitSyncInfoFromTrap31( TrapEvent trapEvent )
   {
      // Trap 31 carries only a switch name (0) and an adaptor (1). It builds the same
      // appliance-to-switch graph as trap 30 but reports it as topology: code 2 with hint 3.
      final int MINIMUM_VARBINDS_REQUIRED = 2;

      final int SWITCHNAME_VARBIND_INDEX = 0;
      final int IQADAPTOR_VARBIND_INDEX = 1;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szSwitchName = "";
      String szIqAdaptor = "";

      int nInputPort = -1;

      try
      {
         szSwitchName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SWITCHNAME_VARBIND_INDEX )
               .toString();
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );

      DiscoveredUnit duSwitch =
         new DiscoveredUnit( szSwitchName, 3 );
      duSwitch.setProperty(
         "cascadeDeviceSubCategory",
         "1" );
      // The link is built the same way as in trap 30: port -1, label "-1" and the adaptor as
      // connection id.
      DiscoveredConnection dc =
         new DiscoveredConnection( duAppliance, nInputPort, nInputPort + "",
            duSwitch, -1, "", szIqAdaptor, 1, null );
      duAppliance.addConnection( dc );

      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            2, 1,
            duAppliance, false );
      // Hint 3 here, 4 in trap 32.
      usi.setTopologyHint( 3 );

      return usi;
   }

   /**
    * Trap 32 is parsed and built exactly like trap 31; topology hint 4 is the only difference.
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap32( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 2;

      final int SWITCHNAME_VARBIND_INDEX = 0;
      final int IQADAPTOR_VARBIND_INDEX = 1;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szSwitchName = "";
      String szIqAdaptor = "";

      int nInputPort = -1;

      try
      {
         szSwitchName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SWITCHNAME_VARBIND_INDEX )
               .toString();
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );

      DiscoveredUnit duSwitch =
         new DiscoveredUnit( szSwitchName, 3 );
      duSwitch.setProperty(
         "cascadeDeviceSubCategory",
         "1" );
      DiscoveredConnection dc =
         new DiscoveredConnection( duAppliance, nInputPort, nInputPort + "",
            duSwitch, -1, "", szIqAdaptor, 1, null );
      duAppliance.addConnection( dc );

      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            2, 1,
            duAppliance, false );
      // The only line that differs from trap 31.
      usi.setTopologyHint( 4 );

      return usi;
   }

   /**
    * Trap 33 carries location (0), port (1) and device (2). It links a power controller with an
    * empty name to the appliance's port.
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap33( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 3;

      final int LOCATION_VARBIND_INDEX = 0;
      final int PORT_VARBIND_INDEX = 1;
      final int DEVICE_VARBIND_INDEX = 2;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szLocation = "";
      int nPort = 0;
      int nDevice = 0;

      try
      {
         szLocation =
            trapEvent
               .getSnmpOctetStringVarBindValue( LOCATION_VARBIND_INDEX )
               .toString();
         nPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         nDevice =
            trapEvent.getSnmpInt32VarBindValue( DEVICE_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      // Fresh appliance root, as in the other sync methods.
      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );
      // A device number above 1 gives connection id "3." + (device * 100 + port) and type 11;
      // otherwise the id is "3." + port and the type is 4. For example, port 5 on device 2 gives
      // "3.205", and port 5 on device 1 gives "3.5".
      createPwrCtrlConnection( duAppliance, "", nPort, nDevice );
      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            2, 1,
            duAppliance, false );
      // Topology hint 5; trap 34 builds the same graph with hint 6.
      usi.setTopologyHint( 5 );

      return usi;
   }

   /**
    * Trap 34 is parsed and built exactly like trap 33; only topology hint 6 differs.
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap34( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 3;

      final int LOCATION_VARBIND_INDEX = 0;
      final int PORT_VARBIND_INDEX = 1;
      final int DEVICE_VARBIND_INDEX = 2;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szLocation = "";
      int nPort = 0;
      int nDevice = 0;

      try
      {
         szLocation =
            trapEvent
               .getSnmpOctetStringVarBindValue( LOCATION_VARBIND_INDEX )
               .toString();
         nPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         nDevice =
            trapEvent.getSnmpInt32VarBindValue( DEVICE_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );
      createPwrCtrlConnection( duAppliance, "", nPort, nDevice );

      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            2, 1,
            duAppliance, false );
      // The only line that differs from trap 33.
      usi.setTopologyHint( 6 );

      return usi;
   }

   /**
    * Trap 51 renames a power controller: old name (0), new name (1), location (2), port (3) and
    * device (4). The new name becomes the name of the power controller unit.
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap51( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 5;

      final int OLD_SPCNAME_VARBIND_INDEX = 0;
      final int SPCNAME_VARBIND_INDEX = 1;
      final int LOCATION_VARBIND_INDEX = 2;
      final int PORT_VARBIND_INDEX = 3;
      final int DEVICE_VARBIND_INDEX = 4;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szSpcName = "";
      int nPort = 0;
      int nDevice = 0;

      try
      {
         szSpcName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SPCNAME_VARBIND_INDEX )
               .toString();
         nPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         nDevice =
            trapEvent.getSnmpInt32VarBindValue( DEVICE_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );

      // Same port and device folding as trap 33, but the unit carries the trap's new name instead
      // of an empty one.
      createPwrCtrlConnection( duAppliance, szSpcName, nPort, nDevice );

      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            1, 1, duAppliance,
            false );
      // Reported as a rename with sync code 1 and name hint 4, like trap 30's switch rename.
      usi.setNameHint( 4 );

      return usi;
   }

   /**
    * Trap 52 renames a socket: old name (0), new name (1), location (2), port (3), device (4) and
    * socket number (5).
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap52( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 6;

      final int OLD_SOCKETNAME_VARBIND_INDEX = 0;
      final int SOCKETNAME_VARBIND_INDEX = 1;
      final int LOCATION_VARBIND_INDEX = 2;
      final int PORT_VARBIND_INDEX = 3;
      final int DEVICE_VARBIND_INDEX = 4;
      final int SOCKET_VARBIND_INDEX = 5;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szSocketName = "";
      int nPort = 0;
      int nDevice = 0;
      int nSocket = 0;

      try
      {
         szSocketName =
            trapEvent
               .getSnmpOctetStringVarBindValue(
                  SOCKETNAME_VARBIND_INDEX ).toString();
         nPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         nDevice =
            trapEvent.getSnmpInt32VarBindValue( DEVICE_VARBIND_INDEX );
         nSocket =
            trapEvent.getSnmpInt32VarBindValue( SOCKET_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );

      // Builds appliance, then power controller, then socket, with the socket unit named from the
      // trap. See createPowerConnection for the lookup between the two steps.
      createPowerConnection( duAppliance, nPort, nDevice, nSocket,
         szSocketName );

      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            1, 1, duAppliance,
            false );
      // Name hint 2 separates a socket rename from the power-controller rename of hint 4.
      usi.setNameHint( 2 );

      return usi;
   }

   /**
    * Trap 55 has trap 51's varbind layout, under different constant names, and builds the same
    * result, name hint 4 included.
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap55( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 5;

      final int OLD_SPCNAME_VARBIND_INDEX = 0;
      final int SPCNAME_VARBIND_INDEX = 1;
      final int DEVICE_LOCATION_VARBIND_INDEX = 2;
      final int PORT_VARBIND_INDEX = 3;
      final int DEVICE_VARBIND_INDEX = 4;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szSpcName = "";
      // The -1 starting values never reach the graph, because a failed read returns null first.
      int nPort = -1;
      int nDevice = -1;

      try
      {
         szSpcName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SPCNAME_VARBIND_INDEX )
               .toString();
         nPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         nDevice =
            trapEvent.getSnmpInt32VarBindValue( DEVICE_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );

      // Same call as in trap 51, so the two traps give identical graphs for identical varbinds.
      createPwrCtrlConnection( duAppliance, szSpcName, nPort, nDevice );

      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            1, 1, duAppliance,
            false );
      usi.setNameHint( 4 );

      return usi;
   }

   /**
    * Trap 57 reports a port change: adaptor (0), server name (1), new port (2) and old port (3).
    * The graph is built only from the new port.
    */
   protected UnitSyncInfo getUnitSyncInfoFromTrap57( TrapEvent trapEvent )
   {
      final int MINIMUM_VARBINDS_REQUIRED = 4;

      final int IQADAPTOR_VARBIND_INDEX = 0;
      final int SERVERNAME_VARBIND_INDEX = 1;
      final int PORT_VARBIND_INDEX = 2;
      final int OLD_PORT_VARBIND_INDEX = 3;

      if ( !trapEvent
         .isVarBindLengthValid( MINIMUM_VARBINDS_REQUIRED ) )
      {
         return null;
      }

      String szServerName = "";
      String szIqAdaptor = "";

      int nInputPort = 0;
      int nOldInputPort = 0;
      // The trap has no channel varbind, so -1 forces createKvmConnection's direct
      // appliance-to-server branch.
      int nSwitchChannel = -1;

      try
      {
         szServerName =
            trapEvent
               .getSnmpOctetStringVarBindValue( SERVERNAME_VARBIND_INDEX )
               .toString();
         nInputPort =
            trapEvent.getSnmpInt32VarBindValue( PORT_VARBIND_INDEX );
         szIqAdaptor =
            trapEvent.getSnmpOctetStringVarBindValue(
               IQADAPTOR_VARBIND_INDEX ).toString();
         nOldInputPort =
            trapEvent.getSnmpInt32VarBindValue( OLD_PORT_VARBIND_INDEX );
      }
      catch ( IllegalArgumentException iaException )
      {
         return null;
      }

      DiscoveredUnit duAppliance =
         new DiscoveredUnit( trapEvent.getUnit().getName(),
            1 );
      createKvmConnection( duAppliance, nInputPort, szIqAdaptor,
         szServerName, nSwitchChannel );
      UnitSyncInfo usi =
         new UnitSyncInfo( trapEvent.getUnit().getOid(),
            2, 1,
            duAppliance, false );
      // Topology hint 8, with the same sync code 2 as traps 9 and 10.
      usi.setTopologyHint( 8 );

      return usi;
   }

   /*
    * This allows the creation of the various type of DiscoveredUnit
    * classes, such as KVm, Pwrcontrollers, and Switches
    */

   protected void createKvmConnection( DiscoveredUnit duAppliance,
      int nInputPort, String szIqAdaptor, String szServerName,
      int nSwitchChannel )
   {
      // Builds the path from the appliance to a server unit, code 2, named szServerName. A
      // positive channel puts an unnamed switch between them: the appliance's port links to the
      // switch, then the switch's channel links to the server, and only that second link carries
      // the adaptor string. Example: port 4 and channel 3 give links labelled "4" and "3"; port 4
      // and channel 0 give a single link labelled "4".
      DiscoveredUnit duTarget =
         new DiscoveredUnit( szServerName, 2 );

      // Zero and negative channels, including the -1 that traps 29 and 57 pass, take the direct
      // branch.
      if ( nSwitchChannel > 0 )
      {
         DiscoveredUnit duSwitch =
            new DiscoveredUnit( "", 3 );
         duSwitch.setProperty(
            "cascadeDeviceSubCategory",
            "1" );
         DiscoveredConnection dcSwitch =
            new DiscoveredConnection( duAppliance, nInputPort,
               nInputPort + "", duSwitch, -1, "", "",
               1, null );
         // Added to the appliance before the switch's own link is built. Both links use type 1.
         duAppliance.addConnection( dcSwitch );

         // The switch side starts at the trap's channel number, and the adaptor string is carried
         // on this link rather than on the appliance link.
         DiscoveredConnection dcTarget =
            new DiscoveredConnection( duSwitch, nSwitchChannel,
               nSwitchChannel + "", duTarget, -1, "", szIqAdaptor,
               1, null );
         duSwitch.addConnection( dcTarget );
      }
      else
      {
         // Without a switch, the adaptor string sits on the single appliance-to-server link.
         DiscoveredConnection dcTarget =
            new DiscoveredConnection( duAppliance, nInputPort,
               nInputPort + "", duTarget, -1, "", szIqAdaptor,
               1, null );
         duAppliance.addConnection( dcTarget );
      }
   }

   /**
    * Hangs a power controller unit, code 3 with sub-category "2" and named szName, off the
    * appliance's nPort. createPowerConnection later finds this link again through findConnection,
    * using the type chosen below.
    */
   protected void createPwrCtrlConnection( DiscoveredUnit duAppliance,
      String szName, int nPort, int nDevice )
   {
      DiscoveredUnit duPwrCtrl =
         new DiscoveredUnit( szName, 3 );
      duPwrCtrl.setProperty(
         "cascadeDeviceSubCategory",
         "2" );

      String szConnectionId = "";
      int nType;
      // Device numbers above 1 fold device and port into one index, as getPowerDevicePortNumber
      // does; device 0, 1 or a negative value keeps the bare port. For example, device 3 and port
      // 2 give "3.302" with type 11, while device 1 and port 2 give "3.2" with type 4.
      // getPowerDevicePortNumber would give 102 in the second case, so the two numberings agree
      // only above device 1.
      if ( nDevice > 1 )
      {
         // means we are separate device
         int nIndex = nDevice * SPC_PORT_OFFSET + nPort;
         szConnectionId =
            "3." + nIndex;
         nType = 11;
      }
      else
      {
         // we are a power port
         szConnectionId =
            "3." + nPort;
         nType = 4;
      }

      // The link is labelled with the plain port even when its id carries the folded index.
      DiscoveredConnection dc =
         new DiscoveredConnection( duAppliance, nPort, nPort + "",
            duPwrCtrl, -1, "", szConnectionId, nType, null );
      duAppliance.addConnection( dc );
   }

   /**
    * Builds a three-level chain: the appliance, then a power controller with an empty name, then a
    * socket unit, code 2, named szSocketName, attached at the socket number.
    */
   protected void createPowerConnection( DiscoveredUnit duAppliance,
      int nPort, int nDevice, int nSocket, String szSocketName )
   {
      // Order matters here: the power-controller link must already exist on the appliance before
      // the lookup below can find it.
      createPwrCtrlConnection( duAppliance, "", nPort, nDevice );

      DiscoveredUnit duTarget =
         new DiscoveredUnit( szSocketName, 2 );
      // Tries type 4 first, then 11. These are the two types createPwrCtrlConnection can assign,
      // so the lookup matches whichever branch built the link.
      DiscoveredConnection dcCascade =
         duAppliance.findConnection( nPort, 4 );

      if ( dcCascade == null )
      {
         dcCascade =
            duAppliance.findConnection( nPort,
               11 );
      }

      // The socket unit hangs off the power controller, which is the target side of the link just
      // found, at nSocket. The socket number serves as both label and connection id, with type 3;
      // socket 6 gives label "6" and id "6".
      DiscoveredConnection dcTarget =
         new DiscoveredConnection( dcCascade.getTargetSideUnit(), nSocket,
            nSocket + "", duTarget, -1, "", nSocket + "",
            3, null );
      ( dcCascade.getTargetSideUnit() ).addConnection( dcTarget );
   }

   /**
    * Maps a port and device to the single port number used by status traps 43 and 44. A device
    * above 1 gives device * 100 + port, so device 4, port 9 gives 409. Anything else, including
    * the -1 used when the device varbind is missing, gives 100 + port, so port 9 gives 109 whether
    * the device is 1, 0 or absent.
    */
   protected int getPowerDevicePortNumber( int nPort, int nDevice )
   {
      if ( nDevice > 1 )
      {
         // means we are separate device
         return nDevice * SPC_PORT_OFFSET + nPort;
      }

      return SPC_PORT_OFFSET + nPort;
   }
}
