/*
 * Immutable host and port pair; the fixed LOCAL instance uses host "local" and port 0, so it names
 * no real socket address.
 */
package kd.bos.xcache.server.net;

/**
 * The remote address of a connection; LOCAL stands for commands the server issues itself.
 */
public class ClientInfo {

    public static final ClientInfo LOCAL = new ClientInfo("local", 0);

    private final String host;
    private final int port;

    public ClientInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
