/*
 * Handlers get a request path, parameters and a reply writer.
 */
package com.valtarex.dsview.server.service.dialup.otp;

import java.io.PrintWriter;

public interface Command
{
    void execute(String context, StringMap req, PrintWriter out);
}
