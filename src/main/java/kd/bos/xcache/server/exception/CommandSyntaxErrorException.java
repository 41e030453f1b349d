/*
 * An invalid-command syntax error that names the command and puts its usage text on a new line.
 */
package kd.bos.xcache.server.exception;

public class CommandSyntaxErrorException extends CommandInvalidException {
    public CommandSyntaxErrorException(String command, String usage) {
        super(String.format("syntax error for '%s' command\nUsage : %s", command, usage));
    }
}
