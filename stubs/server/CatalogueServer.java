/*
 * Replacement for the app's catalogue server, which can't be had here: a small HTTP server that
 * answers the app's song lists from the data file beside it (catalogue.tsv: artist, title, date
 * added, play count, recommended 1/0).
 *   new/N        newest first          top/N       most played first
 *   recommend/N  the recommended ones  search/N?q=words  songs holding every word
 * Each answer is {"songs":[...]} with at most N songs; a search with no word is status 400.
 * Run from the project folder: java stubs/server/CatalogueServer.java [port] [data file]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CatalogueServer {

    static class Song {
        int id;
        String artist, title, added;
        int plays;
        boolean recommended;

        boolean holds(String word) {
            return (artist + " " + title).toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        List<Song> songs = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/server/catalogue.tsv"))) {
            String[] f = line.split("\t");
            if (f.length < 5 || line.startsWith("#")) continue;
            Song song = new Song();
            song.id = songs.size() + 1;
            song.artist = f[0];
            song.title = f[1];
            song.added = f[2];
            song.plays = Integer.parseInt(f[3]);
            song.recommended = f[4].equals("1");
            songs.add(song);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, songs));
        server.start();
        System.out.println("catalogue server: http://127.0.0.1:" + port + "/ with " + songs.size() + " songs");
    }

    static void answer(HttpExchange exchange, List<Song> songs) throws IOException {
        int status = 200;
        String body;
        try {
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            body = "{\"songs\":[" + list(exchange, songs).map(s -> "{\"artist\":" + quote(s.artist)
                    + ",\"title\":" + quote(s.title)
                    + ",\"download_link\":" + quote(host + "download/" + s.id + ".mp3")
                    + ",\"listen_link\":" + quote(host + "listen/" + s.id + ".mp3") + "}")
                    .collect(Collectors.joining(",")) + "]}";
        } catch (Refusal refusal) {
            status = refusal.status;
            body = refusal.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (status == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Stream<Song> list(HttpExchange exchange, List<Song> songs) throws Refusal {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int amount;
        try {
            amount = Integer.parseInt(path[2]);
        } catch (RuntimeException e) {
            amount = -1;
        }
        if (path.length != 3 || amount < 0) throw new Refusal(400, "So‘rov noto‘g‘ri: " + exchange.getRequestURI());
        Stream<Song> list;
        switch (path[1]) {
            case "new":
                list = songs.stream().sorted(Comparator.comparing((Song s) -> s.added).reversed());
                break;
            case "top":
                list = songs.stream().sorted(Comparator.comparingInt((Song s) -> s.plays).reversed());
                break;
            case "recommend":
                list = songs.stream().filter(s -> s.recommended);
                break;
            case "search":
                List<String> words = words(exchange.getRequestURI().getRawQuery());
                if (words.isEmpty()) throw new Refusal(400, "Qidirish uchun so‘z kiriting");
                list = songs.stream().filter(s -> words.stream().allMatch(s::holds));
                break;
            default:
                throw new Refusal(404, "Bunday ro‘yxat yo‘q: " + path[1]);
        }
        return list.limit(amount);
    }

    // the words of q's value
    static List<String> words(String query) {
        List<String> words = new ArrayList<>();
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (!part.startsWith("q=")) continue;
            String text = URLDecoder.decode(part.substring(2), StandardCharsets.UTF_8);
            for (String word : text.trim().split("\\s+")) {
                if (!word.isEmpty()) words.add(word);
            }
        }
        return words;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
