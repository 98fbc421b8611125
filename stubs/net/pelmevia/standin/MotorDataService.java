/*
 * Stand-in for the maker's motor-data web service, which is outside the program and not rebuilt.
 * A small HTTP server on 127.0.0.1 that answers GET /motors/<serial number> from the table of
 * motors it is started with: a text file of one motor a line, fields separated by ';':
 *   serial;manufacturer;description;line;frame;insulationClass;efficiency;v1;v2;v3;in1;in2;in3;speed;frequency;power;powerFactor
 * A known motor gives 200 and {manufacturer, description{en-US}, characteristics{...}}; an unknown
 * one gives 404 with its status text. Start it with
 *   java -cp target/classes net.pelmevia.standin.MotorDataService MOTORS.txt [--port N]
 * (port 34580 by default, the one MotorCharacteristicsApi asks when its setting is not set).
 */
package net.pelmevia.standin;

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
import java.util.HashMap;
import java.util.Map;

public final class MotorDataService {

    public static final int DEFAULT_PORT = 34580;

    private static final String[] CHARACTERISTICS = {"line", "frame", "insulationClass", "efficiency",
        "v1", "v2", "v3", "in1", "in2", "in3", "speed", "frequency", "power", "powerFactor"};

    private final Map<String, String> motors = new HashMap<>();
    private HttpServer server;

    /** @param table the lines of the motor table; blank lines and lines starting with '#' are skipped */
    public MotorDataService(Iterable<String> table) {
        for (String line : table) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(";", -1);
            if (fields.length != 3 + CHARACTERISTICS.length) {
                throw new IllegalArgumentException("a motor needs " + (3 + CHARACTERISTICS.length) + " fields: " + line);
            }
            StringBuilder characteristics = new StringBuilder();
            for (int i = 0; i < CHARACTERISTICS.length; i++) {
                characteristics.append(i == 0 ? "" : ",").append(json(CHARACTERISTICS[i])).append(':').append(json(fields[3 + i].trim()));
            }
            motors.put(fields[0].trim(), "{\"manufacturer\":" + json(fields[1].trim())
                    + ",\"description\":{\"en-US\":" + json(fields[2].trim()) + "}"
                    + ",\"characteristics\":{" + characteristics + "}}");
        }
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        String table = null;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[++i]);
            } else {
                table = args[i];
            }
        }
        if (table == null) {
            System.err.println("usage: MotorDataService MOTORS.txt [--port N]");
            System.exit(2);
        }
        MotorDataService service = new MotorDataService(Files.readAllLines(Path.of(table)));
        service.start(port);
        System.out.println("Motor data stand-in with " + service.motors.size() + " motors on http://127.0.0.1:" + service.getPort() + "/motors");
    }

    /** @param port the port, 0 for any free one */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/motors/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A JSON string literal. */
    private static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String serial = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/motors/".length()), StandardCharsets.UTF_8);
        String motor = motors.get(serial);
        System.out.println("GET " + serial + (motor == null ? " (unknown)" : ""));
        byte[] body = (motor != null ? motor : "{\"status\":" + json("Motor " + serial + " not found") + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(motor != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
