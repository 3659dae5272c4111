/*
 * Holds the shared constants of the dialup service: modem and PPP authentication type codes, paths
 * of scripts and directories, adduser command arrays, and the integer status codes that
 * DialupEntry and DialupException carry. The status codes fall in bands: -1 and 0 for general
 * error and success, 1 to 19 for the PPPD_ group, 100 to 139 for dialup, PPP, modem pool and IP
 * range conditions, 200 to 204 for initiated or cleanly ended states, and 600 to 752 for the RAS_
 * group. The bands have gaps, so code that maps a value to a name must look up each constant
 * rather than assume a contiguous range. Path fields are built by static initialisers, in textual
 * order, from the JVM working directory and DialupService.getRunningPlatform(), so loading this
 * class also initialises DialupService.
 */
package com.valtarex.dsview.server.service.dialup;

import java.io.File;

/**
 * Every member is static, and the class is abstract with only a private constructor, so it is
 * never instantiated and cannot be extended from outside this class. The Integer type codes are
 * separate boxed objects made with new Integer, so compare them with equals or intValue, not with
 * ==, against other Integer values.
 */
public abstract class DialupConstants
{
    /**
     * Empty private constructor whose only job is to block instantiation; there is no per-instance
     * state because every field is static.
     */
    private DialupConstants()
    {

    }

    // Modem Type
    public static final Integer MODEM_TYPE_MODEM = new Integer(0);

    // Modem Type
    public static final Integer MODEM_TYPE_ISDN = new Integer(1);

    // PPP Authentication type
    public static final Integer PPP_AUTH_PAP = new Integer(0);

    // PPP Authentication type
    public static final Integer PPP_AUTH_CHAP = new Integer(1);

    // PPP Authentication type in string
    public static final String PPP_AUTH_PAP_STRING = "PAP";

    // PPP Authentication type in string
    public static final String PPP_AUTH_CHAP_STRING = "CHAP";

    // ISDN Map
    public static final String ISDN_CONTROLLER_MAP = "isdnControllerMap";

    // Avct Console Directory
    public static final String APM_DIR = "/var/apm";

    // AVCT apm log directory
    public static final String APM_LOGDIR = "/var/log/consoles";
    
    // AVCT apm log temp directory
    public static final String APM_LOGTMPDIR = "/var/log/tmp";

    // Dir set up for logrotation 
    public static final String LOGROTATE_CONF_DIR = "/var/lib/mysql/logrotate.d";

    // Tomcat apm dir
    public static final String APMWEB_DIR = "/opt/tomcat/apm";
    
    // KVMVP client dir
    public static final String KVM_VPCLIENT_DIR = APMWEB_DIR + "/usermode/tmp";

    // Working Directory
    public static final String WORKING_DIR = System.getProperty("user.dir");

    // Root Directory (working directory without the trailing "bin" part)
    public static String ROOT_DIR = (WORKING_DIR.indexOf("bin") == -1) ? System.getProperty("user.dir")
            : WORKING_DIR.substring(0, WORKING_DIR.indexOf("bin") - 1);

    // Scripting Directory
    public static String SCRIPTS_DIR = ROOT_DIR
            + ((DialupService.getRunningPlatform().indexOf("win") != -1) ? File.separator
                    : "/") + "scripts";
    
    /**
     * Built once during class initialisation from SCRIPTS_DIR, itself built from ROOT_DIR and
     * WORKING_DIR above, so these initialisers must keep their textual order. ROOT_DIR cuts the
     * working directory at the first "bin" and drops the character before it: for "/opt/apm/bin",
     * indexOf gives 9 and substring(0, 8) gives "/opt/apm", so when the platform string lacks
     * "win" this path becomes "/opt/apm/scripts/databasekey.bin". The separator test is a
     * case-sensitive match of "win". ROOT_DIR and SCRIPTS_DIR are not final, but reassigning them
     * later leaves this value unchanged.
     */
    public static final String DATABASE_ENCRYPTION_KEY = SCRIPTS_DIR
    	    + ((DialupService.getRunningPlatform().indexOf("win") != -1) ? File.separator
    	            : "/") + "databasekey.bin";

    // Console check scripts
    public static final String LINUX_CHECK_CONSOLE = APM_DIR + "/bin/linux_apm_check_console.sh";

