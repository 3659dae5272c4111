/*
 * Holds one embedded HSQLDB Server for the application. configure() copies hsqldb.* entries from a
 * Properties object into an inner DbServer holder, reads the useinternal flag, then builds and
 * logs the Server. start() runs configure() on first use, or shuts down an existing server before
 * starting it again; stopDbServer() delegates to shutdown().
 */
package com.alvibex.massFWUpgrade.hsqldb;

import com.alvibex.massFWUpgrade.util.MFWUtil;

import java.util.Properties;

import org.hsqldb.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HSqlDb implements HSqlDbServerHandler {

	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Created on the first instance() call and reused by every later call.
	 */
	private static HSqlDb instance = null;
	private Server server;
	private DbServer config;
	/**
	 * Defaults to true and changes only when hsqldb.useinternal is present; Boolean.parseBoolean
	 * gives false for any value other than a case-insensitive "true".
	 */
	private boolean useInternal = true;

	public static HSqlDb instance() {
		if (HSqlDb.instance == null) HSqlDb.instance = new HSqlDb();
		return HSqlDb.instance;
	}

	/**
	 * Each call builds a new Server and applies only the settings present in config, so absent
	 * ones keep the Server's own defaults; only database slot 0 is set.
	 */
	private void configServer() {
		if (this.config != null) {
			this.server = new Server();
			if (!MFWUtil.isNull(this.config.getDbName())) this.server.setDatabaseName(0, this.config.getDbName());
			// The configured path is joined as plain text after MFWUtil.getCurrentRootPath(), so
			// "db/app" resolves under that root.
			if (!MFWUtil.isNull(this.config.getDbPath())) this.server.setDatabasePath(0, MFWUtil.getCurrentRootPath()+this.config.getDbPath());
			if (!MFWUtil.isNull(this.config.getSilent())) this.server.setSilent(Boolean.parseBoolean(this.config.getSilent()));
			if (!MFWUtil.isNull(this.config.getTrace())) this.server.setTrace(Boolean.parseBoolean(this.config.getTrace()));
			// Integer.valueOf throws NumberFormatException for a non-numeric port value.
			if (!MFWUtil.isNull(this.config.getPort())) this.server.setPort(Integer.valueOf(this.config.getPort()));
		}
		logger.info("HSQLDB configuration --- DatabaseName=" + this.server.getDatabaseName(0, true) + ", "
					+ "DatabasePath=" + this.server.getDatabasePath(0, true) + ", "
					+ "Port=" + this.server.getPort() + ", "
					+ "Silent=" + this.server.isSilent() + ", "
					+ "Trace=" + this.server.isTrace());
	}

	/**
	 * Replaces config with a fresh DbServer built from the given properties; a null argument
	 * leaves the previous config in place.
	 */
	private void getProperties(Properties properties) {
		if (properties != null) {
			this.config = new DbServer();
			this.config.setUselocal(properties.getProperty("hsqldb.useinternal"));
			this.config.setDbName(properties.getProperty("hsqldb.dbname"));
			this.config.setDbPath(properties.getProperty("hsqldb.dbpath"));
			this.config.setPort(properties.getProperty("hsqldb.dbport"));
			this.config.setSilent(properties.getProperty("hsqldb.silent"));
			this.config.setTrace(properties.getProperty("hsqldb.trace"));
		}
	}

	public HSqlDb configure() {
		return this.configure(MFWUtil.getProperties());
	}

	public HSqlDb configure(Properties properties) {
		this.getProperties(properties);
		if (!MFWUtil.isNull(this.config.getUselocal())) this.useInternal = Boolean.parseBoolean(this.config.getUselocal());
		this.configServer();
		return this;
	}

	public void start() {
		// On a restart the same Server object is shut down and started again without re-reading
		// the properties.
		if (this.server != null) this.shutdown();
		else this.configure();
		this.server.start();
		logger.info("HSQLDB server started.");
	}

	public void shutdown() {
		this.server.shutdown();
		logger.info("HSQLDB server shutdown.");
	}

	@Override
	public void stopDbServer() {
		this.shutdown();
	}

	public boolean isUseInternal() {
		return this.useInternal;
	}

	public class DbServer {
		private String uselocal;
		private String dbName;
		private String dbPath;
		private String silent;
		private String trace;
		private String port;

		public String getUselocal() {
			return this.uselocal;
		}

		public void setUselocal(String uselocal) {
			this.uselocal = uselocal;
		}

		public String getDbName() {
			return this.dbName;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public String getDbPath() {
			return this.dbPath;
		}

		public void setDbPath(String dbPath) {
			this.dbPath = dbPath;
		}

		public String getSilent() {
			return this.silent;
		}

		public void setSilent(String silent) {
			this.silent = silent;
		}

		public String getTrace() {
			return this.trace;
		}

		public void setTrace(String trace) {
			this.trace = trace;
		}

		public String getPort() {
			return this.port;
		}

		public void setPort(String port) {
			this.port = port;
		}
	}
}
