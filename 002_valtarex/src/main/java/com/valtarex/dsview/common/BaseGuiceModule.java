/*
 * Registers the server's dependency wiring with Guice. It asks Guice to inject the static members
 * of many model, action, wizard, helper and service classes. It binds the abstract model types and
 * a few other types to the concrete classes Guice should build, and registers several concrete
 * classes without a target. configure runs two static-injection steps and two binding steps, and
 * each step only records requests on the module. Guice carries the requests out when an injector
 * is created from it. Static fields belong to the class, not to one injector, so their values come
 * from whichever injector last performed the static injection.
 */
package com.valtarex.dsview.common;

import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.action.generic.UMGGenericAction;
import com.valtarex.dsview.server.action.profile.preferences.CertificateAction;
import com.valtarex.dsview.server.action.profile.preferences.SshKeyAction;
import com.valtarex.dsview.server.action.reports.auditlog.AuditListAction;
import com.valtarex.dsview.server.action.reports.auditlog.emailnotifications.AddEmailNotificationCompleteWizardPage;
import com.valtarex.dsview.server.action.reports.auditlog.emailnotifications.EmailNotificationListAction;
import com.valtarex.dsview.server.action.reports.usage.ExportAssetCSVAction;
import com.valtarex.dsview.server.action.setup.SetupPrimaryWizardPage;
import com.valtarex.dsview.server.action.system.domains.AddDomainWizard;
import com.valtarex.dsview.server.action.system.domains.DomainListAction;
import com.valtarex.dsview.server.action.system.files.configuration.ConfigurationListAction;
import com.valtarex.dsview.server.action.system.files.configuration.ModifyNameAction;
import com.valtarex.dsview.server.action.system.files.firmware.FirmwareListAction;
import com.valtarex.dsview.server.action.system.files.firmware.UploadFirmwareCompleteWizardPage;
import com.valtarex.dsview.server.action.system.files.templates.TemplatesListAction;
import com.valtarex.dsview.server.action.system.licenses.AddLicenseKeyAction;
import com.valtarex.dsview.server.action.system.licenses.ManageVirtualLicenseAction;
import com.valtarex.dsview.server.action.system.nmms.NmmPowerAction;
import com.valtarex.dsview.server.action.system.nmms.NmmVirtualizationAction;
import com.valtarex.dsview.server.action.system.server.BackupServerListAction;
import com.valtarex.dsview.server.action.system.server.CreateCertificateWizardPage;
import com.valtarex.dsview.server.action.system.server.ImportCertificateWizardPage;
import com.valtarex.dsview.server.action.system.server.ServerAction;
import com.valtarex.dsview.server.action.system.server.ServerCertificateAction;
import com.valtarex.dsview.server.action.system.server.UpdateCertCommand;
import com.valtarex.dsview.server.action.system.server.certificate.CertificateExportAction;
import com.valtarex.dsview.server.action.system.server.naming.TargetDeviceNamingAction;
import com.valtarex.dsview.server.action.system.server.unitsync.AutoDiscoveryAction;
import com.valtarex.dsview.server.action.system.server.unitsync.AutoNamePullAction;
import com.valtarex.dsview.server.action.system.server.unitsync.AutoNamePushAction;
import com.valtarex.dsview.server.action.system.server.unitsync.AutoTopologyUpdateAction;
import com.valtarex.dsview.server.action.system.server.wizards.AddUnitWizardDefaultsAction;
import com.valtarex.dsview.server.action.system.server.wizards.ResyncWizardDefaultsAction;
import com.valtarex.dsview.server.action.system.tasks.TasksListAction;
import com.valtarex.dsview.server.action.units.appliance.ApplianceConnectionsAction;
import com.valtarex.dsview.server.action.units.appliance.ApplianceOverviewAction;
import com.valtarex.dsview.server.action.units.cascade.CascadeOverviewAction;
import com.valtarex.dsview.server.action.units.common.properties.AddServiceWizard;
import com.valtarex.dsview.server.action.units.common.properties.NetworkAction;
import com.valtarex.dsview.server.action.units.common.properties.ServiceView;
import com.valtarex.dsview.server.action.units.common.properties.ServicesListAction;
import com.valtarex.dsview.server.action.units.departments.DepartmentsListAction;
import com.valtarex.dsview.server.action.units.device.ConnectionAction;
import com.valtarex.dsview.server.action.units.group.AddUnitGroupAction;
import com.valtarex.dsview.server.action.units.group.AssignMembersGroupAction;
import com.valtarex.dsview.server.action.units.group.ModifyGroupAction;
import com.valtarex.dsview.server.action.units.group.ViewGroupMembersGroupAction;
import com.valtarex.dsview.server.action.units.group.views.elementviews.UnitGroupNode;
import com.valtarex.dsview.server.action.units.group.views.operations.DeleteOperation;
import com.valtarex.dsview.server.action.units.locations.LocationsListAction;
import com.valtarex.dsview.server.action.units.profiles.ProfilesListAction;
import com.valtarex.dsview.server.action.units.sites.SitesListAction;
import com.valtarex.dsview.server.action.units.units.SessionLaunchAction;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.add.AutoDiscovery;
import com.valtarex.dsview.server.action.units.units.add.DiscoverAddAppsPage;
import com.valtarex.dsview.server.action.units.units.add.NewAppAddDevicePage;
import com.valtarex.dsview.server.action.units.units.add.NewAppGenericCompletePage;
import com.valtarex.dsview.server.action.units.units.add.NewAppInitTemplatePage;
import com.valtarex.dsview.server.action.units.units.add.NewAppSwitchConfigPage;
import com.valtarex.dsview.server.action.units.units.add.NewAppsInitTemplatePage;
import com.valtarex.dsview.server.action.units.units.add.NewAppsInitTemplateProcess;
import com.valtarex.dsview.server.action.units.units.add.NewEmb1AddDevicePage;
import com.valtarex.dsview.server.action.units.units.add.NewEmb2AddDevicePage;
import com.valtarex.dsview.server.action.units.units.add.NewEmb5AddDevicePage;
import com.valtarex.dsview.server.action.units.units.add.NewEmbedAddDevicePage;
import com.valtarex.dsview.server.action.units.units.add.ReplaceUnitConfigTemplateFileSearchPage;
import com.valtarex.dsview.server.action.units.units.add.TargetDeviceCompletePage;
import com.valtarex.dsview.server.action.units.units.device.tools.ResyncApplianceWizard;
import com.valtarex.dsview.server.action.units.units.export.ExportUnitsCSVAction;
import com.valtarex.dsview.server.action.units.units.importdbase.dsview2x.ImportDsview2xDatabaseWizard;
import com.valtarex.dsview.server.action.units.units.importdbase.generic.ImportDataWizard;
import com.valtarex.dsview.server.action.units.units.merge.MergeCascadeSwitchesWizard;
import com.valtarex.dsview.server.action.units.units.merge.MergeTargetDevicesWizard;
import com.valtarex.dsview.server.action.units.units.merge.MergeUnitHelper;
import com.valtarex.dsview.server.action.units.units.merge.OperationWizardPage;
import com.valtarex.dsview.server.action.units.units.merge.endpoint.MergeEndPointsAction;
import com.valtarex.dsview.server.action.units.units.merge.endpoint.MergeEndPointsHelper;
import com.valtarex.dsview.server.action.units.units.move.MoveUnitHelper;
import com.valtarex.dsview.server.action.units.units.move.MoveWizardPage;
import com.valtarex.dsview.server.action.units.units.operations.ConfigurationTemplateAction;
import com.valtarex.dsview.server.action.units.views.TreeViewUnitListProducer;
import com.valtarex.dsview.server.action.units.views.UnitViewAction;
import com.valtarex.dsview.server.action.units.views.elementviews.GroupNode;
import com.valtarex.dsview.server.action.units.views.operations.HideOperation;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.action.units.views.operations.UnhideOperation;
import com.valtarex.dsview.server.action.users.authserver.AcceptCertificateAction;
import com.valtarex.dsview.server.action.users.authserver.AddAuthServerWizard;
import com.valtarex.dsview.server.action.users.authserver.AuthListAction;
import com.valtarex.dsview.server.action.users.authserver.AuthServerPropertiesAction;
import com.valtarex.dsview.server.action.users.authserver.CertificatesAction;
import com.valtarex.dsview.server.action.users.group.AssignAccessRightsAction;
import com.valtarex.dsview.server.action.users.group.GroupListAction;
import com.valtarex.dsview.server.action.users.group.MembersAction;
import com.valtarex.dsview.server.action.users.group.ViewMembersAction;
import com.valtarex.dsview.server.action.users.rights.AbstractAssignRightsAction;
import com.valtarex.dsview.server.action.users.user.AddUserWizard;
import com.valtarex.dsview.server.action.users.user.IntAuthAction;
import com.valtarex.dsview.server.action.users.user.UserListAction;
import com.valtarex.dsview.server.action.users.user.UsergroupAction;
import com.valtarex.dsview.server.action.util.ChangeLicenseAction;
import com.valtarex.dsview.server.action.util.GetFileRecordAction;
import com.valtarex.dsview.server.action.util.RegisterBackupServerAction;
import com.valtarex.dsview.server.action.util.RenameFileRecordAction;
import com.valtarex.dsview.server.auth.AuthenticatorFactory;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.AuthenticatorInternal;
import com.valtarex.dsview.server.auth.AuthorizerHelper;
import com.valtarex.dsview.server.auth.TargetHiearchy;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.db.DbConsistency;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.db.symmetricds.DBSyncService;
import com.valtarex.dsview.server.model.AbstractAuditLogEntry;
import com.valtarex.dsview.server.model.AbstractAuthServer;
import com.valtarex.dsview.server.model.AbstractCertificate;
import com.valtarex.dsview.server.model.AbstractDBaseVersion;
import com.valtarex.dsview.server.model.AbstractDSViewServer;
import com.valtarex.dsview.server.model.AbstractDomain;
import com.valtarex.dsview.server.model.AbstractDomainLicense;
import com.valtarex.dsview.server.model.AbstractEmailNotification;
import com.valtarex.dsview.server.model.AbstractEmailNotificationExtension;
import com.valtarex.dsview.server.model.AbstractFileRecord;
import com.valtarex.dsview.server.model.AbstractHiddenUnitMapping;
import com.valtarex.dsview.server.model.AbstractIntAuthenticationEntry;
import com.valtarex.dsview.server.model.AbstractKVMProfile;
import com.valtarex.dsview.server.model.AbstractLicenseKey;
import com.valtarex.dsview.server.model.AbstractLocalScheduledTaskInfo;
import com.valtarex.dsview.server.model.AbstractNmmDSViewServerMapping;
import com.valtarex.dsview.server.model.AbstractNmmDefinition;
import com.valtarex.dsview.server.model.AbstractPropertyTable;
import com.valtarex.dsview.server.model.AbstractScheduledTask;
import com.valtarex.dsview.server.model.AbstractService;
import com.valtarex.dsview.server.model.AbstractSettings;
import com.valtarex.dsview.server.model.AbstractSiteLocDept;
import com.valtarex.dsview.server.model.AbstractSyslogFileRecord;
import com.valtarex.dsview.server.model.AbstractTrustStoreEntry;
import com.valtarex.dsview.server.model.AbstractTypeMapping;
import com.valtarex.dsview.server.model.AbstractTypeOwner;
import com.valtarex.dsview.server.model.AbstractUnit;
import com.valtarex.dsview.server.model.AbstractUnitCategoryMappings;
import com.valtarex.dsview.server.model.AbstractUnitConnection;
import com.valtarex.dsview.server.model.AbstractUnitGroup;
import com.valtarex.dsview.server.model.AbstractUnitGroupMapping;
import com.valtarex.dsview.server.model.AbstractUnitLicense;
import com.valtarex.dsview.server.model.AbstractUser;
import com.valtarex.dsview.server.model.AbstractUserGroup;
import com.valtarex.dsview.server.model.AbstractUserGroupMapping;
import com.valtarex.dsview.server.model.AbstractUserRight;
import com.valtarex.dsview.server.model.AbstractViewTypeMapping;
import com.valtarex.dsview.server.model.AbstractViews;
import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DBaseVersion;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.DomainLicense;
import com.valtarex.dsview.server.model.EmailNotification;
import com.valtarex.dsview.server.model.EmailNotificationExtension;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.HiddenUnitMapping;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.LocalScheduledTaskInfo;
import com.valtarex.dsview.server.model.NmmDSViewServerMapping;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.PropertyTable;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.TrustStoreEntry;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.TypeOwner;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.UnitLicense;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserGroupMapping;
import com.valtarex.dsview.server.model.UserRight;
import com.valtarex.dsview.server.model.ViewTypeMapping;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.model.initialization.InitializeDB;
import com.valtarex.dsview.server.model.partner.Partners;
import com.valtarex.dsview.server.nmms.certificate.Adsap2CertificateSupport;
import com.valtarex.dsview.server.nmms.configfile.ConfigurationTemplateInterface;
import com.valtarex.dsview.server.nmms.control.AddOnOperationsSupport;
import com.valtarex.dsview.server.nmms.data.ModelDataSource;
import com.valtarex.dsview.server.nmms.migration.AddOnMigrationSupport;
import com.valtarex.dsview.server.nmms.migration.MigrationAVWorksSupport;
import com.valtarex.dsview.server.nmms.migration.MigrationSupport;
import com.valtarex.dsview.server.nmms.nmmelement.AddOnNmmElementSupport;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.nmms.presentation.AddOnPresentationSupport;
import com.valtarex.dsview.server.nmms.sessionlaunch.AddOnSessionLaunchSupport;
import com.valtarex.dsview.server.service.SysMsgHndlr;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.file.OfflineFileRecordHelper;
import com.valtarex.dsview.server.service.file.SyslogFileHelper;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.service.nmm.api.AuthServiceSupport;
import com.valtarex.dsview.server.service.nmm.api.ConnectionSupport;
import com.valtarex.dsview.server.service.nmm.api.DeleteUnit;
import com.valtarex.dsview.server.service.nmm.api.Event;
import com.valtarex.dsview.server.service.nmm.api.PropertyTableSupport;
import com.valtarex.dsview.server.service.nmm.api.RepositoryServiceImpl;
import com.valtarex.dsview.server.service.nmm.api.ServerSupport;
import com.valtarex.dsview.server.service.nmm.api.SystemSupport;
import com.valtarex.dsview.server.service.nmm.api.UnitSupport;
import com.valtarex.dsview.server.service.nmm.api.UserGroupSupport;
import com.valtarex.dsview.server.service.ssh.ConnectSSH;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncNameHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncTopologyHelper;
import com.valtarex.dsview.server.service.viewer.StartSessionCmd;
import com.valtarex.dsview.server.service.viewer.UnitCmd;
import com.valtarex.dsview.server.taglib.control.nav.UnitGroupNodes;
import com.valtarex.dsview.server.task.DisableSecureTaskDelegate;
import com.valtarex.dsview.server.task.EnableSecureTaskDelegate;
import com.valtarex.dsview.server.task.MoveToManagedTaskDelegate;
import com.valtarex.dsview.server.task.SaveConfigurationTemplateTaskDelegate;
import com.valtarex.dsview.server.task.UpdateTopologyTaskDelegate;
import com.valtarex.dsview.server.util.Adsap2ConnPoolKeyFactory;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.dsview.server.util.BackupServerRegistration;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewResourceBundle;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.dsview.server.util.nmm.ConfigTemplateIdentity;
import com.valtarex.dsview.server.util.nmm.ImageHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmSysLogEventHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.lifecycle.services.GenerateUnitService;
import com.valtarex.dsview.server.util.security.DSViewX509TrustManager;
import com.valtarex.dsview.server.webservices.LDAPUserServiceHelper;
import com.valtarex.dsview.server.webservices.UserGroupServiceHelper;
import com.valtarex.dsview.server.webservices.UserServiceHelper;
import com.valtarex.dsview.server.xmlhttp.reports.asset.ApplianceModelTypes;
import com.valtarex.dsview.server.xmlhttp.reports.asset.TargetDevices;
import com.valtarex.dsview.server.xmlhttp.reports.asset.Units;
import com.valtarex.dsview.server.xmlhttp.units.units.device.Connections;
import com.valtarex.dsview.server.xmlhttp.units.units.operations.UnitBulkEdit;
import com.google.inject.AbstractModule;