    /**
     * A fixed absolute path under APM_DIR that depends neither on the working directory nor on the
     * platform check, unlike the paths built from SCRIPTS_DIR.
     */
    public static final String LINUX_CHECK_CONSOLES = APM_DIR + "/bin/linux_apm_check_consoles.sh";

    // PPP check scripts
    public static final String LINUX_CHECK_PPP = SCRIPTS_DIR
            + ((DialupService.getRunningPlatform().indexOf("win") != -1) ? File.separator
                    : "/") + "linux_check_ppp.sh";

    /**
     * Only a bare file name with no directory joined on, so the directory it lives in has to be
     * supplied wherever it is used.
     */
    public static final String SOLARIS_MAIN_SCRIPT = "solaris_check_ppp.sh";

    // Modem pool
    public static final String MODEM_POOL = SCRIPTS_DIR
            + ((DialupService.getRunningPlatform().indexOf("win") != -1) ? File.separator
                    : "/") + "modem_pool";
    
    // OTP delimiter to separate the user and otpPassword
    public static final String OTPDELIMITER = "_OTPSTOP_";

    // Dialup Script & PPP errors
    public static final int DIALUP_GENERAL_ERROR = -1;

    /**
     * Success code. The -1 above is the general error, and it is also the default error code of a
     * new DialupEntry and of a DialupException built without one, so an unset code reads as a
     * general error.
     */
    public static final int PPP_OK = 0;

    /**
     * First of the PPPD_ codes, which run 1 through 19 with no gaps and stay clear of the
     * 100-and-up codes further down.
     */
    public static final int PPPD_IMMEDIATE_FATAL = 1;

    public static final int PPPD_BAD_OPTIONS = 2;

    public static final int PPPD_NO_SETUID = 3;

    public static final int PPPD_KERNEL_SUPPORT = 4;

    public static final int PPPD_SIGNAL_RECVD = 5;

    public static final int PPPD_SERIAL_NO_LOCK = 6;

    public static final int PPPD_SERIAL_NO_OPEN = 7;

    public static final int PPPD_CONN_NONZERO = 8;

    public static final int PPPD_CMD_FAIL = 9;

    public static final int PPPD_NO_PROTOCOL = 10;

    public static final int PPPD_PEER_AUTH_FAIL = 11;

    public static final int PPPD_IDLE_TIMEOUT = 12;

    public static final int PPPD_CONN_TIMEOUT = 13;

    public static final int PPPD_CALL_WAIT = 14;

    public static final int PPPD_NO_ECHO = 15;

    public static final int PPPD_HANGUP = 16;

    public static final int PPPD_SERIAL_LOOPBACK = 17;

    public static final int PPPD_INIT_NONZERO = 18;

    public static final int PPPD_AUTH_FAIL = 19;

    /**
     * Start of the band at 100; it holds failures but also PPP_UPLOAD_IN_PROGRESS, so a value of
     * 100 or more is not by itself a failure.
     */
    public static final int PPP_INPUT_ERROR = 100;

    public static final int DIALUP_CONN_FAILED_BAD_PWD = 101;

    public static final int DIALUP_CONN_FAILED_BAD_USR = 102;

    public static final int PPP_NO_LINK = 103;

    public static final int DIALUP_CONN_FAILED_OTP_USR = 104;
    
    public static final int DIALUP_CONN_FAILED_OTP_PWD = 105;

    public static final int DIALUP_CONN_NODIALTONE = 106;

    /**
     * Distinct from DIALUP_TERMINATED_BYADMIN (108) and DIALUP_CONN_TERMINATED_OK (204); a check
     * for an ended connection that tests only one of these values will miss the others.
     */
    public static final int DIALUP_CONN_TERMINATED = 107;

    public static final int DIALUP_TERMINATED_BYADMIN = 108;

    /**
     * Numbering resumes at 110 because 109 is not assigned; 114 to 119 are likewise skipped after
     * ISDN_DIAL_OUT_FAILED.
     */
    public static final int PPP_NO_TTY = 110;

    public static final int PPP_DIAL_TIMEOUT = 111;

    public static final int PPP_MODEM_ERROR = 112;

    public static final int ISDN_DIAL_OUT_FAILED = 113;

    public static final int PPP_UPLOAD_IN_PROGRESS = 120;

