/*
 * Executes a command and prints the message of any exception it throws instead of passing it to
 * the caller.
 */
package com.prineno.face.commands.receiver;

import com.prineno.face.commands.ICommand;

public class CommandReceiver {
    public void handleCommand(ICommand command) {
        try {
            command.execute();
        } catch(Exception exc) {
            System.err.println(exc.getMessage());
        }
    }
}
