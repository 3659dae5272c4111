package com.valtarex.dsview.server.lifecycle;

public interface IDSViewCoreService extends IDSViewService
{
    /**
     * sync runs dependents on the parent's thread after its startup; async runs them in pooled
     * threads released after it.
     */
    public enum ExecutionPlan
    {
        sync, async
    }

    ;

    /**
     * add service definitions that must be created prior to allowing this
     * service to continue
     * 
     * @param dependentServiceName
     * @param dependentService
     */
    public abstract void addDependentService(String dependentServiceName,
            Runnable dependentService);

    /**
     * specifies how this service delegates execution of its' dependent services
     * 
     * @param plan
     */
    public abstract void setExecutionPlan(ExecutionPlan plan);
    /**
     * specifies whether the service is allowed to fail
     * 
     * @param allowedToFail
     * */
    public abstract void setAllowedToFail(Boolean allowedToFail);
}
