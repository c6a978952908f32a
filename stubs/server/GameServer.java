/*
 * Stand-in for the game's server, on this machine's loopback; not a rebuild of it. It speaks the
 * game's framing (GET ?input=<%-encoded packet>, split parts, XTEA bodies, "len&status&payload"
 * replies) and serves accounts (100 register, 106 log in, 181 restore, 800-802 follow-ups), the
 * saved game's backup (122, 123), kept in memory while it runs, and the info text it is given at
 * start (124 with 31). It refuses every activation and purchase request (102, 124 with 27 or 35,
 * 140, 143, 147, and 145 with 25, not entitled), so the full version stays locked.
 * By hand: java -cp target/classes server.GameServer [port [info text file]]   (port 8377 if none
 * is given; no info text if no file is)
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.XteaCipher;

public final class GameServer implements HttpHandler {
    private static final byte[] DEFAULT_KEY = "www.gamestudio.example".getBytes();
    private final HttpServer http;
    private final Random random = new Random();
    /** name -> password; name -> backed-up save; session code -> {name, key}; follow-up ack -> session code. */
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, byte[]> backups = new HashMap<String, byte[]>();
    private final Map<Integer, String[]> sessions = new HashMap<Integer, String[]>();
    private final Map<String, Integer> pending = new HashMap<String, Integer>();
    private final Map<String, StringBuilder> parts = new HashMap<String, StringBuilder>();
    /** The info text its operator gave it. */
    private final String info;

    private GameServer(int port, String info) throws IOException {
        this.info = info;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public static GameServer start(int port, String info) throws IOException {
        return new GameServer(port, info);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String info = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8) : "";
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8377, info);
        System.out.println("Game server stand-in on the loopback, port " + (args.length > 0 ? args[0] : "8377"));
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        byte[] reply = status(0);
        String input = query.get("input");
        if (input != null) {
            String rand = query.get("SPLIT_RAND");
            if (rand != null) {
                StringBuilder sb = parts.get(rand);
                if (sb == null)
                    parts.put(rand, sb = new StringBuilder());
                sb.append(input);
                input = null;
                if (Integer.parseInt(query.get("SPLIT_PART")) == Integer.parseInt(query.get("SPLIT_QUANTITY")) - 1)
                    input = parts.remove(rand).toString();
            }
            if (input != null)
                reply = answer(decode(input));
        }
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** A packet: ['0' if its body is encrypted] len & cmd & user & session & token & body. */
    private byte[] answer(byte[] packet) {
        boolean encrypted = packet[0] == '0' && packet[1] != '&';
        int[] at = new int[6];
        at[0] = encrypted ? 1 : 0;
        for (int i = at[0], n = 1; n < 6; i++)
            if (packet[i] == '&')
                at[n++] = i + 1;
        int length = Integer.parseInt(field(packet, at[0], at[1]));
        int command = Integer.parseInt(field(packet, at[1], at[2]));
        Integer session = Integer.valueOf(field(packet, at[3], at[4]));
        byte[] body = new byte[packet.length - at[5]];
        System.arraycopy(packet, at[5], body, 0, body.length);
        String[] account = sessions.get(session);
        if (encrypted) {
            byte[] plain = XteaCipher.decrypt(account != null ? account[1].getBytes() : DEFAULT_KEY, body);
            body = new byte[length];
            System.arraycopy(plain, 0, body, 0, length);
        }
        String text = utf8(body);
        String[] args = text.split("&", -1);
        switch (command) {
            case 100:
                if (accounts.containsKey(args[0]))
                    return status(20);
                accounts.put(args[0], args[1]);
                return login(args[0]);
            case 106:
                if (!args[1].equals(accounts.get(args[0])))
                    return status(21);
                return login(args[0]);
            case 800: case 801: case 802:
                return status(pending.remove(text) != null ? 0 : 21);
            case 181:
                return status(account != null ? 0 : 21);
            case 122:
                if (account == null)
                    return status(21);
                backups.put(account[0], Arrays.copyOfRange(body, 2, body.length));
                return status(0);
            case 123:
                if (account == null)
                    return status(21);
                byte[] save = backups.get(account[0]);
                return save == null ? status(2) : ok(concat("0&".getBytes(), save));
            case 124:
                if (args[0].equals("31"))
                    return ok(("31&" + info).getBytes(StandardCharsets.UTF_8));
                return status(26);
            case 102:
                return status(28);
            case 145:
                return status(25);
            default:
                return status(26);
        }
    }

    /** A new session for the account: the reply "ack&token&sessionCode&key", which the client confirms with 800-802. */
    private byte[] login(String name) {
        int code = 1 + random.nextInt(999999);
        String key = token(16), ack = token(8);
        sessions.put(Integer.valueOf(code), new String[] { name, key });
        pending.put(ack, Integer.valueOf(code));
        return ok((ack + "&" + token(8) + "&" + code + "&" + key).getBytes());
    }

    private String token(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n)
            sb.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        return sb.toString();
    }

    private static byte[] status(int status) {
        return ("&" + status + "&").getBytes();
    }

    private static byte[] ok(byte[] payload) {
        return concat((payload.length + "&0&").getBytes(), payload);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static String field(byte[] p, int from, int next) {
        return new String(p, from, next - 1 - from);
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Undoes the client's encoding: each %hh is one byte, every other character stands for itself. */
    private static byte[] decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%') {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }
}
