/*
 * Exercises server-wide behaviour through real connections: PING, QUIT and AUTH, command listing
 * and help, INFO and the slow log, idle timeouts, offline mode, data and connection resets, the
 * Bootstrap lifecycle and the command-line entry point. Most tests use the shared server and
 * client from the base class. Settings are changed through ServerPlatform.setConfiguration and
 * cleared in a finally block so later tests see the defaults again. Tests that need their own
 * server or port create another Bootstrap or pick a free port.
 */
package kd.bos.xcache.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.management.ObjectName;

import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.exception.ServerNotRunningException;

import org.junit.jupiter.api.Test;

class ServerJobsTest extends ServerTestBase {

    /**
     * The full error text, with the leading "-" that RespClient puts before error replies, that
     * every request gets while the server is offline.
     */
    private static final String OFFLINE = "-XCACHEOFFLINE The server is offline and no new requests are allowed.";

    @Test
    void pingAnswersPongOrTheMessage() throws Exception {
        assertEquals("PONG", client.call("PING"));
        assertEquals("hello", client.call("PING", "hello"));
    }

    @Test
    void quitRepliesOkAndCloses() throws Exception {
        assertEquals("OK", client.call("QUIT"));
        assertTrue(client.isClosedByServer());
    }

    @Test
    void authGuardsEveryCommandButAuthAndQuit() throws Exception {
        // With no password configured, AUTH is refused rather than accepted.
        assertEquals("-Authentication is not required, perhaps you could check your configuration",
                client.call("AUTH", "secret"));
        ServerPlatform.setConfiguration("xcache.password", "secret".getBytes());
        // A fresh connection is opened once the password is set, and it must authenticate before
        // GET is served.
        try (RespClient guarded = new RespClient(server.getPort())) {
            assertEquals("-NOAUTH Authentication required", guarded.call("GET", "k"));
            assertEquals("-Invalid password", guarded.call("AUTH", "wrong"));
            assertEquals("OK", guarded.call("AUTH", "secret"));
            assertEquals("PONG", guarded.call("PING"));
            // A failed AUTH takes the earlier success back.
            assertEquals("-Invalid password", guarded.call("AUTH", "wrong"));
            assertEquals("-NOAUTH Authentication required", guarded.call("PING"));
            // QUIT still gets OK although the failed AUTH just above left this connection
            // unauthenticated.
            assertEquals("OK", guarded.call("QUIT"));
        } finally {
            ServerPlatform.clearConfiguration("xcache.password");
        }
    }

    @Test
    void commandListsRegisteredCommandsButNotInnerOnes() throws Exception {
        List<?> names = (List<?>) client.call("COMMAND");
        assertTrue(names.containsAll(Arrays.asList("AUTH", "QUIT", "PING", "GET", "SLOWLOG GET", "SLOWLOG RESET")), names.toString());
        // Inner commands are hidden from COMMAND and also refused when a client sends them by
        // name.
        assertFalse(names.contains("CLEAR_EXPIRE") || names.contains("RESET_MEMORY"), names.toString());
        assertEquals("-Unsupported command: CLEAR_EXPIRE", client.call("CLEAR_EXPIRE"));
    }

    @Test
    void manGivesUsageAndDescription() throws Exception {
        // MAN replies with a two-element array of usage then description; a subcommand is named by
        // its words given as separate arguments.
        assertEquals(Arrays.asList("GET key", "Get the value of a key"), client.call("MAN", "GET"));
        assertEquals(Arrays.asList("SLOWLOG GET [count]", "Get the slow logs in chronological order"),
                client.call("MAN", "SLOWLOG", "GET"));
        assertEquals("-Unsupported command: NOPE", client.call("MAN", "NOPE"));
    }

    @Test
    void infoGivesTheMetricGroups() throws Exception {
        String all = (String) client.call("INFO");
        assertTrue(all.contains("# memory\r\n") && all.contains("# timer\r\n"), all);
        assertTrue(all.contains("# server\r\n") && all.contains("tcp_port:"), all);
        String one = (String) client.call("INFO", "SERVER");
        assertTrue(one.startsWith("# server\r\n") && !one.contains("# memory"), one);
        // An unknown section gives an empty bulk string, not an error.
        assertEquals("", client.call("INFO", "nope"));
    }

    @Test
    void slowLogKeepsSlowCommands() throws Exception {
        // A threshold of zero microseconds makes every command count as slow.
        ServerPlatform.setConfiguration("xcache.slowlog_log_slower_than_microseconds", 0L);
        try {
            assertEquals("OK", client.call("SLOWLOG", "RESET"));
            // One more than the default slowlog_max_len of 1024, after the RESET entry.
            for (int i = 0; i < 1024; i++) {
                client.call("PING", "p" + i);
            }
            // GET 2 returns the two newest entries, p1023 first; the checks below read field 3 as
            // the arguments and field 4 as the client address.
            List<?> entries = (List<?>) client.call("SLOWLOG", "GET", "2");
            assertEquals(2, entries.size());
            List<?> entry = (List<?>) entries.get(0);
            assertTrue((Long) entry.get(1) > 0 && (Long) entry.get(2) >= 0, entry.toString());
            assertEquals(Arrays.asList("PING", "p1023"), entry.get(3));
            assertTrue(((String) entry.get(4)).startsWith("127.0.0.1:"), entry.toString());
            assertEquals(Arrays.asList("PING", "p1022"), ((List<?>) entries.get(1)).get(3));
            // The length stays at the cap of 1024 although more entries were logged.
            assertEquals(1024L, client.call("SLOWLOG", "LEN"));
            // With a 60-second threshold no command is slow, so after RESET the PING adds nothing
            // and LEN reports 0.
            ServerPlatform.setConfiguration("xcache.slowlog_log_slower_than_microseconds", 60_000_000L);
            assertEquals("OK", client.call("SLOWLOG", "RESET"));
            client.call("PING");
            assertEquals(0L, client.call("SLOWLOG", "LEN"));
        } finally {
            ServerPlatform.clearConfiguration("xcache.slowlog_log_slower_than_microseconds");
        }
    }

