/*
 * Renders a byte for display, writing codes below 32 in caret notation: 5 becomes "^E" because 5 +
 * 64 is 'E'.
 */
package com.valtarex.dsview.server.service.ssh.command;

public final class CLIStringUtilities implements CLIStringUtilitiesInterface
{

    public final String convertToHumanReadable(byte asciiCode)
    {
        if(asciiCode < 32)
        {
            return "^" + new String(new byte[]{(byte) (asciiCode + 64)});
        }
        return new String(new byte[]{asciiCode});
    }
}
