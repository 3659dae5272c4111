/*
 * Listener contract for syslog configuration updates, errors and status changes. It also holds the
 * constants these events use: status codes for statusEvent, and the keys and rotation values found
 * in the config and info maps.
 */
package com.valtarex.dsview.server.service.logger;

import java.util.Map;

public interface InterfaceSysLogEventL
{
  public static final int STATUS_SERVER_SUSPENDED = 0;
  public static final int STATUS_SERVER_RESUMED = 1;
  public static final int STATUS_SERVER_STOPPED = 2;
  public static final int STATUS_UNIT_DELETED = 3;
  public static final int STATUS_UNIT_MODIFIED = 4;

  public static final String KEY_DOMAINID = "domainid";
  public static final String KEY_SERVERID = "serverid";

  public static final String KEY_ROTATION = "rotation";
  /**
   * Rotation values stored under KEY_ROTATION. They are separate Integer objects, so compare them
   * with equals.
   */
  public static final Integer VAL_ROTDAILY = new Integer(0);
  public static final Integer VAL_ROTWEEKLY = new Integer(1);
  public static final Integer VAL_ROTMONTHLY = new Integer(2);

  public static final String KEY_LOCATION = "location";
  public static final String KEY_LOGINREQ = "loginRequired";
  public static final String KEY_USERNAME = "username";
  public static final String KEY_PASSWORD = "password";
  public static final String KEY_VERSIONS = "versions";
  public static final String KEY_MAXSIZE = "maxFilesize";
  public static final String KEY_SYSLOGPORT = "syslogPort";
  public static final String KEY_STARTSRVREQ = "startServerRequest";
  public static final String KEY_CERT = "globalCert";

  /**
   * statusEvent's info map carries the affected unit's oid under this key as a Long, and
   * LogDispatcher reads it that way.
   */
  public static final String KEY_UNIT_OID = "unitId";

  public void updateEvent(Map mConfig) throws SysLogException;
  public void errorEvent( SysLogException sle );
  public void statusEvent( int nStatus, Map mInfo );
}
