/*
 * Stand-in for the MPC-HC media player's web interface: a host program that is not rebuilt here.
 * It lets the remote run and be tested on this machine. It listens on 127.0.0.1 only, keeps a
 * player's state (file, state, position advancing while playing, duration, volume, muted,
 * fullscreen), changes it on each command, browses MEDIA_FOLDER and prints one line per request.
 *
 * Run: java stubs/WebInterfaceStandIn.java PORT MEDIA_FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class WebInterfaceStandIn {
    private final File root;
    private final HttpServer server;

    /** The open file, null while none is (state -1). */
    private File file;
    /** -1 no file, 0 stopped, 1 paused, 2 playing. */
    private int state = -1;
    /** Position in ms at the time "since"; it advances with the clock while playing. */
    private long position;
    private long since = System.currentTimeMillis();
    private long duration;
    private int volume = 100;
    private boolean muted;
    private boolean fullscreen;

    public static void main(String[] args) throws IOException {
        WebInterfaceStandIn standIn = new WebInterfaceStandIn(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Web interface stand-in on http://127.0.0.1:" + standIn.getPort() + ", browsing " + standIn.root);
    }

    public WebInterfaceStandIn(int port, File mediaFolder) throws IOException {
        root = mediaFolder.getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (form.isEmpty() ? "" : " " + form));
        int code = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        switch (exchange.getRequestURI().getPath()) {
            case "/":
                body = html("<p>Web interface stand-in</p>");
                break;
            case "/variables.html":
                body = html(variables());
                break;
            case "/command.html":
                command(parameters(form));
                body = html("");
                break;
            case "/browser.html":
                body = html(browse(parameters(exchange.getRequestURI().getRawQuery()).getOrDefault("path", "")));
                break;
            case "/snapshot.jpg":
                type = "image/jpeg";
                body = snapshot();
                break;
            default:
                code = 404;
                body = html("<p>Not found</p>");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] html(String content) {
        return ("<html><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parameters(String encoded) {
        Map<String, String> result = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2) {
                    result.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private long currentPosition() {
        // The position moves with the wall clock while state is 2 and stops at the duration,
        // instead of following real decoding.
        return state == 2 ? Math.min(duration, position + System.currentTimeMillis() - since) : position;
    }

    private static String time(long ms) {
        long seconds = ms / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private String variables() {
        final long now = currentPosition();
        return variable("file", file == null ? "" : file.getName())
                + variable("state", state)
                + variable("position", now)
                + variable("duration", duration)
                + variable("positionstring", time(now))
                + variable("durationstring", time(duration))
                + variable("volumelevel", volume)
                + variable("muted", muted ? 1 : 0)
                + variable("fullscreen", fullscreen ? 1 : 0);
    }

    private static String variable(String name, Object value) {
        return "<p id=\"" + name + "\">" + value + "</p>\n";
    }

    private void command(Map<String, String> form) {
        position = currentPosition();
        since = System.currentTimeMillis();
        final boolean open = file != null;
        switch (Integer.parseInt(form.get("wm_command"))) {
            case 887: if (open) state = 2; break;
            case 888: if (open) state = 1; break;
            case 889: if (open) state = state == 2 ? 1 : 2; break;
            case 890: if (open) { state = 0; position = 0; } break;
            case 891: if (open) { state = 1; position = Math.min(duration, position + 40); } break;
            case 830: fullscreen = !fullscreen; break;
            case 909: muted = !muted; break;
            case 921: step(-1); break;
            case 922: step(1); break;
            case -1:
                position = Math.max(0, Math.min(duration, (long) (Double.parseDouble(form.get("percent")) * duration / 100)));
                break;
            case -2: volume = Math.max(0, Math.min(100, Integer.parseInt(form.get("volume")))); break;
            default: break; // audio and subtitle tracks are not modelled
        }
    }

    /** Opens the file before or after the open one in its folder; at either end nothing changes. */
    private void step(int direction) {
        if (file == null) return;
        List<File> files = new ArrayList<>();
        for (File f : list(file.getParentFile())) {
            if (f.isFile()) files.add(f);
        }
        int index = files.indexOf(file) + direction;
        if (index >= 0 && index < files.size()) open(files.get(index));
    }

    /** Plays the file from its start; the duration is derived from its size: one minute plus 1 ms a kB. */
    private void open(File f) {
        file = f;
        state = 2;
        position = 0;
        since = System.currentTimeMillis();
        // The real player reads the duration from the media itself. Here an empty file gets 60000
        // ms and a 500 000-byte file gets 60500 ms.
        duration = 60_000 + f.length() / 1000;
    }

    private static File[] list(File folder) {
        File[] children = folder.listFiles();
        if (children == null) children = new File[0];
        Arrays.sort(children);
        return children;
    }

    /** Lists a folder; a path naming a file opens that file and lists its folder. */
    private String browse(String path) {
        File target = path.isEmpty() ? root : new File(path);
        if (target.isFile()) {
            open(target);
            target = target.getParentFile();
        }
        StringBuilder rows = new StringBuilder("<table>\n");
        if (!target.equals(root) && target.getParentFile() != null) {
            rows.append(row("..", target.getParentFile(), "Directory"));
        }
        for (File child : list(target)) {
            rows.append(row(child.getName(), child, child.isDirectory() ? "Directory" : "File"));
        }
        return rows.append("</table>").toString();
    }

    private static String row(String name, File target, String type) {
        return "<tr><td><a href=\"/browser.html?path=" + URLEncoder.encode(target.getAbsolutePath(), StandardCharsets.UTF_8)
                + "\">" + name + "</a></td><td>" + type + "</td></tr>\n";
    }

    /** The picture: a colour for the state, a band for the file and a bar for the position. */
    private byte[] snapshot() throws IOException {
        // The real web interface's snapshot.jpg returns a captured video frame. This one draws a
        // 320×180 picture from the state it keeps.
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color[] states = {Color.BLACK, Color.GRAY, Color.ORANGE, new Color(0, 140, 60)};
        g.setColor(states[state + 1]);
        g.fillRect(0, 0, 320, 180);
        if (file != null) {
            g.setColor(Color.getHSBColor((file.getName().hashCode() & 0xff) / 255f, 0.6f, 0.9f));
            g.fillRect(0, 40, 320, 80);
            g.setColor(Color.WHITE);
            g.fillRect(0, 160, (int) (320 * currentPosition() / Math.max(1, duration)), 20);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
