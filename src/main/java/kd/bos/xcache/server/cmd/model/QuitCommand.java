/*
 * Carries no key or arguments; its type alone identifies the request.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

public class QuitCommand extends NoKeyCommand {

    public QuitCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.QUIT;
    }
}
