/*
 * Models MAN, which takes no key: a command name and an optional subcommand, returned by args as
 * one or two strings. Nothing here is reference counted, since the keyless base has no-op retain
 * and release.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class ManCommand extends NoKeyCommand {

    public ManCommand() {
    }

    public ManCommand(String command, Optional<String> subCommand) {
        this.command = command;
        this.subCommand = subCommand;
    }

    @Override
    public CommandType type() {
        return CommandType.MAN;
    }

    @OrderParameter(order = 2)
    private String command;

    /**
     * Defaults to empty, so args yields just [command] unless a subcommand was given.
     */
    @OrderParameter(order = 3, displayName = "subcommand")
    private Optional<String> subCommand = Optional.empty();

    public String getCommand() {
        return command;
    }

    public Optional<String> getSubCommand() {
        return subCommand;
    }

    @Override
    public List<Object> args() {
        // e.g. command GET with subcommand sub gives [GET, sub]; without a subcommand it gives
        // [GET].
        return subCommand.isPresent() ? Arrays.asList(command, subCommand.get())
                : Collections.singletonList(command);
    }
}
