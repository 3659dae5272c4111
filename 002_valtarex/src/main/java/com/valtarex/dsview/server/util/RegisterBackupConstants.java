package com.valtarex.dsview.server.util;

/**
 * Define the constants needed for the registerBackup service.
 */
public interface RegisterBackupConstants
{
        /**
         * Codes 1 and 2 are the success results; 3 and above report why the backup could not be
         * registered.
         */
        public static final int REGISTER_BACKUP_SUCCESS = 1; /* Backup is now registered with primary */
        public static final int REGISTER_BACKUP_SUCCESS_ALREADY_REGISTERED = 2; /* Backup was already registered with the primary */
        public static final int REGISTER_BACKUP_FAIL_COULD_NOT_CONTACT_PRIMARY = 3; /* hmm... could not contact the primary */
        public static final int REGISTER_BACKUP_FAIL_PRIMARY_LOGIN_FAILED = 4; /* Invalid primary logon credentials */
        public static final int REGISTER_BACKUP_FAIL_NO_LICENSE_AVAILABLE = 5; /* primary has no more licenses */
        public static final int REGISTER_BACKUP_FAIL_DATABASE_FAILURE = 6;
        public static final int REGISTER_BACKUP_FAIL_BACKUP_SAME_AS_PRIMARY = 7;  /* the server we're trying to register as the backup is actually this server */
        public static final int REGISTER_BACKUP_FAIL_DBASE_VERSIONS = 8;  /* primary-backup have something in database */
        public static final int REGISTER_BACKUP_FAIL_SERVER_NOT_A_PRIMARY = 9;  /* This server is not a primary */
        public static final int REGISTER_BACKUP_FAIL_VERSION_MISMATCH = 10;  /* DSView-version or hardware-id mismatch betwen Primary-backup */
        public static final int REGISTER_BACKUP_FAIL_NOT_FOUND = 11;
        public static final int REGISTER_BACKUP_FAIL_UNAVAILABLE = 12;  /*  is not online */
        
        /**
         * These two values share numbers with the register results but belong to a separate call,
         * so they are not interchangeable with them.
         */
        public static final int LOCK_HUB_DATABASE_CACHE = 1; /* Parameter to send to perform database cache lock call. */
        public static final int UNLOCK_HUB_DATABASE_CACHE = 2; /* Parameter to send to perform database cache unlock call. */
        
        /**
         * These reuse the numbers 3 and 4 and are told apart from the others only by the call they
         * are passed to.
         */
        public static final int INITLOAD_START = 3; /* Server is about to do an initial load from a Hub */
        public static final int INITLOAD_FINISHED = 4; /* Initial load from a Hub finished */
        
}