    public static final int DIALBACK_IN_FAILED_BAD_PWD = 121;

    public static final int DIALBACK_IN_FAILED_BAD_USR = 122;

    public static final int DIALBACK_OUT_FAILED_BAD_PWD = 123;

    public static final int DIALBACK_OUT_FAILED_BAD_USR = 124;

    public static final int SERVER_SHUTDOWN = 125;

    /**
     * 126 to 130 cover the modem pool whose path is MODEM_POOL above, naming in turn the lock, an
     * invalid tty, no modem, an existing template file and an existing lock file.
     */
    public static final int MODEM_POOL_NO_LOCK = 126;

    public static final int MODEM_POOL_INVALID_TTY = 127;

    public static final int MODEM_POOL_NO_MODEM = 128;

    public static final int MODEM_POOL_TEMPLATEFILE_EXISTS = 129;

    public static final int MODEM_POOL_LOCKFILE_EXISTS = 130;

    public static final int DIALUP_NO_IP_ADDRESS_ASSIGNED = 131;

    /**
     * 132 to 139 report IP range validation results, from the whole range and its format down to
     * the starting and ending addresses and their segments; 136 is the case where the ending
     * address is below the starting one.
     */
    public static final int INVALID_IP_ADDRRESS_RANGE = 132;

    public static final int INVALID_IP_ADDRESS_RANGE_FORMAT = 133;

    public static final int INVALID_STARTING_IP_ADDRESS_RANGE = 134;

    public static final int INVALID_ENDING_IP_ADDRESS_RANGE = 135;

    public static final int ENDING_IP_ADDRESS_LESSTHAN_STARTING_ERROR = 136;

    public static final int INVALID_ENDING_IP_ADDRESS_HOST_SEGMENT = 137;

    public static final int INVALID_STARTING_IP_ADDRESS_SEGMENT = 138;

    public static final int INVALID_ENDING_IP_ADDRESS_SEGMENT = 139;

    /**
     * 200 to 204 mark connection states rather than failures: four INITIATED codes for dialback
     * out, dialback in, dialup and ISDN dial-out, then DIALUP_CONN_TERMINATED_OK for a normal end.
     */
    public static final int DIALBACK_OUT_INITIATED = 200;

    public static final int DIALBACK_IN_INITIATED = 201;

    public static final int DIALUP_CONN_INITIATED = 202;

    public static final int ISDN_DIAL_OUT_INITIATED = 203;

    public static final int DIALUP_CONN_TERMINATED_OK = 204;

    /**
     * Start of the RAS_ band, which runs 600 to 744 in steps of one and then jumps to 752; 745 to
     * 751 have no constant.
     */
    public static final int RAS_OPER_PEND = 600;
    
    public static final int RAS_PORT_HNDL_INVALID = 601;
    
    public static final int RAS_PORT_OPEN = 602;
    
    public static final int RAS_BUFFER_TOO_SMALL = 603;
    
    public static final int RAS_INVALID_INFO = 604;
    
    public static final int RAS_INVALID_PORT_SET = 605;
    
    public static final int RAS_PORT_NOT_CONN = 606;
    
    public static final int RAS_EVENT_INVALID = 607;
    
    public static final int RAS_DEVICE_NOT_EXIST = 608;
    
    public static final int RAS_DEVICETYPE_NOT_EXIST = 609;
    
    public static final int RAS_BUFFER_INVALID = 610;
    
    public static final int RAS_ROUTE_NOT_AVAIL = 611;
    
    public static final int RAS_NOT_ALLOC = 612;
    
    public static final int RAS_INVALID_COMP = 613;
    
    public static final int RAS_NO_BUFFERS = 614;
    
    public static final int RAS_PORT_NOT_FOUND = 615;
    
    public static final int RAS_ASY_REQUEST_PEND = 616;
    
    public static final int RAS_PORT_DEVICE_DISCON = 617;
    
    public static final int RAS_PORT_NOT_OPEN = 618;
    
    public static final int RAS_PORT_DISCON = 619;
    
    public static final int RAS_NO_ENDPOINT = 620;
    
    public static final int RAS_ERROR_OPEN_PBK = 621;
    
    public static final int RAS_ERROR_LOAD_PBK = 622;
    
    public static final int RAS_ERROR_FIND_ENTRY = 623;
    
