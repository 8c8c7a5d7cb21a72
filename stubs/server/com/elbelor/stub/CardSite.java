// Stand-in for the app's own server (not the real one): the card pages BlWebViewActivity shows.
package com.elbelor.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * http://card.example: "/" lists the data file's "card" records; "/Detail?id=N" shows one card as a
 * picture filling the page (the app taps the middle of a page whose URL holds "Detail" and then
 * saves or forwards the tapped picture); "/img/N.png" is that picture, drawn in the card's colour.
 */
final class CardSite {
    private final Store store;

    CardSite(Store store) {
        this.store = store;
    }

    Reply handle(Req r) throws IOException {
        if (r.path.equals("/") || r.path.isEmpty()) {
            StringBuilder b = new StringBuilder();
            for (Map<String, String> c : store.records("card")) {
                b.append("<li><a href=\"/Detail?id=").append(esc(c.get("id"))).append("\">")
                        .append(esc(c.getOrDefault("title", ""))).append("</a></li>\n");
            }
            return Reply.html(page("Cards", "<ul>\n" + b + "</ul>"));
        }
        if (r.path.equals("/Detail")) {
            Map<String, String> c = card(r.param("id"));
            if (c == null) {
                return Reply.notFound("card: no card " + r.param("id"));
            }
            String body = "<h3>" + esc(c.getOrDefault("title", "")) + "</h3>\n"
                    + "<img src=\"/img/" + esc(c.get("id")) + ".png\" alt=\"" + esc(c.getOrDefault("title", ""))
                    + "\" style=\"width:100%;min-height:60vh;object-fit:contain\">\n"
                    + "<p>" + esc(c.getOrDefault("text", "")) + "</p>";
            return Reply.html(page(c.getOrDefault("title", "Card"), body));
        }
        if (r.path.startsWith("/img/") && r.path.endsWith(".png")) {
            Map<String, String> c = card(r.path.substring(5, r.path.length() - 4));
            if (c == null) {
                return Reply.notFound("card: no picture " + r.path);
            }
            return new Reply(200, "image/png", picture(c.getOrDefault("color", "#888888")));
        }
        return Reply.notFound("card: " + r.path);
    }

    private Map<String, String> card(String id) {
        for (Map<String, String> c : store.records("card")) {
            if (c.get("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** A 600x360 card: the colour, with a lighter band across the middle. No text (no fonts needed). */
    private static byte[] picture(String color) throws IOException {
        Color base;
        try {
            base = Color.decode(color);
        } catch (NumberFormatException e) {
            base = Color.GRAY;
        }
        BufferedImage img = new BufferedImage(600, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, 600, 360);
        g.setColor(base.brighter());
        g.fillRect(0, 140, 600, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
