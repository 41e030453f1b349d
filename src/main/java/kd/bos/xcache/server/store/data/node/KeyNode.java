package kd.bos.xcache.server.store.data.node;

/**
 * A node that knows the text of its key.
 */
public interface KeyNode {

    /**
     * The plain key text; patterns are matched against it.
     */
    String keyInfo();
}