/**
 * This is the base class for a Guice Module. It performs both static and dynamic field injections. 
 * Dynamic field injection includes binding interfaces to their implementation classes.
 *
 */
public class BaseGuiceModule extends AbstractModule {
	
    /**
     * Calls each of the static and dynamic binder methods.
     * This method is inherited from AbstractModule and implemented here.
     */
	@Override
    protected void configure() 
	{
		// Inject any dependencies required by static fields
		staticInject();
		// Static injection requests and bindings are only collected while configure runs, and
		// Guice resolves them together when the injector is created. Calling the static steps
		// first therefore does not stop a static field from receiving a type that is bound later
		// in dynamicInject or dynamicInjectExt.
		staticInjectExt();

		// Inject any dependencies required by dynamic fields
		dynamicInject();
		// The four helper methods are private, so a subclass cannot call or replace them. A
		// subclass that overrides configure must call super.configure(), or every registration
		// listed in this module is dropped.
		dynamicInjectExt();
    }

	
    /**
     * Requests static injection for the abstract model classes.
     */
	private void staticInject()
	{
		// At injector creation, Guice sets the static fields and methods marked for injection in
		// each listed class; a listed class that declares none has nothing injected. If an
		// injected static member needs a type that has no binding and that Guice cannot build on
		// its own, injector creation fails with an error naming that dependency.
		requestStaticInjection(AbstractAuditLogEntry.class);
		requestStaticInjection(AbstractAuthServer.class);
		requestStaticInjection(AbstractCertificate.class);
		requestStaticInjection(AbstractDBaseVersion.class);
		requestStaticInjection(AbstractDomain.class);
		requestStaticInjection(AbstractDomainLicense.class);
		// Each abstract type requested here is also a key bound in dynamicInject. The two methods
		// name the same 38 classes in the same order, so adding or removing a model type means
		// changing both lists.
		requestStaticInjection(AbstractDSViewServer.class);
		requestStaticInjection(AbstractEmailNotification.class);
		requestStaticInjection(AbstractEmailNotificationExtension.class);
		requestStaticInjection(AbstractFileRecord.class);
		requestStaticInjection(AbstractHiddenUnitMapping.class);
		requestStaticInjection(AbstractIntAuthenticationEntry.class);
		requestStaticInjection(AbstractKVMProfile.class);
		requestStaticInjection(AbstractLicenseKey.class);
		requestStaticInjection(AbstractLocalScheduledTaskInfo.class);
		// The injected static members live on the abstract base types. Every concrete model class
		// bound to one of them in dynamicInject extends it, so each subclass shares the same
		// injected values without being listed itself.
		requestStaticInjection(AbstractNmmDefinition.class);
		requestStaticInjection(AbstractNmmDSViewServerMapping.class);
		requestStaticInjection(AbstractPropertyTable.class);
		requestStaticInjection(AbstractScheduledTask.class);
		requestStaticInjection(AbstractService.class);
		requestStaticInjection(AbstractSettings.class);
		requestStaticInjection(AbstractSiteLocDept.class);
		requestStaticInjection(AbstractSyslogFileRecord.class);
		requestStaticInjection(AbstractTrustStoreEntry.class);
		requestStaticInjection(AbstractTypeMapping.class);
		requestStaticInjection(AbstractTypeOwner.class);
		requestStaticInjection(AbstractUnit.class);
		requestStaticInjection(AbstractUnitCategoryMappings.class);
		requestStaticInjection(AbstractUnitConnection.class);
		requestStaticInjection(AbstractUnitGroup.class);
		requestStaticInjection(AbstractUnitGroupMapping.class);
		requestStaticInjection(AbstractUnitLicense.class);
		requestStaticInjection(AbstractUser.class);
		requestStaticInjection(AbstractUserGroup.class);
		requestStaticInjection(AbstractUserGroupMapping.class);
		requestStaticInjection(AbstractUserRight.class);
		requestStaticInjection(AbstractViews.class);
		requestStaticInjection(AbstractViewTypeMapping.class);
	}
	

