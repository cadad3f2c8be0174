// A stand-in for the tech portal (its web pages and its JSON API), for running the app here.
// It serves, from portal-data.txt, the pages and API answers the app's parsers and Volley calls
// read, computed from each request. The app reaches it as an HTTP proxy (http.proxyHost/Port),
// so it routes on the path and query only, whatever the host.
// Start: java stubs/portal/PortalServer.java [port, default 18089] [data file]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * Reads the tab-separated data file into static collections, then serves each request from them.
 * The items list, the users map and the comments map keyed by item id hold that data, and every
 * request shares them. main loads the file and draws the single PNG before the loopback HttpServer
 * starts, so nothing is served half-loaded. handle sends image paths that PNG, sends /api/ paths
 * to api for JSON and sends every other path to page as segments, and a null result from either
 * becomes a plain-text 404. Registration, posted comments and votes change only these in-memory
 * collections and are never written back to the file.
 */
public class PortalServer {

    static final String SITE = "http://www.benchmark.rs/", IMG = "http://img.benchmark.rs/";
    static final int PAGE = 6;
    // category slug, class the parsers select, shown name
    static final String[][] CATS = {{"mobile", "Mobile", "Mobile"}, {"multimedija", "Multimedija", "Multimedija"},
            {"hardver", "Hardver", "Hardver"}, {"games", "Games", "Games"}, {"software", "Softver", "Softver"},
            {"biznis-it", "BiznisIT", "Biznis IT"}};
    static final String[][] MAKERS = {{"acer", "Acer"}, {"samsungtv", "Samsung TV"}, {"cooler-master", "Cooler Master"}};

    static class Item {
        char type;
        int id, comments, top, tier;
        String cat = "", date = "", maker = "-", extra = "", title;
        String[] tags = {}, pages;
    }

    static class User {
        String name, pass, id;
    }

    static class Comment {
        String id, name, date, text;
        int like, dislike;
        boolean posted;
    }

