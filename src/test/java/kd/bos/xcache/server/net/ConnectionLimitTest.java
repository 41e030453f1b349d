/*
 * Starts a server of its own with a one-connection limit and a 1 MB/s outbound limit, and checks
 * refusal, slot release and traffic shaping. The settings are cleared right after start, so they
 * shape only this server. Connection tests close every client before the next test and wait in a
 * polling loop, because a slot is returned only some time after a connection closes.
 */
package kd.bos.xcache.server.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.xcache.server.Bootstrap;
import kd.bos.xcache.server.RespClient;
import kd.bos.xcache.server.config.ServerPlatform;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A server of its own, with settings read once at start: one connection at most and an outbound
 * limit of 1 MB/s.
 */
class ConnectionLimitTest {

    private static Bootstrap server;

    @BeforeAll
    static void startServer() {
        // Cleared in finally so that later test classes never see these limits, even if start
        // throws.
        ServerPlatform.setConfiguration("xcache.max_connections", 1);
        ServerPlatform.setConfiguration("xcache.global_traffic_out_limit_in_mb", 1);
        try {
            server = new Bootstrap(0);
            server.start();
        } finally {
            ServerPlatform.clearConfiguration("xcache.max_connections");
            ServerPlatform.clearConfiguration("xcache.global_traffic_out_limit_in_mb");
        }
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void refusesConnectionsPastTheLimit() throws Exception {
        try (RespClient first = new RespClient(server.getPort())) {
            assertEquals("PONG", first.call("PING"));
            try (RespClient second = new RespClient(server.getPort())) {
                // The second connection gets an error reply, not a PONG, and is then closed by the
                // server.
                assertEquals("-Too many connections, please try again later", second.call("PING"));
                assertTrue(second.isClosedByServer());
            }
        }
        // Closed connections give their slots back.
        Object reply = null;
        // Up to 50 tries, 20 ms apart, for about one second in all.
        for (int i = 0; i < 50 && !"PONG".equals(reply); i++) {
            Thread.sleep(20);
            try (RespClient again = new RespClient(server.getPort())) {
                reply = again.call("PING");
            }
        }
        assertEquals("PONG", reply);
    }

    @Test
    void connectionsRefusedWhileOfflineFreeNoSlot() throws Exception {
        // While offline the server closes new connections.
        server.offline();
        try {
            for (int i = 0; i < 2; i++) {
                try (RespClient refused = new RespClient(server.getPort())) {
                    refused.call("PING");
                    // The first iteration can take the single slot only if refused connections
                    // count; the loop runs twice so that any miscount would show.
                    assertTrue(refused.isClosedByServer());
                }
            }
        } finally {
            server.online();
        }
        // Waits for the slot of the last closed connection, then the one slot is full again.
        RespClient first = null;
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            first = new RespClient(server.getPort());
            if ("PONG".equals(first.call("PING"))) {
                break;
            }
            first.close();
        }
        // first holds the slot that was just confirmed; try-with-resources closes both clients at
        // the end.
        try (RespClient kept = first; RespClient second = new RespClient(server.getPort())) {
            assertEquals("PONG", kept.call("PING"));
            // The limit is still one: had the refused connections each given a slot back that they
            // never took, the second client would have got in.
            assertEquals("-Too many connections, please try again later", second.call("PING"));
        }
    }

    @Test
    void shapesOutboundTraffic() throws Exception {
        try (RespClient client = new RespClient(server.getPort())) {
            // The write is inbound, so the outbound limit does not slow it.
            assertEquals("OK", client.call("SET", "big", "x".repeat(512 * 1024)));
            long start = System.nanoTime();
            assertEquals(512 * 1024, ((String) client.call("GET", "big")).length());
            // 512 KB at 1 MB/s takes about half a second; unshaped it takes a few milliseconds.
            long millis = (System.nanoTime() - start) / 1_000_000;
            // 250 ms is half of the expected time, leaving a margin for timing noise.
            assertTrue(millis >= 250, millis + " ms");
        }
    }
}
