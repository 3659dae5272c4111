package com.valtarex.dsview.server.page.sessions;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface to describe a session type
 */
public interface SessionType
{
    /**
     * Determines if the session needs a unit to be launched
     */
    public boolean isUnitRequired();

    /**
     * Gets the rights rule that a user must meet to launch this type of session
     */
    public RightsRule getRightsRule();

    /**
     * Launches the session.
     */
    public void process(HttpServletRequest request, HttpServletResponse response, User user, Unit unit)
    throws ServletException, IOException;

    /**
     * Determines whether this session type can be launched by a user against the given unit
     */
    public boolean isAvailableFor(User user, Unit unit);
}