    static final List<Item> items = new ArrayList<>();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, List<Comment>> comments = new HashMap<>();
    static int nextComment = 1, nextUser = 1;
    static byte[] png;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        load(dataFile(args));
        BufferedImage im = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0xff6600));
        g.fillRect(0, 0, 64, 36);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        png = b.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PortalServer::handle);
        server.start();
        System.out.println("Portal stand-in on 127.0.0.1:" + port + ", " + items.size() + " items");
    }

    static Path dataFile(String[] args) {
        if (args.length > 1) return Path.of(args[1]);
        for (String a : ProcessHandle.current().info().arguments().orElse(new String[0]))
            if (a.endsWith("PortalServer.java")) return Path.of(a).toAbsolutePath().resolveSibling("portal-data.txt");
        return Path.of("stubs/portal/portal-data.txt");
    }

    static void load(Path file) throws Exception {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (line.startsWith("#") || f.length < 2) continue;
            switch (f[0]) {
                case "U":
                    User u = new User();
                    u.name = f[1];
                    u.pass = f[2];
                    u.id = f[3];
                    users.put(u.name, u);
                    nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
                    break;
                case "P":
                    Item p = new Item();
                    p.type = 'P';
                    p.id = Integer.parseInt(f[1]);
                    p.top = Integer.parseInt(f[2]);
                    p.tier = Integer.parseInt(f[3]);
                    p.extra = f[4];
                    p.maker = f[5];
                    p.title = f[6];
                    p.pages = new String[]{f[7]};
                    items.add(p);
                    break;
                case "C":
                    Comment c = new Comment();
                    c.id = f[2];
                    c.name = f[3];
                    c.date = f[4];
                    c.like = Integer.parseInt(f[5]);
                    c.dislike = Integer.parseInt(f[6]);
                    c.text = f[7];
                    comments.computeIfAbsent(f[1], k -> new ArrayList<>()).add(c);
                    nextComment = Math.max(nextComment, Integer.parseInt(c.id) + 1);
                    break;
                default:
                    Item it = new Item();
                    it.type = f[0].charAt(0);
                    it.id = Integer.parseInt(f[1]);
                    it.cat = f[2];
                    it.date = f[3];
                    it.comments = Integer.parseInt(f[4]);
                    it.maker = f[5];
                    it.tags = f[6].split(",");
                    it.extra = f[7];
                    it.title = f[8];
                    it.pages = f[9].split("\\|");
                    items.add(it);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) {
        int code = 404;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Map<String, String> q = query(uri.getRawQuery());
            String type = "text/html; charset=utf-8";
            Object body;
            String low = path.toLowerCase(Locale.ROOT);
            // Every image request, whatever its file name or extension, gets the same solid orange
            // 64 by 36 PNG, whereas the portal's image host returns the picture that was asked
            // for.
            if (low.startsWith("/assets/img/") || low.matches(".*\\.(png|jpe?g|gif)")) {
                type = "image/png";
                body = png;
            } else if (path.startsWith("/api/")) {
                type = "application/json; charset=utf-8";
                body = api(path.substring(5), q);
            } else {
                body = page(segments(path), q);
            }
            byte[] bytes = body instanceof byte[] ? (byte[]) body : body == null ? "Not found".getBytes() : body.toString().getBytes(StandardCharsets.UTF_8);
            code = body == null ? 404 : 200;
            ex.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : type);
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + code);
        }
    }

    static List<String> segments(String path) {
        List<String> s = new ArrayList<>();
        for (String p : path.split("/")) if (!p.isEmpty()) s.add(p);
        return s;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception ignored) {
            }
            q.put(k, v);
        }
        return q;
    }

    // page number from the segment at index i: 1 when absent, -1 when not a number
    static int pageAt(List<String> s, int i) {
        if (s.size() == i) return 1;
        // page 1 lives at the bare path only
        if (s.size() == i + 1 && s.get(i).matches("[1-9][0-9]{0,5}") && !s.get(i).equals("1")) return Integer.parseInt(s.get(i));
        return -1;
    }

    static String page(List<String> s, Map<String, String> q) {
        String a = s.isEmpty() ? "" : s.get(0), b = s.size() > 1 ? s.get(1) : "";
        int p;
        if (a.equals("pretraga") && s.size() == 1) return search(q.getOrDefault("q", ""));
        if ((a.equals("vesti") || a.equals("clanci")) && (p = pageAt(s, 1)) > 0) return newsList("", a, p);
        if (cat(a) != null && (b.equals("vesti") || b.equals("clanci")) && (p = pageAt(s, 2)) > 0) return newsList(a, b, p);
        if (a.equals("testovi")) {
            if ((p = pageAt(s, 1)) > 0) return tests("", p);
            if (cat(b) != null && (p = pageAt(s, 2)) > 0) return tests(b, p);
            return null;
        }
        if (a.equals("tv") && b.equals("lista") && (p = pageAt(s, 2)) > 0) return tvList(p);
        if (a.equals("top10") && s.size() == 3) return top10(s.get(1), s.get(2));
        if (a.equals("aktuelno") && (p = pageAt(s, 1)) > 0) return hub("Aktuelno Benchmark", it -> true, p);
        if (a.equals("tag") && s.size() > 1 && (p = pageAt(s, 2)) > 0)
            return hub("TAG: " + b + " Benchmark", it -> Arrays.asList(it.tags).contains(b), p);
        Item it = s.size() > 1 ? find(b) : null;
        if (it != null) {
            if (a.equals("vesti") && it.type == 'N' && s.size() == 2) return itemPage(it, 1);
            if (a.equals("artikal") && (it.type == 'A' || it.type == 'T') && (p = pageAt(s, 2)) > 0 && p <= it.pages.length)
                return itemPage(it, p);
            if (a.equals("tv") && it.type == 'V' && s.size() == 2) return video(it);
            if (a.equals("proizvod") && it.type == 'P' && s.size() == 2) return itemPage(it, 1);
            return null;
        }
        if (a.isEmpty()) return other("Benchmark", x -> true, 1);
        String name = cat(a) != null ? cat(a)[2] : maker(a);
        if (name != null && (p = pageAt(s, 1)) > 0)
            return other(name + " Benchmark", x -> x.cat.equals(a) || x.maker.equals(a), p);
        return null;
    }

    // ---------------------------------------------------------------- data helpers

    static String[] cat(String slug) {
        for (String[] c : CATS) if (c[0].equals(slug)) return c;
        return null;
    }

    static String maker(String slug) {
        for (String[] m : MAKERS) if (m[0].equals(slug)) return m[1];
        return null;
    }

    static Item find(String idSlug) {
        String id = idSlug.replaceFirst("^([0-9]+)-.*", "$1");
        for (Item it : items) if (String.valueOf(it.id).equals(id) && !id.equals(idSlug)) return it;
        return null;
    }

    static String slug(String t) {
        String s = t.toLowerCase(Locale.ROOT).replace("č", "c").replace("ć", "c").replace("š", "s").replace("ž", "z").replace("đ", "dj");
        return s.replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    static String link(Item it) {
        String dir = it.type == 'N' ? "vesti/" : it.type == 'V' ? "tv/" : it.type == 'P' ? "proizvod/" : "artikal/";
        return SITE + dir + it.id + "-" + slug(it.title);
    }

    static String img(Item it) {
        return IMG + "slike/" + it.id + "-" + slug(it.title) + ".png";
    }

    static String date(Item it) {
        return it.date.substring(0, 10) + "." + it.date.substring(10);
    }

    static int count(Item it) {
        return it.comments + (int) comments.getOrDefault(String.valueOf(it.id), List.of()).stream().filter(c -> c.posted).count();
    }

    static List<Item> select(Predicate<Item> f, int page) {
        List<Item> all = new ArrayList<>();
        for (Item it : items) if (f.test(it)) all.add(it);
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static Predicate<Item> inCat(String cat, char type) {
        return it -> it.type == type && (cat.isEmpty() || it.cat.equals(cat));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>\n"
                + body + "</body></html>\n";
    }

    static String a(String href, String text) {
        return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
    }

    // ---------------------------------------------------------------- list pages

    // List markup note: the parsers call htmlElements.clear() between selections, which with jsoup
    // 1.17+ also removes the selected elements from the page, so nothing a parser reads earlier
    // (h2, a, img ...) wraps anything it reads later.

    // ParserNewsArticles: one item div per entry with one h2, one a, one img (src and data-src),
    // one span.news-ct and one div.news-comment-num; the banner image closes the list.
    static String newsList(String cat, String section, int page) {
        char type = section.equals("vesti") ? 'N' : 'A';
        StringBuilder b = new StringBuilder("<div class=\"bech_content_wrap\">\n");
        for (Item it : select(inCat(cat, type), page))
            b.append("<div class=\"news-list-item article-list-item h-border-top\"><img src=\"").append(img(it))
                    .append("\" data-src=\"").append(img(it)).append("\"><h2>").append(esc(it.title)).append("</h2><a href=\"")
                    .append(link(it)).append("\">Opširnije</a><span class=\"news-ct\">").append(type == 'N' ? "Vesti - " : "Članak - ")
                    .append(cat(it.cat)[2]).append("</span><div class=\"news-comment-num\">").append(count(it))
                    .append("</div><span class=\"date\">").append(date(it)).append("</span></div>\n");
        b.append("<img class=\"banner\" src=\"" + SITE + "assets/img/banner.png\" data-src=\"" + SITE + "assets/img/banner.png\">\n</div>\n");
        return html((cat.isEmpty() ? "" : cat(cat)[2] + " ") + (type == 'N' ? "Vesti" : "Članci"), b.toString());
    }

    // ParserTests: one section per test; its two links point to the same page.
    static String tests(String cat, int page) {
        StringBuilder b = new StringBuilder();
        for (Item it : select(inCat(cat, 'T'), page)) {
            String[] c = cat(it.cat);
            b.append("<section class=\"bench_news_part test-cell\"><div class=\"test-image\"><a class=\"image-link\" href=\"")
                    .append(link(it)).append("\"></a><img src=\"").append(img(it)).append("\"></div><h2>").append(esc(it.title))
                    .append("</h2>").append(a(link(it), "Pročitaj test")).append("<span class=\"category ").append(c[1]).append("\">").append(c[2])
                    .append("</span><span class=\"date\">").append(date(it)).append("</span><span class=\"productRate\">")
                    .append(it.extra).append("</span><div class=\"test-desc\">").append(esc(it.pages[0].replaceFirst("\\..*", ".")))
                    .append("</div></section>\n");
        }
        return html("Testovi", b.toString());
    }

    // ParserTV: one li per video with one h2, a, img (data-src) and span.objavljeno.
    static String tvList(int page) {
        StringBuilder b = new StringBuilder("<div class=\"youtube-videos active\"><ul>\n");
        for (Item it : select(x -> x.type == 'V', page))
            b.append("<li><img src=\"" + SITE + "assets/img/dbg.png\" data-src=\"").append(img(it)).append("\"><h2>")
                    .append(esc(it.title)).append("</h2>").append(a(link(it), "Pogledaj")).append("<span class=\"objavljeno\">Objavljeno ")
                    .append(date(it).replace(" ", " u ")).append("</span></li>\n");
        return html("Benchmark TV", b.append("</ul></div>\n").toString());
    }

    // ParserTop10: /top10/<name>-<n>/<tier>-<1|2>
    static String top10(String list, String tier) {
        if (!list.matches(".*-[0-9]+") || !tier.matches(".*-[12]")) return null;
        int n = Integer.parseInt(list.replaceFirst(".*-", "")), t = tier.endsWith("1") ? 1 : 2;
        StringBuilder b = new StringBuilder("<div class=\"top10-list\">\n");
        int rank = 0;
        for (Item it : items)
            if (it.type == 'P' && it.top == n && it.tier == t)
                b.append("<div class=\"article-list-item h-border-top top10-item\"><span class=\"rank\">").append(++rank)
                        .append("</span><a href=\"").append(link(it)).append("\"><img src=\"").append(img(it)).append("\"></a><h2>")
                        .append(esc(it.title)).append("</h2><p>").append(esc(it.pages[0])).append("</p><div class=\"product-rate\">")
                        .append(it.extra).append("</div></div>\n");
        return html("TOP 10 Benchmark", b.append("</div>\n").toString());
    }

    static boolean listed(Item it) {
        return it.type == 'N' || it.type == 'A' || it.type == 'T';
    }

    // ParserHUB section "hub" (/aktuelno, /tag/...)
    static String hub(String title, Predicate<Item> f, int page) {
        StringBuilder b = new StringBuilder("<div class=\"details-wrap\">\n");
        for (Item it : select(x -> listed(x) && f.test(x), page)) {
            String[] c = cat(it.cat);
            b.append("<div class=\"article-list-item trending-list\"><div class=\"trending-list-image-holder\"><img src=\"")
                    .append(img(it)).append("\"></div><div class=\"trending-list-content\"><h2>").append(a(link(it), it.title))
                    .append("</h2><span class=\"category ").append(c[1]).append("\">").append(c[2])
                    .append("</span><span class=\"num-comment orangeBck\">").append(count(it)).append("</span></div></div>\n");
        }
        return html(title, b.append("</div>\n").toString());
    }

    // ParserHUB section "other" and ActivitySearch
    static String other(String title, Predicate<Item> f, int page) {
        StringBuilder b = new StringBuilder("<div class=\"article-list\">\n");
        for (Item it : select(x -> listed(x) && f.test(x), page)) {
            String[] c = cat(it.cat);
            b.append("<div class=\"article-list-item h-border-top\"><div class=\"article-list-image-holder\"><img src=\"")
                    .append(img(it)).append("\"></div><h2>").append(a(link(it), it.title)).append("</h2><span class=\"category ")
                    .append(c[1]).append("\">").append(c[2]).append("</span><span class=\"date\">").append(date(it))
                    .append("</span><span class=\"num-comment orangeBck\">").append(count(it)).append("</span></div>\n");
        }
        return html(title, b.append("</div>\n").toString());
    }

    static String search(String words) {
        String[] w = words.toLowerCase(Locale.ROOT).trim().split("\\s+");
        return other("Pretraga Benchmark", it -> {
            for (String x : w) if (!it.title.toLowerCase(Locale.ROOT).contains(x)) return false;
            return true;
        }, 1);
    }

    // ---------------------------------------------------------------- item pages

    static String itemPage(Item it, int page) {
        String link = link(it);
        StringBuilder b = new StringBuilder("<div class=\"bech_content_wrap\">\n<div class=\"news-header\">");
        if (it.type != 'P') {
            String[] c = cat(it.cat);
            String prefix = it.type == 'N' ? "Vesti - " : it.type == 'T' ? "Test - " : "Članak - ";
            b.append("<div class=\"news-category ").append(c[1]).append("\">").append(a(SITE + c[0], prefix + c[2]))
                    .append("</div><span class=\"news-date\">").append(date(it)).append("</span><div class=\"news-comment orangeBck\">")
                    .append(count(it)).append("</div>");
        }
        if (it.pages.length > 1) {
            b.append("<span class=\"page-selector\"><select>");
            for (int i = 1; i <= it.pages.length; i++)
                b.append("<option value=\"").append(i == 1 ? link : link + "/" + i).append(i == page ? "\" selected>" : "\">")
                        .append(i).append(". strana</option>");
            b.append("</select></span>");
        }
        b.append("</div>\n<img class=\"news-content-thumb\" src=\"").append(img(it)).append("\">\n<div class=\"detail-page\"><h1>")
                .append(esc(it.title)).append("</h1><div class=\"detail-content\">\n<p>").append(esc(it.pages[page - 1])).append("</p>\n");
        if (it.type == 'T' || it.type == 'P') b.append("<p>Ocena: <strong>").append(it.extra).append("</strong></p>\n");
        if (page == 1) {
            String g = IMG + "galerija/" + it.id + "-1.png";
            b.append("<p><a href=\"").append(g).append("\"><img src=\"").append(g).append("\" alt=\"\"></a></p>\n");
        }
        if (it.tags.length > 0) {
            b.append("<p>Tagovi:");
            for (String t : it.tags) b.append(' ').append(a(SITE + "tag/" + t, t));
            b.append("</p>\n");
        }
        Item rel = related(it);
        if (rel != null) b.append("<p>Pročitajte i: ").append(a(link(rel), rel.title)).append("</p>\n");
        if (maker(it.maker) != null) b.append("<p>Proizvođač: ").append(a(SITE + it.maker, maker(it.maker))).append("</p>\n");
        b.append("<p>Izvor: ").append(a("http://www.example.org/izvor/" + it.id, "example.org")).append(" | ")
                .append(a(SITE + "aktuelno", "Aktuelno")).append("</p>\n</div></div>\n</div>\n");
        return html(it.title, b.toString());
    }

    // the next listed item of the same category (of the same maker for a product), wrapping round
    static Item related(Item it) {
        List<Item> same = new ArrayList<>();
        for (Item x : items)
            if (listed(x) && (x == it || (it.type == 'P' ? !it.maker.equals("-") && x.maker.equals(it.maker) : x.cat.equals(it.cat))))
                same.add(x);
        Item r = same.isEmpty() ? null : same.get((same.indexOf(it) + 1) % same.size());
        return r == it ? null : r;
    }

    // ActivityTV.ParserYT: the frame's src is the 30-character embed prefix, then the id
    static String video(Item it) {
        String b = "<div class=\"bech_content_wrap\">\n<h1 class=\"headtitle\">" + esc(it.title) + "</h1>\n<center><iframe class=\"youtube-frame\" src=\"https://www.youtube.com/embed/"
                + it.extra + "?rel=0\" allowfullscreen></iframe></center>\n<div class=\"tv-summary\"><strong>" + esc(it.title)
                + "</strong><ul><li class=\"tv-summary-all\">Objavljeno " + date(it).replace(" ", " u ") + ", " + cat(it.cat)[2]
                + "</li></ul></div>\n<div class=\"tv-content\"><p>" + esc(it.pages[0]) + "</p></div>\n</div>\n";
        return html("Benchmark TV: " + it.title, b);
    }

    // ---------------------------------------------------------------- JSON API

    static String js(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '/') b.append("\\/");
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String b64(String v) {
        try {
            return v == null ? "" : new String(Base64.getDecoder().decode(v.replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String commentKey(String link) {
        try {
            List<String> s = segments(URI.create(link).getPath());
            Item it = s.size() > 1 ? find(s.get(1)) : null;
            return it != null ? String.valueOf(it.id) : link;
        } catch (Exception e) {
            return link;
        }
    }

    static String comment(Comment c) {
        return "{\"id\":" + js(c.id) + ",\"name\":" + js(c.name) + ",\"avatar\":" + js(SITE + "assets/img/avatar/" + slug(c.name) + ".png")
                + ",\"date\":" + js(c.date) + ",\"text\":" + js(c.text) + ",\"like\":" + js("" + c.like) + ",\"dislike\":" + js("" + c.dislike) + "}";
    }

    static String api(String call, Map<String, String> q) {
        switch (call) {
            case "login": {
                User u = users.get(b64(q.get("username")));
                if (u == null || !u.pass.equals(b64(q.get("password"))))
                    return "{\"username\":null,\"avatar\":\"\",\"userid\":\"\"}";
                return "{\"username\":" + js(u.name) + ",\"avatar\":" + js(SITE + "assets/img/avatar/" + slug(u.name) + ".png").replace("/", "\\\\/") + ",\"userid\":" + js(u.id) + "}";
            }
            case "registration": {
                String name = b64(q.get("username")), pass = b64(q.get("password")), mail = b64(q.get("email")), msg;
                boolean ok = false;
                if (users.containsKey(name)) msg = "Korisničko ime je zauzeto. Molimo izaberite drugo korisničko ime.";
                else if (name.isEmpty() || pass.isEmpty() || !mail.contains("@")) msg = "Proverite unete podatke i pokušajte ponovo.";
                else {
                    User u = new User();
                    u.name = name;
                    u.pass = pass;
                    u.id = String.valueOf(nextUser++);
                    users.put(name, u);
                    msg = "Uspešno ste se registrovali. Dobićete aktivacioni mail.";
                    ok = true;
                }
                // a JSON string holding the JSON text, as the app's error listener expects it
                return js("{\"message\":" + js(msg) + ",\"status\":" + ok + "}");
            }
            case "logout":
                return "{\"status\":true}";
            case "comments": {
                StringBuilder b = new StringBuilder("{\"comments\":[");
                for (Comment c : comments.getOrDefault(commentKey(q.getOrDefault("link", "")), List.of()))
                    b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append(comment(c));
                return b.append("]}").toString();
            }
            case "vote":
                for (List<Comment> l : comments.values())
                    for (Comment c : l)
                        if (c.id.equals(q.get("id"))) {
                            if ("like".equals(q.get("type"))) c.like++;
                            else if ("dislike".equals(q.get("type"))) c.dislike++;
                            return "{\"like\":" + js("" + c.like) + ",\"dislike\":" + js("" + c.dislike) + "}";
                        }
                return null;
            case "comment": {
                User u = users.get(b64(q.get("username")));
                if (u == null || !u.pass.equals(b64(q.get("password"))) || !u.id.equals(q.get("userid")))
                    return "{\"status\":false,\"message\":\"Niste prijavljeni.\"}";
                Comment c = new Comment();
                c.id = String.valueOf(nextComment++);
                c.name = u.name;
                c.posted = true;
                c.date = new SimpleDateFormat("MM.dd.yyyy - HH:mm").format(new Date());
                c.text = q.getOrDefault("text", "");
                comments.computeIfAbsent(commentKey(q.getOrDefault("link", "")), k -> new ArrayList<>()).add(c);
                return "{\"status\":true,\"message\":\"Komentar je objavljen.\"}";
            }
            default:
                return null;
        }
    }
}
