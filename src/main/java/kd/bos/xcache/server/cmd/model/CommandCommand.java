/*
 * Models the COMMAND request, which takes no key and has only an optional DOCS flag; args turns
 * that flag back into the argument list.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.anntation.OptionParameter;
import kd.bos.xcache.server.protocol.CommandType;

public class CommandCommand extends NoKeyCommand {

	public CommandCommand() {
	}

	public CommandCommand(Optional<Boolean> docs) {
		this.docs = docs;
	}

	public static final String OPTION_DOCS = "DOCS";

	/**
	 * Only presence matters: hasDocs and args test isPresent and never read the boolean inside.
	 */
	@OptionParameter(option = OPTION_DOCS, optionAsValue = true)
	private Optional<Boolean> docs;

	@Override
	public CommandType type() {
		return CommandType.COMMAND;
	}

	public boolean hasDocs() {
		return docs.isPresent();
	}

	@Override
	public List<Object> args() {
		// A present docs value gives [DOCS]; otherwise this is the empty list inherited from
		// NoKeyCommand.
		return docs.isPresent() ? Collections.singletonList(OPTION_DOCS) : super.args();
	}
}
