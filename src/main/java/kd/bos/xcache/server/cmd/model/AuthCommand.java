/*
 * Carries the password argument of the authentication command, filled from the positional argument
 * with order 2. It has no key and keeps NoKeyCommand's defaults apart from its own type.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

/**
 * args() stays empty, as inherited, so the password never reaches the debug or slow log.
 */
public class AuthCommand extends NoKeyCommand {

    public AuthCommand() {
    }

    @Override
    public CommandType type() {
        return CommandType.AUTH;
    }

    @OrderParameter(order = 2)
    private String password;

    public String getPassword() {
        return password;
    }
}