    @Test
    void idleConnectionIsClosed() throws Exception {
        // One second without reads closes the connection.
        ServerPlatform.setConfiguration("xcache.max_connection_read_idle_seconds", 1);
        try (RespClient idle = new RespClient(server.getPort())) {
            // The reply shows the connection has taken the setting.
            assertEquals("PONG", idle.call("PING"));
            // Clearing the setting after the reply does not save this connection: the test expects
            // the one-second limit it already took to still close it.
            ServerPlatform.clearConfiguration("xcache.max_connection_read_idle_seconds");
            // Blocks until the server closes the idle connection, bounded by the client's
            // ten-second read timeout.
            assertTrue(idle.isClosedByServer());
        } finally {
            ServerPlatform.clearConfiguration("xcache.max_connection_read_idle_seconds");
        }
    }

    @Test
    void offlineRefusesRequestsUntilOnline() throws Exception {
        server.offline();
        try {
            // The offline reply is followed by the server closing the connection.
            assertEquals(OFFLINE, client.call("PING"));
            assertTrue(client.isClosedByServer());
            // Connections made while offline get the same refusal.
            try (RespClient late = new RespClient(server.getPort())) {
                assertEquals(OFFLINE, late.call("PING"));
            }
        } finally {
            // Brought back online in finally so a failed assertion does not leave the shared
            // server refusing every later test.
            server.online();
        }
        try (RespClient back = new RespClient(server.getPort())) {
            assertEquals("PONG", back.call("PING"));
        }
    }

    @Test
    void closeAllConnectionsAndCleanAllData() throws Exception {
        assertEquals("OK", client.call("SET", "k", "v"));
        // cleanAllData and closeAllConnections are called on the Bootstrap directly, not sent as
        // commands.
        server.cleanAllData();
        assertEquals(null, client.call("GET", "k"));
        server.closeAllConnections();
        assertTrue(client.isClosedByServer());
    }

    @Test
    void startAndSyncRunsUntilStop() throws Exception {
        Bootstrap notStarted = new Bootstrap(0);
        assertFalse(notStarted.isRunning());
        // An admin operation on a Bootstrap that was never started throws
        // ServerNotRunningException carrying SERVER_NOT_RUNNING.
        assertEquals(ErrorCode.SERVER_NOT_RUNNING,
                assertThrows(ServerNotRunningException.class, notStarted::offline).getErrorCode());

        Bootstrap other = new Bootstrap(0);
        // startAndSync blocks its caller, so it runs on its own thread while waitToRunning waits
        // up to ten seconds for the server to come up.
        Thread runner = new Thread(other::startAndSync);
        runner.start();
        assertTrue(other.waitToRunning(10_000) && other.isRunning());
        try (RespClient c = new RespClient(other.getPort())) {
            assertEquals("PONG", c.call("PING"));
        }
        other.stop();
        // After stop the startAndSync thread must return, and the Bootstrap refuses admin
        // operations again.
        runner.join(10_000);
        assertFalse(runner.isAlive());
        assertFalse(other.isRunning());
        assertThrows(ServerNotRunningException.class, other::cleanAllData);
    }

    @Test
    void mainStarterTakesTheFileAndSystemProperties() throws Exception {
        // The file names a free port, and the server launched through main must answer PING on it.
        int filePort = freePort();
        Path file = Files.createTempFile("xcache", ".properties");
        Files.write(file, ("server_port=" + filePort + "\n").getBytes(StandardCharsets.UTF_8));
        try {
            assertMainServesOn(filePort, file.toString());
            // A system property wins over the file.
            int propertyPort = freePort();
            System.setProperty("xcache.server_port", String.valueOf(propertyPort));
            assertMainServesOn(propertyPort, file.toString());
        } finally {
            System.clearProperty("xcache.server_port");
            // Passes null content to ServerPlatform and calls init, so its configuration is
            // rebuilt without the file before other tests run.
            ServerPlatform.setPropertiesFileContent(null);
            ServerPlatform.init();
            Files.delete(file);
        }
    }

    /**
     * Binds port 0 so the OS picks a port, then closes the socket and returns that port's number.
     */
    private static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    private static void assertMainServesOn(int port, String... args) throws Exception {
        Thread runner = new Thread(() -> {
            try {
                // main runs on its own thread because it keeps serving until the thread is
                // interrupted.
                MainStarter.main(args);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        runner.start();
        try {
            Object reply = null;
            // Up to 100 attempts, sleeping 50 ms after each refused connection, gives the server
            // about five seconds to start answering.
            for (int i = 0; i < 100 && reply == null; i++) {
                try (RespClient c = new RespClient(port)) {
                    reply = c.call("PING");
                } catch (ConnectException e) {
                    Thread.sleep(50);
                }
            }
            assertEquals("PONG", reply);
        } finally {
            // Interrupting startAndSync stops the server.
            runner.interrupt();
            runner.join(10_000);
        }
    }

    @Test
    void metricsShowInJmx() throws Exception {
        // The shared server's tcp_port metric must be registered on the platform MBean server
        // under the kd.metrics domain.
        assertFalse(ManagementFactory.getPlatformMBeanServer()
                .queryNames(new ObjectName("kd.metrics:name=kd.metrics.xcache-server.server.tcp_port,*"), null).isEmpty());
    }
}
