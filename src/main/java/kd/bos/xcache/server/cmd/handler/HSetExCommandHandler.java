/*
 * Gives the inherited XCHSetExCommandHandler logic the HSETEX command type, which is the only
 * thing this subclass changes.
 */
package kd.bos.xcache.server.cmd.handler;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * HSETEX key seconds field value [field value ...]
 * Same behaviour and reply as XC_HSETEX; the error for seconds <= 0 names this command through
 * type().
 */
public class HSetExCommandHandler extends XCHSetExCommandHandler {
	@Override
	public CommandType type() {
		return CommandType.HSETEX;
	}
}
