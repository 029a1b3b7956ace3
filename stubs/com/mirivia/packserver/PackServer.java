/*
 * A plain stand-in of the puzzle-pack server: a small HTTPS server on 127.0.0.1:443 answering the
 * app's own URLs, https://puzzles.example/cryptogram2.skus (the pack SKU list, one per line) and
 * https://packs.example/getPuzzlePack.php?sku=... (one puzzlepack XML document). Those host names
 * reach it through the JVM settings that the build writes (.ci/packserver.sh, pom.xml argLine).
 */
package com.mirivia.packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PackServer {

    /** puzzle_pack_3 is listed but the store's catalogue does not sell it, so the app leaves it out. */
    static final String SKU_LIST = "puzzle_pack_1\r\npuzzle_pack_2\r\npuzzle_pack_3\r\n";

    /** Each pack's data: one SQL statement per line, run by MorePuzzlesActivity.installPuzzles. */
    private static final Map<String, String> PACKS = new HashMap<>();

    static {
        PACKS.put("puzzle_pack_1", String.join("\n",
                "INSERT INTO genre (id, name) VALUES (101, 'Famous Firsts');",
                "INSERT INTO author (id, name) VALUES (101, 'Samuel Morse');",
                "INSERT INTO author (id, name) VALUES (102, 'Alexander Graham Bell');",
                "INSERT INTO author (id, name) VALUES (103, 'Wilbur Wright');",
                "INSERT INTO quote (id, quote, idAuthor, idGenre) VALUES (101, 'WHAT HATH GOD WROUGHT!', 101, 101);",
                "INSERT INTO quote (id, quote, idAuthor, idGenre) VALUES (102, 'MR. WATSON, COME HERE. I WANT TO SEE YOU.', 102, 101);",
                "INSERT INTO quote (id, quote, idAuthor, idGenre) VALUES (103, 'IT IS POSSIBLE TO FLY WITHOUT MOTORS, BUT NOT WITHOUT KNOWLEDGE AND SKILL.', 103, 101);"));
        PACKS.put("puzzle_pack_2", String.join("\n",
                "INSERT INTO genre (id, name) VALUES (201, 'Ancient Wisdom');",
                "INSERT INTO author (id, name) VALUES (201, 'Lao Tzu');",
                "INSERT INTO author (id, name) VALUES (202, 'Aesop');",
                "INSERT INTO author (id, name) VALUES (203, 'Confucius');",
                "INSERT INTO quote (id, quote, idAuthor, idGenre) VALUES (201, 'A JOURNEY OF A THOUSAND MILES BEGINS WITH A SINGLE STEP.', 201, 201);",
                "INSERT INTO quote (id, quote, idAuthor, idGenre) VALUES (202, 'NO ACT OF KINDNESS, NO MATTER HOW SMALL, IS EVER WASTED.', 202, 201);",
                "INSERT INTO quote (id, quote, idAuthor, idGenre) VALUES (203, 'REAL KNOWLEDGE IS TO KNOW THE EXTENT OF ONE''S IGNORANCE.', 203, 201);"));
    }

    /**
     * The puzzlepack document for a SKU: status code 0 and the pack's SQL in a CDATA section, or
     * for an unknown SKU a positive status code with a message and no data.
     */
    public static String answer(String sku) {
        String data = PACKS.get(sku);
        String body = data == null
                ? "<status code=\"1\" message=\"Unknown puzzle pack\"/>"
                : "<status code=\"0\"/><data><![CDATA[" + data + "]]></data>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<puzzlepack><sku>" + sku + "</sku>" + body
                + "</puzzlepack>\n";
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String skuOf(String query) {
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("sku=")) {
                return pair.substring(4);
            }
        }
        return "";
    }

    /**
     * Starts the server with the key in the keystore named by javax.net.ssl.trustStore (password:
     * javax.net.ssl.trustStorePassword), the same file the client JVM trusts.
     */
    public static HttpsServer start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/cryptogram2.skus", exchange -> send(exchange, SKU_LIST));
        server.createContext("/getPuzzlePack.php",
                exchange -> send(exchange, answer(skuOf(exchange.getRequestURI().getQuery()))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Puzzle-pack stand-in serving puzzles.example and packs.example on 127.0.0.1:443");
    }
}
