/*
 * Gives a handler its partition's index, every partition's index and the calling client, plus a
 * factory for the partition implementation.
 */
package kd.bos.xcache.server.cmd.context;

import kd.bos.xcache.server.net.ClientInfo;
import kd.bos.xcache.server.store.index.GlobalIndex;

public interface CommandContext {
	GlobalIndex[] allGlobalIndices();
	GlobalIndex globalIndex();
	ClientInfo client();

	static CommandContext newPartitionContext(GlobalIndex[] globalIndices, ClientInfo client, GlobalIndex globalIndex){
		return new PartitionCommandContext(globalIndices, client, globalIndex);
	}

}
