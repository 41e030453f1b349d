/*
 * Command contract: a protocol CommandType plus creation time, layered on the CommandUnit
 * contract.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.cmd.model.param.CommandUnit;
import kd.bos.xcache.server.protocol.CommandType;

public interface Command extends CommandUnit {
	public CommandType type();

	/**
	 * 该Command创建的时间（纳秒）
	 * 
	 */
	public long createTimeInNanos();
}