	/**
	 * Binds each abstract model class to the concrete class that implements it.
	 */
	private void dynamicInject()
	{
		// Each to call makes the abstract type a key whose instances Guice builds from the
		// concrete class. An injection point typed as the abstract class receives that concrete
		// class, with its constructor and instance members injected. The generic signature of to
		// accepts only a subtype, so a concrete class that stops extending its base type fails to
		// compile on its line.
		super.bind(AbstractAuditLogEntry.class).to(AuditLogEntry.class);
		super.bind(AbstractAuthServer.class).to(AuthServer.class);
		super.bind(AbstractCertificate.class).to(Certificate.class);
		super.bind(AbstractDBaseVersion.class).to(DBaseVersion.class);
		super.bind(AbstractDomain.class).to(Domain.class);
		super.bind(AbstractDomainLicense.class).to(DomainLicense.class);
		// These bindings name no scope. Unless the concrete class carries a scope annotation of
		// its own, Guice builds a new instance for every injection point or provider call.
		super.bind(AbstractDSViewServer.class).to(DSViewServer.class);
		super.bind(AbstractEmailNotification.class).to(EmailNotification.class);
		super.bind(AbstractEmailNotificationExtension.class).to(EmailNotificationExtension.class);
		super.bind(AbstractFileRecord.class).to(FileRecord.class);
		super.bind(AbstractHiddenUnitMapping.class).to(HiddenUnitMapping.class);
		super.bind(AbstractIntAuthenticationEntry.class).to(IntAuthenticationEntry.class);
		super.bind(AbstractKVMProfile.class).to(KVMProfile.class);
		super.bind(AbstractLicenseKey.class).to(LicenseKey.class);
		super.bind(AbstractLocalScheduledTaskInfo.class).to(LocalScheduledTaskInfo.class);
		super.bind(AbstractNmmDefinition.class).to(NmmDefinition.class);
		super.bind(AbstractNmmDSViewServerMapping.class).to(NmmDSViewServerMapping.class);
		super.bind(AbstractPropertyTable.class).to(PropertyTable.class);
		super.bind(AbstractScheduledTask.class).to(ScheduledTask.class);
		// If another module installed in the same injector binds one of these abstract types
		// differently, Guice rejects the injector with a duplicate binding error. Each abstract
		// model type can therefore have only this one target when the module is in use.
		super.bind(AbstractService.class).to(Service.class);
		super.bind(AbstractSettings.class).to(Settings.class);
		super.bind(AbstractSiteLocDept.class).to(SiteLocDept.class);
		super.bind(AbstractSyslogFileRecord.class).to(SyslogFileRecord.class);
		super.bind(AbstractTrustStoreEntry.class).to(TrustStoreEntry.class);
		super.bind(AbstractTypeMapping.class).to(TypeMapping.class);
		super.bind(AbstractTypeOwner.class).to(TypeOwner.class);
		super.bind(AbstractUnit.class).to(Unit.class);
		super.bind(AbstractUnitCategoryMappings.class).to(UnitCategoryMappings.class);
		super.bind(AbstractUnitConnection.class).to(UnitConnection.class);
		super.bind(AbstractUnitGroup.class).to(UnitGroup.class);
		super.bind(AbstractUnitGroupMapping.class).to(UnitGroupMapping.class);
		super.bind(AbstractUnitLicense.class).to(UnitLicense.class);
		super.bind(AbstractUser.class).to(User.class);
		super.bind(AbstractUserGroup.class).to(UserGroup.class);
		super.bind(AbstractUserGroupMapping.class).to(UserGroupMapping.class);
		super.bind(AbstractUserRight.class).to(UserRight.class);
		super.bind(AbstractViews.class).to(Views.class);
		super.bind(AbstractViewTypeMapping.class).to(ViewTypeMapping.class);
	}
	

