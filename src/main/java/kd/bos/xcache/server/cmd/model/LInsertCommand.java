/*
 * Models LINSERT: a list key, a BEFORE/AFTER choice, a pivot and the element to insert. retain and
 * release cover the key, pivot and element. args rebuilds the four protocol arguments in that
 * order.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.Arrays;
import java.util.List;

import kd.bos.xcache.server.cmd.model.anntation.BooleanSelector;
import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;

public class LInsertCommand extends SingleKeyCommand {
	public LInsertCommand() {

	}

	public LInsertCommand(Key key, boolean isBefore, BufferString pivot, BufferString element) {
		super(key);
		this.isBefore = isBefore;
		this.pivot = pivot;
		this.element = element;
	}

	@Override
	public CommandType type() {
		return CommandType.LINSERT;
	}

	/**
	 * Stored as a boolean. The selector maps true to BEFORE and false to AFTER, the same words
	 * args writes.
	 */
	@OrderParameter(order = 2)
	@BooleanSelector(trueValue = "BEFORE", falseValue = "AFTER")
	private boolean isBefore;

	@OrderParameter(order = 3)
	private BufferString pivot;

	@OrderParameter(order = 4)
	private BufferString element;

	public boolean isBefore() {
		return this.isBefore;
	}

	public BufferString getPivot() {
		return this.pivot;
	}

	public BufferString getElement() {
		return this.element;
	}

	@Override
	public void retain() {
		super.retain();
		// pivot and element are both null after the no-argument constructor, so each is checked on
		// its own.
		if (this.pivot != null)
			this.pivot.retain();
		if (this.element != null)
			this.element.retain();
	}

	@Override
	public void release() {
		super.release();
		if (this.pivot != null)
			this.pivot.release();
		if (this.element != null)
			this.element.release();
	}

	@Override
	public List<Object> args() {
		// e.g. isBefore=false with pivot p and element e gives [key, AFTER, p, e].
		return Arrays.asList(key, isBefore ? "BEFORE" : "AFTER", pivot, element);
	}
}
