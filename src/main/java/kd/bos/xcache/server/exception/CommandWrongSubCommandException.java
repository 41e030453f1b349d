/*
 * An invalid-command error naming an unknown sub command and the main command it was given to.
 */
package kd.bos.xcache.server.exception;

public class CommandWrongSubCommandException extends CommandInvalidException {
    public CommandWrongSubCommandException(String mainCommand, String subCommand) {
        // The sub command fills the first placeholder, even though the constructor takes the main
        // command first.
        super(String.format("Unknown subcommand '%s' for '%s'", subCommand, mainCommand));
    }
}