    public static final int RAS_ERROR_WRITE_PBK = 624;
    
    public static final int RAS_INVALID_INFO_PBK = 625;
    
    public static final int RAS_ERROR_LOAD_STR = 626;
    
    public static final int RAS_ERROR_FIND_KEY = 627;
    
    public static final int RAS_PORT_IS_DISCON = 628;
    
    public static final int RAS_DISON_BY_REMOTE = 629;
    
    public static final int RAS_HARDWARE_ERROR = 630;
    
    public static final int RAS_DISCON_BY_USER = 631;
    
    public static final int RAS_SIZE_INVALID = 632;
    
    public static final int RAS_IN_USE_NOT_CONFIG = 633;
    
    public static final int RAS_CANNOT_REG = 634;
    
    public static final int RAS_UNKNOWN = 635;
    
    public static final int RAS_INCORRECT_DEVICE = 636;
    
    public static final int RAS_STR_CONVERT = 637;
    
    public static final int RAS_TIME_OUT = 638;
    
    public static final int RAS_ERROR_ASY_NET = 639;
    
    public static final int RAS_ERROR_NETBIOS = 640;
    
    public static final int RAS_ERROR_NETBIOS_RES = 641;
    
    public static final int RAS_INVALID_NETBIOS_NAME = 642;
    
    public static final int RAS_ERROR_SERVER_NETWORK_ADAPTER = 643;
    
    public static final int RAS_NO_NETWORK_MESSAGES = 644;
    
    public static final int RAS_ERROR_INTERN_AUTH = 645;
    
    public static final int RAS_INVALID_LOGIN_TIME = 646;
    
    public static final int RAS_ACCOUNT_DISABLED = 647;
    
    public static final int RAS_PASSWORD_EXP = 648;
    
    public static final int RAS_INVALID_REMOTE_ACCESS_PERM = 649;
    
    public static final int RAS_REMOTE_SERVER_NOT_RESPONDING = 650;
    
    public static final int RAS_ERROR_MODEM = 651;
    
    public static final int RAS_UNKOWN_DEVICE_RESP = 652;
    
    public static final int RAS_INVALID_MACRO_INF = 653;
    
    public static final int RAS_UNDEFINED_MACRO_INF = 654;
    
    public static final int RAS_NOT_FOUND_MACRO_INF = 655;
    
    public static final int RAS_UNDEFINED_DEFAULT_MACRO_INF = 656;
    
    public static final int RAS_ERROR_INF_FILE = 657;
    
    public static final int RAS_INVALID_NAME_INF = 658;
    
    public static final int RAS_UNKNOWN_NAME_INF = 659;
    
    public static final int RAS_NO_RESP_COMMAND_INF = 660;
    
    public static final int RAS_MISSING_COMMAND_INF = 661;
    
    public static final int RAS_INVALID_COMMAND_INF = 662;
    
    public static final int RAS_UNKNOWN_DEVICE_INI = 663;
    
    public static final int RAS_ERROR_MEMORY = 664;
    
    public static final int RAS_PORT_NOT_CONFIGURED = 665;
    
    public static final int RAS_DEVICE_NOT_FUNCTIONING = 666;
    
    public static final int RAS_ERROR_READ_INI = 667;
    
    public static final int RAS_CONNECTION_DROPPED = 668;
    
    public static final int RAS_INVALID_USAGE_INI = 669;
    
    public static final int RAS_ERROR_READ_NAME_INI = 670;
    
    public static final int RAS_ERROR_READ_DEVICETYPE_INI = 671;
    
    public static final int RAS_ERROR_READ_DEVICENAME_INI = 672;
    
    public static final int RAS_ERROR_READ_USAGE_INI = 673;
    
    public static final int RAS_ERROR_READ_CONN_BPS_RATE = 674;
    
    public static final int RAS_ERROR_READ_CARRIER_BPS_RATE = 675;
    
    public static final int RAS_LINE_BUSY = 676;
    
    public static final int RAS_INVALID_ANSWER = 677;
    
    public static final int RAS_NO_ANSWER = 678;
    
    public static final int RAS_UNKOWN_CARRIER = 679;
    
    public static final int RAS_NO_DIAL_TONE = 680;
    
    public static final int RAS_ERROR_DEVICE = 681;
    
