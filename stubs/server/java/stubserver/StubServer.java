// Stand-in for the dispatch (HTTPS) and comm (secure WebSocket) servers that can't be had; serves both on 127.0.0.1 only.
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * java stubserver.StubServer DATA_FILE [DISPATCH_PORT [COMM_PORT]]; port 0 or none takes a free port. TLS uses server.p12 beside the
 * data file. The dispatch port answers HTTP; the comm port upgrades to WebSocket (RFC 6455, binary frames, one packet each).
 */
public final class StubServer implements Closeable {
    /** Password of stubs/server/server.p12 and stubs/server/truststore.p12. */
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final Data data;
    private final Comm comm;
    private final Dispatch dispatch;
    private final ServerSocket dispatchSocket;
    private final ServerSocket commSocket;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    public StubServer(Path dataFile, int dispatchPort, int commPort) throws Exception {
        data = Data.load(dataFile);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = java.nio.file.Files.newInputStream(dataFile.resolveSibling("server.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        dispatchSocket = tls.getServerSocketFactory().createServerSocket(dispatchPort, 50, loopback);
        commSocket = tls.getServerSocketFactory().createServerSocket(commPort, 50, loopback);
        data.dispatchAddress = "127.0.0.1:" + dispatchSocket.getLocalPort();
        data.commAddress = "127.0.0.1:" + commSocket.getLocalPort() + "/ws";
        comm = new Comm(data);
        dispatch = new Dispatch(data, comm);
        accept(dispatchSocket, false);
        accept(commSocket, true);
    }

    public int dispatchPort() { return dispatchSocket.getLocalPort(); }

    public int commPort() { return commSocket.getLocalPort(); }

    /** The device attributes (JSON) the user's app last uploaded to /deviceattribute, or null. */
    public String deviceAttribute(String username) {
        synchronized (data) {
            for (Data.User user : data.users) if (user.username.equals(username)) return user.deviceAttribute;
            return null;
        }
    }

    /** Changes the tenant's restrictions, as an administrator would; clients take them at their next settings refresh. */
    public void setRestrictions(String restrictions) {
        synchronized (data) { data.restrictions = restrictions; }
    }

    /** Changes the tenant's app bits (Const.APPS_TYPE), as an administrator would; clients take them at their next settings refresh. */
    public void setApps(int apps) {
        synchronized (data) { data.apps = apps; }
    }

    /** The last SMS or e-mail (a second step's code) the stand-in sent this user, as printed on its output, or null. */
    public String lastMessage(String username) {
        synchronized (data) {
            Data.User user = data.user(username);
            return user == null ? null : user.lastMessage;
        }
    }

    /** Approves an issued device ID, as an administrator would (console: "approve ID"); false if no such ID was issued. */
    public boolean approveDevice(String deviceId) {
        synchronized (data) {
            for (Data.User user : data.users) if (user.devices.containsKey(deviceId)) return user.devices.put(deviceId, true) != null;
            return false;
        }
    }

    @Override
    public void close() throws IOException {
        dispatchSocket.close();
        commSocket.close();
        for (Socket socket : open) socket.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubserver.StubServer DATA_FILE [DISPATCH_PORT [COMM_PORT]]");
            System.exit(2);
        }
        StubServer server = new StubServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("dispatch 127.0.0.1:" + server.dispatchPort());
        System.out.println("comm 127.0.0.1:" + server.commPort());
        System.out.flush();
        java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].equals("approve")) System.out.println(server.approveDevice(words[1]) ? "approved" : "no such device ID");
        }
    }

    private void accept(ServerSocket server, boolean commPort) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    Thread worker = new Thread(() -> serve(socket, commPort), "stub-connection");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        }, commPort ? "stub-comm" : "stub-dispatch");
        acceptor.start();
    }

    private void serve(Socket socket, boolean commPort) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            for (String line = readLine(in); line != null; line = readLine(in)) {
                if (line.isEmpty()) continue;
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                    int colon = header.indexOf(':');
                    headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
                }
                // The upgrade is taken on the Upgrade header and the path alone; unlike RFC 6455,
                // which asks for a 400 answer otherwise, the Connection header and
                // Sec-WebSocket-Version are not checked, and no subprotocol or extension is
                // negotiated.
                if (commPort && "websocket".equalsIgnoreCase(headers.get("upgrade")) && request[1].equals("/ws")) {
                    webSocket(socket, in, out, headers.get("sec-websocket-key"));
                    return;
                }
                byte[] body = readBody(in, headers);
                Dispatch.Response response;
                try {
                    // The comm port answers every request that is not a WebSocket upgrade on /ws
                    // with an empty 404, and a RuntimeException from the dispatch handler becomes
                    // a 400 carrying the exception text rather than a server error.
                    response = commPort ? new Dispatch.Response(404, "text/plain", new byte[0]) : dispatch.handle(request[0], request[1], headers, body);
                } catch (RuntimeException e) {
                    response = new Dispatch.Response(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                // Every status other than 200 gets the reason phrase Error, not the standard
                // phrase such as Not Found or Bad Request.
                out.write(("HTTP/1.1 " + response.code + (response.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + response.type
                        + "\r\nContent-Length: " + response.body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(response.body);
                out.flush();
                // The connection stays open after each answer unless the request says Connection:
                // close; the HTTP version is not looked at, so an HTTP/1.0 client is kept open
                // too.
                if ("close".equalsIgnoreCase(headers.get("connection"))) return;
            }
        } catch (IOException | RuntimeException e) {
            if (!(e instanceof IOException)) e.printStackTrace();
        } finally {
            open.remove(socket);
            closeQuietly(socket);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                if (line.size() == 0) return null;
                throw new EOFException();
            }
            if (b != '\r') line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(DataInputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0; size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                byte[] chunk = new byte[size];
                in.readFully(chunk);
                body.write(chunk);
                readLine(in);
            }
            while (!readLine(in).isEmpty()) {
                // trailer lines
            }
            return body.toByteArray();
        }
        byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
        in.readFully(body);
        return body;
    }

    private void webSocket(Socket socket, DataInputStream in, OutputStream out, String key) throws IOException {
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept
                + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        WebSocketLink link = new WebSocketLink(socket, out);
        Comm.Session session = comm.open(link);
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int head = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7F;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = in.readLong();
                byte[] mask = new byte[4];
                // RFC 6455 has the server close the connection on an unmasked client frame; here
                // such a frame is accepted and its payload read as sent.
                if ((second & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i & 3];
                int opcode = head & 0x0F;
                if (opcode == 8) {
                    link.frame(8, payload.length >= 2 ? new byte[] {payload[0], payload[1]} : new byte[0]);
                    return;
                } else if (opcode == 9) {
                    link.frame(10, payload);
                } else if (opcode != 10) {
                    // Continuation, text and binary frames are all appended alike and passed on as
                    // bytes; text is not checked for UTF-8 and the RSV bits are ignored, where RFC
                    // 6455 would fail the connection since no extension was negotiated.
                    message.write(payload);
                    if ((head & 0x80) != 0) {
                        comm.onFrame(session, message.toByteArray());
                        message.reset();
                    }
                }
            }
        } finally {
            comm.onClose(session);
        }
    }

    /** Server side of one WebSocket: unmasked frames, written whole under the link's lock. */
    static final class WebSocketLink implements Comm.Link {
        private final Socket socket;
        private final OutputStream out;

        WebSocketLink(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        @Override
        public void send(byte[] frame) {
            try {
                frame(2, frame);
            } catch (IOException e) {
                close();
            }
        }

        @Override
        public void close() {
            try {
                frame(8, new byte[] {0x03, (byte) 0xE8});
            } catch (IOException ignored) {
                // the socket is closed next anyway
            }
            closeQuietly(socket);
        }

        synchronized void frame(int opcode, byte[] payload) throws IOException {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length);
            } else {
                out.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) out.write((int) ((long) payload.length >> shift));
            }
            out.write(payload);
            out.flush();
        }
    }
}
