/*
 * Holds the three values a handler reads through CommandContext, fixed for the object's lifetime;
 * the array is stored as passed, so later changes to it show through allGlobalIndices.
 */
package kd.bos.xcache.server.cmd.context;

import kd.bos.xcache.server.net.ClientInfo;
import kd.bos.xcache.server.store.index.GlobalIndex;

public class PartitionCommandContext implements CommandContext {
	private final GlobalIndex[] globalIndices;
	private final ClientInfo client;
	private final GlobalIndex globalIndex;

	/**
	 * Package-private, so code outside this package gets instances through
	 * CommandContext.newPartitionContext.
	 */
	PartitionCommandContext(GlobalIndex[] globalIndices, ClientInfo client, GlobalIndex globalIndex){
		this.globalIndices = globalIndices;
		this.client = client;
		this.globalIndex = globalIndex;
	}

	@Override
	public GlobalIndex[] allGlobalIndices() {
		return globalIndices;
	}

	@Override
	public GlobalIndex globalIndex() {
		return globalIndex;
	}

	@Override
	public ClientInfo client() {
		return this.client;
	}
}
