/*
 * Reads and replaces the escape pair; new values take effect on the next interpreted byte.
 */
package com.valtarex.dsview.server.service.ssh.command;

public interface CommandInterpretorInterface extends Interpretor
{
    public byte getFirstEscapeCharacter();
    public byte getSecondEscapeCharacter();

    public void setFirstEscapeCharacter(byte code);
    public void setSecondEscapeCharacter(byte code);
}
