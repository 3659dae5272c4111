/*
 * Converts a byte to text shown to the client.
 */
package com.valtarex.dsview.server.service.ssh.command;

public interface CLIStringUtilitiesInterface
{
    String convertToHumanReadable(byte asciiCode);
}
