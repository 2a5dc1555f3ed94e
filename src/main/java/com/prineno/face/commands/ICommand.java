/*
 * Common contract for queued commands: a type tag and an action.
 */
package com.prineno.face.commands;

import com.prineno.face.enums.CommandType;

public interface ICommand {

    CommandType getCommandType();

    void execute() throws  Exception;
}
