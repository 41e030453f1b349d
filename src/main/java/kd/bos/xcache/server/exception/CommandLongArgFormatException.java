/*
 * An invalid-command error for an argument that cannot be parsed as a 64-bit integer. It quotes
 * the argument and usage, and keeps the parse failure as cause.
 */
package kd.bos.xcache.server.exception;

public class CommandLongArgFormatException extends CommandInvalidException {
    public CommandLongArgFormatException(String arg, String usage, Throwable cause) {
        super(String.format("'%s' value is not a integer(64-bit) or out of range\nUsage : %s", arg, usage), cause);
    }
}
