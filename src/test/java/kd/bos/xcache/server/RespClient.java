/*
 * Speaks the RESP wire protocol to a server on the loopback address for tests. call encodes its
 * arguments as an array of bulk strings, writes and flushes the whole request at once, then read
 * decodes exactly one reply. read dispatches on the first byte of the reply and recurses once per
 * array element, while readLine collects bytes up to CR. Calls must stay strictly request then
 * reply on one connection, since replies are matched to requests only by their order.
 */
package kd.bos.xcache.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A minimal RESP client for tests. Replies: simple string as String, error as "-" + message,
 * integer as Long, bulk string as String (null for nil), array as List.
 */
public class RespClient implements AutoCloseable {

    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    public RespClient(int port) throws IOException {
        this.socket = new Socket("127.0.0.1", port);
        // A ten-second read timeout makes a silent server fail the test with an exception instead
        // of blocking it forever.
        this.socket.setSoTimeout(10000);
        this.in = new BufferedInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    public Object call(String... args) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(("*" + args.length + "\r\n").getBytes(StandardCharsets.UTF_8));
        for (String arg : args) {
            byte[] bytes = arg.getBytes(StandardCharsets.UTF_8);
            // The length prefix counts UTF-8 bytes, not characters, so a one-character argument
            // such as "é" is sent with the prefix $2.
            request.write(("$" + bytes.length + "\r\n").getBytes(StandardCharsets.UTF_8));
            request.write(bytes);
            request.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(request.toByteArray());
        out.flush();
        return read();
    }

    /**
     * True when the server has closed the connection.
     */
    public boolean isClosedByServer() throws IOException {
        // Blocks until a byte arrives, the stream ends or the read timeout fires; a byte that does
        // arrive is consumed and lost to later reads.
        return in.read() == -1;
    }

    private Object read() throws IOException {
        int type = in.read();
        String line = readLine();
        switch (type) {
            case '+':
                return line;
            case '-':
                return "-" + line;
            case ':':
                return Long.parseLong(line);
            case '$': {
                int length = Integer.parseInt(line);
                if (length < 0) {
                    return null;
                }
                // Reads the payload plus its trailing CRLF, then builds the string from the first
                // length bytes only; for "$3" it reads 5 bytes and keeps 3.
                byte[] bytes = in.readNBytes(length + 2);
                return new String(bytes, 0, length, StandardCharsets.UTF_8);
            }
            case '*': {
                int count = Integer.parseInt(line);
                if (count < 0) {
                    return null;
                }
                List<Object> items = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    items.add(read());
                }
                return items;
            }
            default:
                throw new IOException("Unexpected reply type: " + type);
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\r') {
            if (b == -1) {
                throw new IOException("Connection closed");
            }
            line.write(b);
        }
        // Consumes the byte after CR, which the protocol makes the LF, without checking it.
        in.read();
        return line.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
