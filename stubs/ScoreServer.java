/*
 * Stand-in for the game's score server (a game's server is not rebuilt here). It answers
 * GET /backend/globalhighscore1.asp on 127.0.0.1: with a score it keeps the entry (name, email,
 * country, score) for that game, and it always answers the game's ten best entries, best first,
 * each line followed by "~~", the form ScoreScreen.parseScoreLines splits. Places with no entry
 * yet are sent as empty places, so the list is always ten lines. Entries live in memory while it
 * runs.
 *
 * Run: java stubs/ScoreServer.java [port]   (port 0 takes a free one; the port is printed)
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    record Entry(String name, String country, int score) {
    }

    public static void main(String[] args) throws Exception {
        Map<String, List<Entry>> games = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8765), 0);
        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            StringBuilder answer = new StringBuilder();
            synchronized (games) {
                List<Entry> entries = games.computeIfAbsent(query.getOrDefault("game", ""), game -> new ArrayList<>());
                if (query.containsKey("score")) {
                    entries.add(new Entry(query.getOrDefault("name", ""), query.getOrDefault("country", ""), Integer.parseInt(query.get("score"))));
                    entries.sort((a, b) -> b.score() - a.score());
                }
                for (int i = 0; i < 10; i++) {
                    answer.append(i + 1).append(". ");
                    if (i < entries.size()) {
                        Entry entry = entries.get(i);
                        answer.append(entry.name()).append(" (").append(entry.country()).append(") ").append(entry.score());
                    }
                    answer.append("~~");
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Score server stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
