// Stand-in for the forum server, which can't be had here: a small HTTP forum on loopback that
// answers from its data file (settings, members, threads) and its open sessions.
// By hand, from the project's root: java stubs/forum/ForumServer.java [port]   (default 8080)
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ForumServer {
    public final Map<String, String> settings = new HashMap<>();
    /** Each member's record: name, password, id, avatar URL, may read messages, may read conversations. */
    public final Map<String, String[]> members = new LinkedHashMap<>();
    /** Each thread's title and the members who wrote its posts. */
    public final Map<String, List<String>> threads = new LinkedHashMap<>();
    /** Open sessions and their member's name, "" for a guest. */
    private final Map<String, String> sessions = new HashMap<>();
    private HttpServer server;

    public ForumServer(final Path data) throws IOException {
        for (final String line : Files.readAllLines(data)) {
            final String[] field = line.split("\\|", -1);
            if (field[0].equals("setting")) {
                settings.put(field[1], field[2]);
            } else if (field[0].equals("member")) {
                members.put(field[1], Arrays.copyOfRange(field, 1, field.length));
            } else if (field[0].equals("thread")) {
                threads.put(field[1], new ArrayList<>(Arrays.asList(field[2].split(","))));
            }
        }
    }

    /** Serves on the loopback port (0 for a free one) and returns the port. */
    public int start(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final Map<String, String> form = new HashMap<>();
        for (final String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            final String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        final String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/info":
                answer = "{" + pair("signUpEnabled", settings.get("signUpEnabled")) + "," + pair("guestPeopleEnabled", settings.get("guestPeopleEnabled"))
                        + "," + pair("guestSearchEnabled", settings.get("guestSearchEnabled")) + "," + pair("peopleRestricted", settings.get("peopleRestricted")) + "}";
                break;
            case "/session/open":
                answer = open(form.get("name"), form.get("password"));
                break;
            case "/session/end":
                sessions.remove(form.get("session"));
                answer = "{\"success\":true}";
                break;
            case "/statistics":
                answer = statistics(form.get("session"));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        final byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A guest's session without a name; a member's when the name and password match. */
    private String open(final String name, final String password) {
        final String[] member = name == null ? null : members.get(name);
        if (name != null && (member == null || !member[1].equals(password))) {
            return "{\"success\":false," + pair("message", "Wrong user name or password.") + "}";
        }
        final String session = UUID.randomUUID().toString();
        sessions.put(session, name == null ? "" : name);
        String answer = "{\"success\":true," + pair("session", session);
        if (member != null) {
            answer += ",\"user\":{" + pair("userName", member[0]) + "," + pair("userId", member[2]) + "," + pair("avatarUrl", member[3])
                    + ",\"canReadMessages\":" + member[4].equals("1") + ",\"canReadConversations\":" + member[5].equals("1") + "}";
        }
        return answer + "}";
    }

    private String statistics(final String session) {
        if (session == null || !sessions.containsKey(session)) {
            return "{\"success\":false," + pair("message", "Unknown session: sign in again.") + "}";
        }
        long posts = 0;
        final Set<String> writers = new HashSet<>();
        for (final List<String> thread : threads.values()) {
            posts += thread.size();
            writers.addAll(thread);
        }
        writers.retainAll(members.keySet());
        final Set<String> online = new HashSet<>(sessions.values());
        online.remove("");
        final long guests = sessions.values().stream().filter(String::isEmpty).count();
        return "{\"success\":true,\"totalThreads\":" + threads.size() + ",\"totalPosts\":" + posts + ",\"totalMembers\":" + members.size()
                + ",\"activeMembers\":" + writers.size() + ",\"totalOnline\":" + online.size() + ",\"guestOnline\":" + guests + "}";
    }

    private static String pair(final String name, final String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(final String[] args) throws IOException {
        final int port = new ForumServer(Path.of("stubs/forum/forum-data.txt")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Forum stand-in on http://localhost:" + port);
    }
}
