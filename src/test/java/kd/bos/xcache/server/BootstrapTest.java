/*
 * Starts a server on port 0, checks that PING answers PONG through a test client, and stops the
 * server even if the check fails.
 */
package kd.bos.xcache.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BootstrapTest {

    @Test
    void answersPingWithPong() throws Exception {
        Bootstrap bootstrap = new Bootstrap(0);
        bootstrap.start();
        try (RespClient client = new RespClient(bootstrap.getPort())) {
            assertEquals("PONG", client.call("PING"));
        } finally {
            bootstrap.stop();
        }
    }
}
