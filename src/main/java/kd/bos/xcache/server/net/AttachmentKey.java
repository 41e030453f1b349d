/*
 * Defines the channel attribute keys that the handlers use to share per-connection state: the auth
 * flag, the releasable-resource map and the client address.
 */
package kd.bos.xcache.server.net;

import io.netty.util.AttributeKey;

public class AttachmentKey {
    private AttachmentKey() {
    }

    public static final AttributeKey AUTHED = AttributeKey.newInstance("AUTHED");
    public static final AttributeKey RELEASABLE_ATTACHMENT = AttributeKey.newInstance("RELEASABLE_ATTACHMENT");
    public static final AttributeKey CLIENT_INFO = AttributeKey.newInstance("CLIENT_INFO");
}
