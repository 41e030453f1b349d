/*
 * Models LSET: a list key, a position and the replacement element; args returns these as three
 * entries in that order.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;

public class LSetCommand extends SingleKeyCommand {
	public LSetCommand() {

	}

	public LSetCommand(Key key, long index, BufferString element) {
		super(key);
		this.index = index;
		this.element = element;
	}

	@Override
	public CommandType type() {
		return CommandType.LSET;
	}

	/**
	 * A plain long, not reference counted; the no-argument constructor leaves it at 0.
	 */
	@OrderParameter(order = 2)
	private long index;

	@OrderParameter(order = 3)
	private BufferString element;

	public long getIndex() {
		return this.index;
	}

	public BufferString getElement() {
		return this.element;
	}

	@Override
	public void retain() {
		super.retain();
		// Besides the key, which the superclass handles, only the element needs counting.
		if (this.element != null)
			this.element.retain();
	}

	@Override
	public void release() {
		super.release();
		if (this.element != null)
			this.element.release();
	}

	@Override
	public List<Object> args() {
		// index is boxed to Long, e.g. [key, 0, e].
		return Arrays.asList(key, index, element);
	}
}
