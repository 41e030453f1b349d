/*
 * An invalid-command error for a command sent without its required sub command argument; the
 * message names the command.
 */
package kd.bos.xcache.server.exception;

public class CommandNeedSubCommandException extends CommandInvalidException {
    public CommandNeedSubCommandException(String command) {
        super(String.format("wrong number of arguments for '%s' command, need sub command argument.", command));
    }
}
