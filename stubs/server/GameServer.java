/*
 * Stand-in for the game's server, which cannot be had here. A small HTTP server that draws the
 * pictures the game asks for and serves the scenarios of the charas beyond the bundled six from
 * its own data files, /server/txt<chrid>.txt beside this class (line N is event N).
 * Start: java -cp target/classes server.GameServer PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class GameServer {
    public static void main(String[] args) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", GameServer::handle);
        http.start();
        System.out.println("game server on port " + http.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        byte[] body = null;
        String type = "image/png";
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/rlove/appif/getimage.php")) {
                body = picture(query);
            } else if (path.equals("/rlove/appif/getscenario.php")) {
                body = scenario(Integer.parseInt(query.get("chrid")), Integer.parseInt(query.get("subid")));
                type = "text/plain; charset=UTF-8";
            }
        } catch (RuntimeException e) {
            body = null;
        }
        System.out.println("server: " + exchange.getRequestURI() + (body == null ? " 404" : " 200"));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /**
     * A plain picture sized for where the game draws it, its colour taken from the chara and
     * event, and a panorama part's from its index, so that the parts tell apart as they scroll.
     */
    private static byte[] picture(Map<String, String> query) throws java.io.IOException {
        String mode = query.get("mode");
        int width;
        int height;
        if (mode.equals("M") || mode.equals("S")) {
            width = 128;
            height = 86;
        } else if (mode.equals("C")) {
            boolean figure = "2".equals(query.get("size"));
            width = figure ? 60 : 57;
            height = figure ? 66 : 61;
        } else if (mode.equals("R")) {
            width = 128;
            height = 116;
        } else {
            return null;
        }
        int seed = (query.get("id") + "/" + query.get("subid") + "/" + query.get("scrollid")).hashCode();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(seed & 0xffffff));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, width - 1, height - 1);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static byte[] scenario(int chara, int event) throws java.io.IOException {
        InputStream in = GameServer.class.getResourceAsStream("/server/txt" + chara + ".txt");
        if (in == null || event < 1) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = null;
        for (int i = 0; i < event; i++) {
            line = reader.readLine();
        }
        reader.close();
        return line == null || line.isEmpty() ? null : line.getBytes("UTF-8");
    }
}
