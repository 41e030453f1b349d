/*
 * An invalid-command error for a wrong argument count, naming the command and putting its usage on
 * a new line.
 */
package kd.bos.xcache.server.exception;

public class CommandWrongArgNumException extends CommandInvalidException {
    public CommandWrongArgNumException(String command, String usage) {
        super(String.format("wrong number of arguments for '%s' command\nUsage : %s", command, usage));
    }
}