    public static final int RAS_ERROR_WRITE_SECTIONNAME = 682;
    
    public static final int RAS_ERROR_WRITE_DEVICETYPE = 683;
    
    public static final int RAS_ERROR_WRITE_DEVICENAME = 684;
    
    public static final int RAS_ERROR_WRITE_MAXCONNECTBPS = 685;
    
    public static final int RAS_ERROR_WRITE_MAXCARRIERBPS = 686;
    
    public static final int RAS_ERROR_WRITE_USAGE = 687;
    
    public static final int RAS_ERROR_WRITE_DEFAULTOFFE = 688;
    
    public static final int RAS_ERROR_READ_DEFAULTOFF = 689;
    
    public static final int RAS_EMPTY_INI = 690;
    
    public static final int RAS_INVALID_CREDIT_DOMAIN = 691;
    
    public static final int RAS_ERROR_HARDWARE = 692;
    
    public static final int RAS_INVALID_BINARY_MACRO = 693;
    
    public static final int RAS_DCB_NOT_FOUND = 694;
    
    /**
     * Cannot accept anymore requests, machine is not started.
     */
    public static final int RAS_STATE_MACHINE_NOT_STARTED = 695;

    /**
     * Cannot start state machine anymore, already started.
     */
    public static final int RAS_STATE_MACHINE_IS_STARTED = 696;

    /**
     * A partial response from the Device.
     */
    public static final int RAS_PARTIAL_RESP = 697;

    /**
     * Keyname does not exist in this INF file.
     */
    public static final int RAS_KEYNAME_INVALID_INF = 698;

    /**
     * Buffer Overflow.
     */
    public static final int RAS_BUFFER_OVERFLOW = 699;

    /**
     * Command too long.
     */
    public static final int RAS_COMMAND_LONG_INF = 700;

    /**
     * Device does not support the bps rate in the [Inf format].
     */
    public static final int RAS_BPS_RATE_NOT_SUPPORT_COM = 701;

    /**
     * Invalid response from the device.
     */
    public static final int RAS_INVALID_RESPONSE = 702;

    public static final int RAS_ERROR_MODE = 703;

    /**
     * Invalid callback number.
     */
    public static final int RAS_ERROR_CB_NUMBER = 704;

    /**
     * Invalid authenication.
     */
    public static final int RAS_INVALID_AUTH = 705;

    /**
     * Initial Maximum bit rate is not specified.
     */
    public static final int RAS_ERROR_WRITE_INITBPS = 706;

    /**
     * X.25 diagnostics.
     */
    public static final int RAS_X25_DIAG = 707;

    /**
     * Account has expired.
     */
    public static final int RAS_ACCOUNT_EXPIRE = 708;

    /**
     * Change of password.
     */
    public static final int RAS_DOMAIN_PASSWORD_CHANGE = 709;

    /**
     * Serial overrun.
     */
    public static final int RAS_SERIAL_OVERRUN_ERRORS = 710;

    /**
     * RasmanCommand error.
     */
    public static final int RAS_ERROR_RASMAN = 711;

    public static final int RAS_ERROR_BIPLEX = 712;

    public static final int RAS_NO_ACTIVE_ISDN = 713;

    public static final int RAS_NOT_ENOUGH_ISDN = 714;

    public static final int RAS_POOR_PHONE_LINE = 715;

    public static final int RAS_ERROR_REMOTE_ACCESS_IP = 716;

    public static final int RAS_NO_IP_AVAILABLE = 717;

    public static final int RAS_PPP_TIMEOUT = 718;

    public static final int RAS_PPP_TERM_BY_REMOTE = 719;

    public static final int RAS_NO_PPP_CON_PROT = 720;

    public static final int RAS_REMOTE_PPP_NOT_RESPOND = 721;

    /**
     * Invalid PPP packets received during authentication.
     */
    public static final int RAS_PPP_PACKET_INVALID = 722;

    public static final int RAS_PHONE_NUMBER_TOO_LONG = 723;

    /**
     * Internal IPX Router error.
     */
    public static final int RAS_ERROR_IPX_ROUTER = 724;

    /**
     * IPX Protocol not installed.
     */
    public static final int RAS_ERROR_IPX_NOT_INSTALLED = 725;

    /**
     * Server supports IPX on only one port.
     */
    public static final int RAS_ERROR_IPX_ONE_PORT = 726;

