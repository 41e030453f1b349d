/*
 * Gives each test class one shared Bootstrap and each test its own RespClient; FLUSHALL before
 * every test means each test starts with no keys.
 */
package kd.bos.xcache.server;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts one server on a free port for the test class; each test gets a fresh connection to an
 * emptied server.
 */
public abstract class ServerTestBase {

    protected static Bootstrap server;
    protected RespClient client;

    @BeforeAll
    static void startServer() {
        // Port 0 lets the OS choose; tests read the bound port from getPort.
        server = new Bootstrap(0);
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void connect() throws Exception {
        client = new RespClient(server.getPort());
        client.call("FLUSHALL");
    }

    @AfterEach
    void disconnect() throws IOException {
        client.close();
    }
}