    /**
     * Binds the remaining application classes, including interfaces to their implementations.
     */
	private void dynamicInjectExt()
	{
		// A bind call without to is an untargeted binding: it registers the class itself as the
		// key and as the type Guice constructs. The class must have an @Inject constructor or a
		// no-argument constructor that Guice can call. Guice checks the class's dependencies when
		// the injector is created. The nested DatabaseTables class of DBSyncService is registered
		// this way.
		super.bind(DBSyncService.DatabaseTables.class);
		// AbstractAssignRightsAction is both bound here and listed for static injection in
		// staticInjectExt. The binding decides which class an injected AbstractAssignRightsAction
		// instance is, while the static request fills the class-level members that every subclass
		// shares.
		super.bind(AbstractAssignRightsAction.class).to(AssignAccessRightsAction.class);
		// Every injection point typed as AuthenticatorInterface receives an AuthenticatorInternal.
		// The choice is fixed when the module is configured, and no setting or condition is
		// consulted here.
		super.bind(AuthenticatorInterface.class).to(AuthenticatorInternal.class);
		// DbConsistency, DbUtil and InitializeDB are also requested for static injection in
		// staticInjectExt. The binding covers instances Guice builds, and static injection covers
		// class-level fields, so neither replaces the other.
		super.bind(DbConsistency.class);
		super.bind(DbUtil.class);
		super.bind(InitializeDB.class);
		// These classes from the nmms certificate, migration and presentation packages are
		// registered without a target, so a request for any of them yields the class itself.
		super.bind(Adsap2CertificateSupport.class);
		super.bind(AddOnMigrationSupport.class);
		super.bind(MigrationAVWorksSupport.class);
		super.bind(MigrationSupport.class);
		super.bind(AddOnPresentationSupport.class);
		// DeleteUnit and RepositoryServiceImpl both come from the nmm api package, but only
		// RepositoryServiceImpl is also listed for static injection further down.
		super.bind(DeleteUnit.class);
		super.bind(RepositoryServiceImpl.class);
		super.bind(SysMsgHndlr.class);
		// UnitGroupNodes, from the navigation tag library package, is a different class from
		// UnitGroupNode, which receives only static injection in staticInjectExt.
		super.bind(UnitGroupNodes.class);
		// Both secure task delegates are also statically injected at the end of staticInjectExt.
		// Their instances and their class-level fields therefore take dependencies from the same
		// injector.
		super.bind(DisableSecureTaskDelegate.class);
		super.bind(EnableSecureTaskDelegate.class);
		// ConfigTemplateIdentity and ImageHelper are also requested for static injection, so both
		// their static members and the instances built from these bindings are injected.
		super.bind(ConfigTemplateIdentity.class);
		super.bind(ImageHelper.class);
		// DSViewX509TrustManager and BackupServerRegistration are registered as plain classes.
		// Whether one instance is shared depends only on a scope annotation on the class itself,
		// since none is set here.
		super.bind(DSViewX509TrustManager.class);
		super.bind(BackupServerRegistration.class);
        // UnitCmd resolves to StartSessionCmd. This is one of three targeted bindings in this
        // method; the other two map AbstractAssignRightsAction and AuthenticatorInterface.
        super.bind(UnitCmd.class).to(StartSessionCmd.class);
	}

	
    /**
     * Requests static injection for the remaining application classes.
     */
	private void staticInjectExt()
	{
		// Only classes named in a requestStaticInjection call get their @Inject static members
		// filled. Until an injector has been created, those fields hold the values the class gives
		// them, which is null for an uninitialised reference. A class does not need a binding of
		// its own to appear here; only the dependencies of its injected static members must be
		// resolvable.
		requestStaticInjection(ModelDataSource.class);
		// DSViewSequenceGenerator has no import because it is in this module's own package.
		requestStaticInjection(DSViewSequenceGenerator.class);
		requestStaticInjection(ExportAssetCSVAction.class);
		requestStaticInjection(AddDomainWizard.class);
		requestStaticInjection(NmmPowerAction.class);
		requestStaticInjection(TargetDeviceNamingAction.class);
		requestStaticInjection(AutoDiscoveryAction.class);
		requestStaticInjection(AutoNamePullAction.class);
		requestStaticInjection(AutoNamePushAction.class);
		requestStaticInjection(AutoTopologyUpdateAction.class);
		requestStaticInjection(AddUnitWizardDefaultsAction.class);
		requestStaticInjection(ResyncWizardDefaultsAction.class);
		// Two classes share the simple name AddServiceWizard. The imported one comes from the
		// units common properties package, and the one under units.device is written with its full
		// name on the next line; the trailing comments tell the two apart.
		requestStaticInjection(AddServiceWizard.class);			// Units
		requestStaticInjection(com.valtarex.dsview.server.action.units.device.AddServiceWizard.class);	// Target Devices
		// UnitGroupNode is the element view from the group views package. It differs from
		// GroupNode, from the units views package, which is requested later in this method.
		requestStaticInjection(UnitGroupNode.class);
		requestStaticInjection(ResyncApplianceWizard.class);
		requestStaticInjection(ExportUnitsCSVAction.class);
		requestStaticInjection(ImportDsview2xDatabaseWizard.class);
		requestStaticInjection(ImportDataWizard.class);
		requestStaticInjection(MergeEndPointsHelper.class);
		requestStaticInjection(MergeCascadeSwitchesWizard.class);
		requestStaticInjection(MergeTargetDevicesWizard.class);
		requestStaticInjection(MergeUnitHelper.class);
		requestStaticInjection(MoveUnitHelper.class);
		requestStaticInjection(UnitHelper.class);
		// Operation is the class from the units views operations package. HideOperation,
		// UnhideOperation and the units.views DeleteOperation from the same package are requested
		// separately further down, since requesting one class does not inject static members
		// declared only on another.
		requestStaticInjection(Operation.class);
		requestStaticInjection(TreeViewUnitListProducer.class);
		requestStaticInjection(AddAuthServerWizard.class);
		requestStaticInjection(AddUserWizard.class);
		requestStaticInjection(AbstractAssignRightsAction.class);
		
		// This group covers authentication, database, model, service, nmm api and utility helper
		// classes. The grouping is only for reading, because each call adds a single request and
		// nothing depends on which group a class sits in.
		requestStaticInjection(AuthenticatorFactory.class);
		requestStaticInjection(AuthorizerHelper.class);
		requestStaticInjection(DbConsistency.class);
		requestStaticInjection(DbUtil.class);
		requestStaticInjection(DSViewDatabase.class);
		requestStaticInjection(Partners.class);
		// ToolAction and ConnectionPath come from the model package but, unlike the abstract model
		// types, receive only static injection, with no binding in this module.
		requestStaticInjection(ToolAction.class);
		requestStaticInjection(NmmElementHelper.class);
		requestStaticInjection(AuditLogService.class);
		requestStaticInjection(OfflineFileRecordHelper.class);
		requestStaticInjection(SyslogFileHelper.class);
		// The nmm api support classes from AuthServiceSupport to UserGroupSupport are requested as
		// a run. DeleteUnit from the same package is bound in dynamicInjectExt but is not
		// requested for static injection.
		requestStaticInjection(AuthServiceSupport.class);
		requestStaticInjection(ConnectionSupport.class);
		requestStaticInjection(Event.class);
		requestStaticInjection(PropertyTableSupport.class);
		requestStaticInjection(ServerSupport.class);
		requestStaticInjection(SystemSupport.class);
		requestStaticInjection(UnitSupport.class);
		requestStaticInjection(UserGroupSupport.class);
		requestStaticInjection(NmmService.class);
		requestStaticInjection(NmmSettingsHelper.class);
		requestStaticInjection(UnitSyncNameHelper.class);
		requestStaticInjection(UnitSyncTopologyHelper.class);
		requestStaticInjection(UnitStatusHelper.class);
		requestStaticInjection(NmmConnectionHelper.class);
		requestStaticInjection(NmmConnectionPathHelper.class);
		requestStaticInjection(NmmSysLogEventHelper.class); 
		requestStaticInjection(GenerateUnitService.class);
		// ImageHelper is also bound in dynamicInjectExt, so both its static members and the
		// instances Guice builds of it receive dependencies.
		requestStaticInjection(ImageHelper.class);
		requestStaticInjection(TypeUtil.class);
		requestStaticInjection(Adsap2ConnPoolKeyFactory.class);
		requestStaticInjection(AsmpConnPoolKeyFactory.class);
		requestStaticInjection(ConnectionPathHelper.class);
		requestStaticInjection(LoginHelper.class);
		requestStaticInjection(UserServiceHelper.class);
		// ApplianceModelTypes, TargetDevices, Units, Connections and UnitBulkEdit come from the
		// xmlhttp packages. Units here is that xmlhttp report class, not the model type Unit bound
		// in dynamicInject.
		requestStaticInjection(ApplianceModelTypes.class);
		requestStaticInjection(TargetDevices.class);
		requestStaticInjection(Units.class);
		requestStaticInjection(Connections.class);
		requestStaticInjection(UnitBulkEdit.class);
		// InitializeDB is both bound and statically injected. Its static fields are set during
		// injector creation, so code that reads them only after the injector is built sees the
		// injected values.
		requestStaticInjection(InitializeDB.class);
		requestStaticInjection(SetupPrimaryWizardPage.class);
		requestStaticInjection(GroupNode.class);
		requestStaticInjection(DSViewResourceBundle.class);

		// From here the list moves to action, wizard and page classes from the action packages,
		// with a few model and helper classes mixed in.
		requestStaticInjection(ServerAction.class);
		requestStaticInjection(DiscoverAddAppsPage.class);
		requestStaticInjection(AddOnNmmElementSupport.class);
		requestStaticInjection(ApplianceOverviewAction.class);
		requestStaticInjection(ConnectionPath.class);
		requestStaticInjection(UsergroupAction.class);
		// Three classes are named ModifyNameAction. The configuration files one is imported and
		// used here, while the firmware and templates versions are written with their full package
		// names further down.
		requestStaticInjection(ConfigurationListAction.class);
		requestStaticInjection(ModifyNameAction.class);
		requestStaticInjection(FirmwareListAction.class);
		requestStaticInjection(com.valtarex.dsview.server.action.system.files.firmware.ModifyNameAction.class);
		requestStaticInjection(UploadFirmwareCompleteWizardPage.class);
		requestStaticInjection(com.valtarex.dsview.server.action.system.files.templates.ModifyNameAction.class);
		requestStaticInjection(TemplatesListAction.class);
		requestStaticInjection(ManageVirtualLicenseAction.class);
		requestStaticInjection(AddLicenseKeyAction.class);
		requestStaticInjection(UpdateCertCommand.class);
		requestStaticInjection(AddUnitWizardDefaultsAction.class);
		requestStaticInjection(ResyncWizardDefaultsAction.class);
		requestStaticInjection(CreateCertificateWizardPage.class);
		requestStaticInjection(BackupServerListAction.class);
		requestStaticInjection(ImportCertificateWizardPage.class);
		requestStaticInjection(AutoNamePullAction.class);
		requestStaticInjection(AutoTopologyUpdateAction.class);
		requestStaticInjection(AutoNamePushAction.class);
		requestStaticInjection(AutoDiscoveryAction.class);
		requestStaticInjection(DomainListAction.class);
		requestStaticInjection(NmmPowerAction.class); 
		requestStaticInjection(AuditListAction.class);
		requestStaticInjection(EmailNotificationListAction.class);
		requestStaticInjection(AddEmailNotificationCompleteWizardPage.class);
		// CertificateAction and SshKeyAction here are the ones imported from the profile
		// preferences package. The classes with the same simple names under users.user are written
		// with their full names a few lines below.
		requestStaticInjection(CertificateAction.class);
		requestStaticInjection(SshKeyAction.class);
		requestStaticInjection(AcceptCertificateAction.class);
		requestStaticInjection(AuthServerPropertiesAction.class);
		requestStaticInjection(CertificatesAction.class);
		requestStaticInjection(AuthListAction.class);
		requestStaticInjection(ViewMembersAction.class);
		requestStaticInjection(GroupListAction.class);
		requestStaticInjection(MembersAction.class);
		requestStaticInjection(com.valtarex.dsview.server.action.users.user.CertificateAction.class);
		requestStaticInjection(com.valtarex.dsview.server.action.users.user.SshKeyAction.class);
		requestStaticInjection(UserListAction.class);
		requestStaticInjection(IntAuthAction.class);
		// ServiceView and ServicesListAction here are the imported units common properties
		// classes. The units.device classes with the same names are listed by full name in the
		// next group.
		requestStaticInjection(ServiceView.class);
		requestStaticInjection(ConnectionAction.class);
		requestStaticInjection(ServicesListAction.class);
		
		// This group lists the unit add wizard pages and processes, the merge and move pages, and
		// the list actions for profiles, departments, sites and locations. None of them is bound
		// in this module, so only their static members are injected.
		requestStaticInjection(ConfigurationTemplateAction.class);
		requestStaticInjection(NewAppSwitchConfigPage.class);
		requestStaticInjection(AutoDiscovery.class);
		requestStaticInjection(NewAppInitTemplatePage.class);
		requestStaticInjection(NewEmbedAddDevicePage.class);
		requestStaticInjection(NewAppGenericCompletePage.class);
		requestStaticInjection(ReplaceUnitConfigTemplateFileSearchPage.class);
		requestStaticInjection(NewAppAddDevicePage.class);
		requestStaticInjection(NewEmb1AddDevicePage.class);
		requestStaticInjection(NewEmb2AddDevicePage.class);
		requestStaticInjection(NewEmb5AddDevicePage.class);
		requestStaticInjection(NewAppsInitTemplatePage.class);
		requestStaticInjection(NewAppsInitTemplateProcess.class);
		requestStaticInjection(TargetDeviceCompletePage.class);
		requestStaticInjection(SessionLaunchAction.class);
		requestStaticInjection(MergeEndPointsAction.class);
		requestStaticInjection(OperationWizardPage.class);
		requestStaticInjection(MoveWizardPage.class);
		requestStaticInjection(CascadeOverviewAction.class);
		requestStaticInjection(ProfilesListAction.class);
		requestStaticInjection(DepartmentsListAction.class);
		requestStaticInjection(SitesListAction.class);
		requestStaticInjection(com.valtarex.dsview.server.action.units.device.ServiceView.class);
		requestStaticInjection(com.valtarex.dsview.server.action.units.device.ServicesListAction.class);
		requestStaticInjection(LocationsListAction.class);
		requestStaticInjection(ApplianceConnectionsAction.class);
		requestStaticInjection(ModifyGroupAction.class);
		requestStaticInjection(AddUnitGroupAction.class);
		requestStaticInjection(AssignMembersGroupAction.class);
		requestStaticInjection(ViewGroupMembersGroupAction.class);
		// DeleteOperation on this line is the imported class from the group views operations
		// package. The next line names the units views operations class of the same simple name in
		// full.
		requestStaticInjection(DeleteOperation.class);
		requestStaticInjection(com.valtarex.dsview.server.action.units.views.operations.DeleteOperation.class);
		requestStaticInjection(HideOperation.class);
		requestStaticInjection(UnhideOperation.class);
		requestStaticInjection(UnitViewAction.class);
		requestStaticInjection(TreeViewUnitListProducer.class);
		requestStaticInjection(RegisterBackupServerAction.class);
		requestStaticInjection(RenameFileRecordAction.class);
		requestStaticInjection(GetFileRecordAction.class);
		requestStaticInjection(ChangeLicenseAction.class);
		// NmmUnitInfo comes from the nmm mapping package, like NmmConnectionHelper,
		// NmmConnectionPathHelper and NmmSysLogEventHelper requested earlier.
		requestStaticInjection(NmmUnitInfo.class);	
		requestStaticInjection(AddOnSessionLaunchSupport.class);
		requestStaticInjection(TargetHiearchy.class);
		requestStaticInjection(TasksListAction.class);
		requestStaticInjection(ServerCertificateAction.class);
		requestStaticInjection(CertificateExportAction.class);
		requestStaticInjection(UnitPropertiesAction.class);
		requestStaticInjection(NetworkAction.class);
		// The requests after the blank line cover task delegates, web service helpers and nmm
		// support classes. Several of them are also bound in dynamicInjectExt.
		requestStaticInjection(UMGGenericAction.class);
		
		// RepositoryServiceImpl, EnableSecureTaskDelegate, DisableSecureTaskDelegate,
		// ConfigTemplateIdentity and AddOnPresentationSupport in this block also have untargeted
		// bindings, so Guice injects them both as instances and at class level.
		requestStaticInjection(RepositoryServiceImpl.class);
		requestStaticInjection(EnableSecureTaskDelegate.class);
		requestStaticInjection(DisableSecureTaskDelegate.class);
		requestStaticInjection(LDAPUserServiceHelper.class);
		requestStaticInjection(UserGroupServiceHelper.class);
		// ConfigurationTemplateInterface comes from the nmms configfile package. Like every entry
		// here, only static members declared for injection on it are filled.
		requestStaticInjection(ConfigurationTemplateInterface.class);
		requestStaticInjection(ConfigTemplateIdentity.class);
		requestStaticInjection(AddOnPresentationSupport.class);
		requestStaticInjection(ConnectSSH.class);
		requestStaticInjection(MoveToManagedTaskDelegate.class);
		requestStaticInjection(AddOnOperationsSupport.class);
		requestStaticInjection(SaveConfigurationTemplateTaskDelegate.class);
		requestStaticInjection(UpdateTopologyTaskDelegate.class);
		// A new class with static dependencies needs a requestStaticInjection call in one of the
		// two static steps. Without it, its @Inject static members keep their initial values even
		// though other injection in the application works.
		requestStaticInjection(NmmVirtualizationAction.class);

	}	
	
}
