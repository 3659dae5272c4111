/*
 * Struts action that shows and saves a unit's properties. init finds the unit by the form's oid
 * and checks the per-unit read and write rules against it. It stores the unit in the request as
 * "unit", and startAction reads it back from there, so init has to have run for the same request.
 * When the requested SSL key size is 1024 or 2048 and differs from the unit's current certificate,
 * startAction asks the unit's Nmm plugin to change it. handleNmmMap and updateCertDb then store
 * the returned certificate, private key and extended settings. startAction then validates, copies
 * the form into the unit, saves it and writes an audit record.
 */
package com.valtarex.dsview.server.action;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UnitPropertiesAction extends AbstractDSViewAction {
	/**
	 * This inject tells Guice what transaction manager class to use.
	 */
	@Inject
	protected static TransactionManager transaction;
	/**
	 * These per-unit rules are tested against the loaded unit in init. Failing the read rule stops
	 * the page as unauthorized, while failing the write rule only marks the page read only.
	 */
	protected static final RightsRule TARGET_READ_RIGHT = new RightsRule(
			"UNIT_VIEW");
	protected static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
			"UNIT_CONFIGURE | DOMAIN_UNIT_EDIT");
	private static final String TRACE_CONTEXT = "UnitPropertiesAction";

	/*
	 * (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
	 */
	@Override
	public RightsRule getReadRightsRule() {
		// This domain-level rule is separate from the per-unit rules above. The read and write
		// getters return the same view right, so the stricter per-unit write check in init decides
		// whether editing is offered.
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	/*
	 * (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getWriteRightsRule()
	 */
	@Override
	public RightsRule getWriteRightsRule() {
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	/*
	 * (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
	 */
	@Override
	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request,
			boolean bInitializeForm) {
		// The form's oid property must hold a non-null Long for the unboxing below.
		DynaActionForm daf = (DynaActionForm) form;
		try {
			Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
			if (unit == null) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR",
						new ActionError("errors.unit.notfound"));
				// An unknown oid ends init with a global error and no unit attribute in the
				// request.
				markInError(request);
				return;
			}
			if (!TARGET_READ_RIGHT.test(unit)) {
				Trace.logError("UnitPropertiesAction:init",
						"unauthorized user");
				markUnauthorized(request);
				return;
			}
			// if we are not allowed to write then
			// put us in read only mode by setting a request
			// attribute that we test in the jsp
			if (!TARGET_WRITE_RIGHT.test(unit)) {
				Trace.logError("UnitPropertiesAction:init",
						"no write rights, setting to read only");
				request.setAttribute("readonly", Boolean.TRUE);
			}
			// startAction reads the unit from this attribute instead of looking it up again.
			request.setAttribute("unit", unit);
			// When bInitializeForm is false, the form keeps the values it already holds rather
			// than being overwritten from the unit.
			if (bInitializeForm) {
				ActionUtils.copyProperties(daf, unit);
			}
		} catch (SQLException sqle) {
			// A database failure during the lookup also leaves no unit attribute in the request.
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			markInError(request);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request) {

		DynaActionForm daf = (DynaActionForm) form;
		try {
			// This is the unit that init placed in the request for this same call.
			Unit unit = (Unit) request.getAttribute("unit");			

			// The default applies when sslEncryptSize is absent or an empty string. For example,
			// "" keeps 1024 and "2048" gives 2048. A non-numeric value makes parseInt throw
			// NumberFormatException out of this method.
			int sslEncryptSize = 1024;

			Boolean secure = Boolean.FALSE;
			
			if (daf.getMap().get("sslEncryptSize") != null && daf.getMap().get("sslEncryptSize").toString().length() != 0)
				sslEncryptSize = Integer.parseInt(daf.getMap().get("sslEncryptSize").toString());
			
			// When present, secureMode must be a Boolean; otherwise it stays FALSE and is sent to
			// the plugin as FALSE.
			if (daf.getMap().get("secureMode") != null)
				secure = (Boolean)daf.getMap().get("secureMode");

			// A change is attempted only for 1024 or 2048, and only when the unit already has a
			// certificate. Any other size, or a unit without a certificate, goes straight to
			// saving.
			if (sslEncryptSize == 2048 && unit.getCertificate() != null) {
				// The current size is judged by searching the certificate's text form. If "2048
				// bits" already appears, nothing is sent to the plugin.
				if (unit.getCertificate().getX509Certificate().toString()
						.indexOf("2048 bits") != -1) {
					Trace.logInfo("The unit certificate size is:",
							sslEncryptSize + "");
				} else {
					try {
						// build our entity info map to pass in for this unit

						Nmm nmm = unit.getNmm();
						// The error is recorded, but execution still continues into the plugin
						// call below.
						if (null == nmm || !nmm.isFeatureSupported("Control")) {
							errors
									.add(
											"failReason",
											new ActionError(
													"errors.units.tools.restore.noreboot"));
						}

						Map infoMap = new HashMap();

						// This entity map describes the unit to the plugin. It is used both for
						// the support check and as the element the operation runs on.
						Map entityMap = new NmmUnitInfo(nmm, unit)
								.getData(transaction);

						Map targetMap = new HashMap();
						Map dataMap = new HashMap();
						Map configMap = new HashMap();
						// The new size is nested under avctOperationData. A 2048 request with
						// secure mode off sends configMap = {avctOperationData:
						// {avctUnitCertificateNewKeySize: 2048, avctSecureMode: false}}.
						String szOperationId = "avctCertificateKeySizeChange";

						dataMap.put("avctUnitCertificateNewKeySize",
								new Integer(sslEncryptSize));
						dataMap.put("avctSecureMode", secure);
						configMap.put("avctOperationData", dataMap);

						OperationInterface oi = NmmInterfaceHelper
								.getOperationInterface(nmm);

						// Without an operation interface, the thrown NmmOperationException lands
						// in the catch below and becomes a failReason error.
						if (oi == null) {
							String szMsg = "Unable to get operation interface";
							DebugHelper.showErrorMsg(nmm,
									TRACE_CONTEXT, szMsg);
							throw new NmmOperationException(szMsg);
						}

						// verify the operation is supported with our entity
						// map, if not throw an exception
						if (!oi.isOperationSupportedByElement(
								"avctCertificateKeySizeChange", entityMap)) {
							// An unsupported operation is reported as errors.internal through the
							// Throwable catch.
							throw new Exception(
									"Changing certificate size not supported.");
						}
						// The returned map may hold a new certificate, its private key and
						// extended properties. A null map is only logged by handleNmmMap.
						infoMap = oi.performOperationWithStatus(entityMap,
								targetMap, configMap, szOperationId);

						handleNmmMap(transaction, unit, nmm, infoMap);

					} catch (NmmOperationException nmmoe) {
						Trace
								.logError(TRACE_CONTEXT,
										"Failed to call plugin, got error message: "
												+ nmmoe.getMessage(), nmmoe);
						nmmoe.getErrorCodeString();
						// The exception's error code string is used directly as the message key.
						errors.add("failReason", new ActionError(nmmoe.getErrorCodeString()));
					} catch (Throwable e) {
						Trace.logError(TRACE_CONTEXT,
								"Failed to execute, got error: "
										+ e.getMessage(), e);
						// Both catches sit inside the outer try, so after a plugin failure the
						// form is still copied into the unit and saved further down.
						errors.add("failReason", new ActionError("errors.internal"));
					}
				}
			} else if (sslEncryptSize == 1024 && unit.getCertificate() != null) {
				if (unit.getCertificate().getX509Certificate().toString()
						.indexOf("1024 bits") != -1) {
					Trace.logInfo("The unit certificate size is:",
							sslEncryptSize + "");
				} else {

					try {

						Nmm nmm = unit.getNmm();
						if (null == nmm || !nmm.isFeatureSupported("Control")) {
							errors
									.add(
											"failReason",
											new ActionError(
													"errors.units.tools.restore.noreboot"));
						}

						Map infoMap = new HashMap();

						Map entityMap = new NmmUnitInfo(nmm, unit)
								.getData(transaction);

						Map targetMap = null;
						Map dataMap = new HashMap();
						Map configMap = new HashMap();
						String szOperationId = "avctCertificateKeySizeChange";

						dataMap.put("avctUnitCertificateNewKeySize",
								new Integer(sslEncryptSize));
						dataMap.put("avctSecureMode", secure);
						configMap.put("avctOperationData", dataMap);

						OperationInterface oi = NmmInterfaceHelper
								.getOperationInterface(nmm);
						if (oi == null) {
							String szMsg = "Unable to get operation interface";
							DebugHelper.showErrorMsg(nmm,
									TRACE_CONTEXT, szMsg);
							throw new NmmOperationException(szMsg);
						}

						if (oi.isOperationSupportedByElement(
								"avctCertificateKeySizeChange", entityMap)) {
							infoMap = oi.performOperationWithStatus(entityMap,
									targetMap, configMap, szOperationId);

							handleNmmMap(transaction, unit, nmm, infoMap);
						}

					} catch (NmmOperationException nmmoe) {
						Trace
								.logError(TRACE_CONTEXT,
										"Failed to call plugin, got error message: "
												+ nmmoe.getMessage(), nmmoe);
						nmmoe.getErrorCodeString();
						errors.add("failReason", new ActionError(
								nmmoe.getErrorCodeString()));
					} catch (Throwable e) {
						Trace.logError(TRACE_CONTEXT,
								"Failed to execute, got error: "
										+ e.getMessage(), e);
						errors.add("failReason", new ActionError(
								"errors.internal"));
					}
				}
			}
			// The chosen size is returned to the page even when no plugin call was made.
			request.setAttribute("sslEncryptSize", sslEncryptSize);

			// check for uniqueness
			if (mapping.getName()
					.equalsIgnoreCase("networkPropertiesForm")) {
				// For this form only, the size check counts every error added so far, including
				// plugin failures, so any of them prevents the save. Other forms save regardless
				// of those errors.
				validateNetworkPropertiesForm(errors, daf, unit);
				if (errors.size() > 0) {
					return mapping.getInputForward();
				}
			}
			// Form values overwrite the unit's fields before saving. The audit entry uses the
			// thread user's active domain and name.
			ActionUtils.copyProperties(unit, daf.getMap());
			unit.save();
			AuditLogService.log(
					User.getThreadUser().getActiveDomain(),
					AuditEvent.EVENT_UNIT_MODIFIED,
					unit,
					User.getThreadUser().getName(),
					new String[] { unit.getName() });
		} catch (SQLException sqle) {
			// A database failure during validation, save or audit logging is reported as a global
			// errors.db message.
			Trace.logError("UnitPropertiesAction:startAction", "Unable to modify unit", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
		}
		// Every outcome returns to the input page, whether it succeeded or failed.
		return mapping.getInputForward();
	}

	/**
	 * Handle a map returned by the plugin.
	 * 
	 * @param tzm
	 * @param unit
	 * @param nmm
	 * @param nmmMap
	 * @throws NmmOperationException
	 */
	private void handleNmmMap(TransactionManager tzm, Unit unit, Nmm nmm, Map nmmMap)
			throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "handleNmmMap()");
		// A missing result map is only logged and is not an error, so the unit's certificate stays
		// unchanged.
		if (nmmMap == null) {
			String szMsg = "Unable to get map that contains the returned data after enrolling unit OID="
					+ unit.getOid();
			DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
			return;
		}
		// A result not classified as avctUnit is rejected, and startAction reports it through its
		// NmmOperationException catch.
		boolean bExpectedClass = MapHelper.isExpectedClassification(nmmMap,
				"avctUnit");
		if (!bExpectedClass) {
			String szMsg = "The expected classification type must be of type: avctUnit";
			DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
			throw new NmmOperationException(szMsg);
		}

		// Key order does not matter here, because the private key is fetched directly when the
		// certificate key is seen. A certificate that arrives without its private key aborts with
		// an exception before anything is stored.
		Iterator iter = nmmMap.keySet().iterator();
		while (iter.hasNext()) {
			String szKey = (String) iter.next();
			if (szKey.equals("AvctUnitCertificate")) {
				X509Certificate cert = (X509Certificate) nmmMap.get(szKey);
				PrivateKey privateKey = (PrivateKey) nmmMap
						.get("AvctUnitCertificatePrivateKey");
				if (privateKey == null) {
					String szMsg = "The private key is not available";
					DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
					throw new NmmOperationException(szMsg);
				}
				updateCertDb(tzm, unit, nmm, cert, privateKey);
			}
			if (szKey.equals("AvctExtendedProperties")) {
				Map mapExtendedProp = (Map) nmmMap.get(szKey);
				Map mapExtendedPropWithNmmId = NmmSettingsHelper
						.getPropertiesWithNmmId(nmm, mapExtendedProp);
				// This call uses the static transaction field rather than tzm. Both calls to
				// handleNmmMap pass that same field, so they refer to the same manager.
				NmmSettingsHelper.updateUnitExtendedSettingsInDB(transaction,
						unit, mapExtendedPropWithNmmId);
			}
		}
	}

	/**
	 * Update unit certificate in DSView DB with certificate returned from
	 * the plugin.
	 * 
	 * @param tzm
	 * @param unit
	 * @param nmm
	 * @param x509Certificate
	 * @param privateKey
	 * @throws NmmOperationException
	 */
	private void updateCertDb(TransactionManager tzm, Unit unit, Nmm nmm,
			X509Certificate x509Certificate, PrivateKey privateKey)
			throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "updateCertDb()");
		Certificate unitCert = null;
		try {
			// If the unit has no stored certificate, a new one is created and linked to the unit.
			// Otherwise the existing record is overwritten in place with the new certificate and
			// key.
			unitCert = unit.getCertificate(tzm);
			if (unitCert == null) {
				String szMsg = "Unable to get certificate for unit OID="
						+ unit.getOid();
				DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);

				unitCert = new Certificate();
				unitCert.setUnit(unit);
			}
			unitCert.setX509Certificate(x509Certificate);
			unitCert.setPrivateKey(privateKey);
			unitCert.save(tzm);
			unit = unit.refresh(tzm);

		} catch (SQLException sqle) {
			String szMsg = "Unable to access DSView database to update certificate for unit OID="
					+ unit.getOid();
			DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, sqle);
			// Database errors are wrapped so that startAction reports them with the exception's
			// error code string rather than as errors.db.
			throw new NmmOperationException(szMsg, sqle);
		}
	}

	/**
	 * This produces a subject name from the unit's address, for example CN=10.0.0.5.
	 */
	protected String createSubjectName(Unit unit) {
		return MessageFormat.format("CN={0}", new Object[] { unit
				.getIpAddress() });
	}

	/**
	 * The duplicate check runs only for units that are controllers but not appliances, and only
	 * when the address is non-empty. A clash with another unit adds an error on the ipAddress
	 * field.
	 */
	private void validateNetworkPropertiesForm(ActionErrors errors,
			DynaActionForm form, Unit unit) throws SQLException {
		boolean isAppliance = unit.isAppliance();
		boolean isController = unit.isController();
		String szAddress = (String) form.get("ipAddress");
		if (!isAppliance && isController && !szAddress.equals("")) {
			if (checkDbForUnitByAddress(szAddress, unit)) {
				errors.add("ipAddress", new ActionError(
						"errors.units.properties.network.label.address.exist"));
			}
		}
	}

	/**
	 * This returns true only when some other unit already uses the address, either as typed or in
	 * a resolved form.
	 */
	private boolean checkDbForUnitByAddress(String szAddress, Unit orgUnit)
			throws SQLException {
		if (Trace.isTraceEnabled()) {
			Trace.logInfo(TRACE_CONTEXT, "check db unit for " + szAddress);
		}
		// try the unmodified address
		Unit unit = Unit.findByIpAddress(transaction, szAddress);
		if (unit == null) {
			if (Trace.isTraceEnabled()) {
				Trace.logInfo(TRACE_CONTEXT, "Find hostname for address "
						+ szAddress);
			}
			// try and resolve it
			try {
				InetAddress iaUnit = InetAddress.getByName(szAddress);
				String szHostName = iaUnit.getHostName();
				if (!szHostName.equalsIgnoreCase(szAddress)) {
					// this will be null if it is not in the db
					unit = Unit.findByIpAddress(transaction, szHostName);
				} else {
					// no other hostname was found, try the db again with the
					// resolved host address
					String szHostAddress = iaUnit.getHostAddress();
					// this will be null if it is not in the db
					unit = Unit.findByIpAddress(transaction, szHostAddress);
				}
			} catch (UnknownHostException uhe) {
				// do nothing, this is a valid error case, either the host
				// cannot be resolved
				// or it is a bogus value, either way we don't care
				unit = null;
			} catch (Throwable e) {
				throw e;
			}
		}
		// it is possible that we are trying to check our own address in which
		// case it is not a real error on it's own
		if (orgUnit != null && unit != null && orgUnit.getOid() == unit.getOid())
			unit = null;

		// A match on the unit being edited has already been cleared above, so keeping its own
		// address is never flagged.
		return unit != null;
	}
}