    public static final int RAS_INVALID_TCPCFG = 727;

    /**
     * The transports does not support the TCP/IP configuration dll or SLIP is specified.
     */
    public static final int RAS_NO_IP_ADAPTER = 728;

    public static final int RAS_ERROR_SLIP = 729;

    /**
     * The computer is not registered.
     */
    public static final int RAS_ERROR_COMPUTER_REGIST = 730;

    public static final int RAS_CONFIG_PROTOCOL = 731;

    public static final int RAS_ERROR_PPP_NEGOTIATION = 732;

    public static final int RAS_PPP_PROTOCOL_NOT_AVAILABLE = 733;

    /**
     * PPP has terminated.
     */
    public static final int RAS_PPP_PROTOCOL_TERM = 734;

    public static final int RAS_REQUEST_ADDRESS_REJECTED = 735;

    /**
     * Remote computer terminated IPX Control Protocol.
     */
    public static final int RAS_REMOTE_TERM_CONTROL_PROTOCOL = 736;

    /**
     * Loopback detected,
     */
    public static final int RAS_LOOPBACK_DETECTED = 737;

    public static final int RAS_SERVER_NOT_ASSIGN_IP = 738;

    /**
     * Remote server only supports MS-DES encryption but not NT encryption.
     */
    public static final int RAS_REMOTE_CANNOT_USE_NT_ENCRYP = 739;

    public static final int RAS_ERROR_TAPI_INITIALIZE = 740;

    public static final int RAS_LOCAL_NOT_SUPPORT_ENCRYP = 741;

    /**
     * Remote server does not support encryption.
     */
    public static final int RAS_REMOTE_NOT_SUPPORT_ENCRYP = 742;

    /**
     * Remote server requires encryption.
     */
    public static final int RAS_REMOTE_REQUIRES_ENCRYP = 743;

    /**
     * IPX not allowed from remote client.
     */
    public static final int RAS_UNABLE_USE_IPX_FROM_REMOTE = 744;
    
     /**
     * RAS Server failed processing script and closed connection
     */
    public static final int RAS_ERROR_PROCESSING_SCRIPT = 752;

    // -----------------------------------------------------------------------
    // Files
    /**
     * SSH connections file name.
     */
    public static final String CHECK_SSH_CONNECTIONS = APM_DIR + "/bin/apm_check_connections.sh";

    /**
     * Script to get Network Interface
     */
    public static final String GET_ITF = APM_DIR + "/bin/apm_get_itf.sh";

    /**
     * Script to get Default GW Network Interface
     */
    public static final String GET_DEFAULT_GW_ITF = APM_DIR + "/bin/apm_get_default_gw_itf.sh";

    // -----------------------------------------------------------------------
    // Commands
    /**
     * Linux Add OS User.
     */
    public static final String[] ADD_OS_USER = { "/bin/adduser", "-g", "apmuser", "-s",
            APM_DIR + "/bin/apmsh.sh" };

    /**
     * Linux Add Admin User.
     */
    public static final String[] ADD_ADMIN_USER = { "/bin/adduser", "-g", "apmadmin", "-s",
            "/bin/sshsh" };

    /**
     * Linux Delete OS User.
     */
    public static final String DEL_OS_USER = "/bin/deluser";

    /**
     * Add user to APMUSERS Group
     */
    public static final String[] ADD_TO_APMUSER_GROUP = { APM_DIR + "/bin/add_to_apmuser_group" };

    /**
     * Remove user from APMUSERS Group
     */
    public static final String[] REMOVE_FROM_APMUSER_GROUP = { APM_DIR
            + "/bin/remove_from_apmuser_group" };

    // -----------------------------------------------------------------------
    // User Name
    public static final String USER_NAME = "AvctUserSessionName";

    // -----------------------------------------------------------------------
    // Properties File
    public static String PROPERTIES_FILE = APM_DIR + "/apm.properties";
    
    /**
     * A fixed system path, not derived from APM_DIR, the working directory or the platform check.
     * PROPERTIES_FILE above is not final and can be reassigned at run time, while the command
     * arrays are final references whose elements can still be changed, so every caller shares
     * whatever change one of them makes.
     */
    public static final String APM_CF_DIR = "/etc/ppp";
}
