/*
 * Yes-or-no check that ShowDataLogCommand consults before printing a data log.
 */
package com.valtarex.dsview.server.service.ssh.command;

public interface DataLoggingRightsChecker
{
    public boolean hasAccessRights();
}
