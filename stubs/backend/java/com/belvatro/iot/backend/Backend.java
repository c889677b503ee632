/*
 * A stand-in replacement for the app's backend server, which cannot be had. It serves the
 * APPAPI/AppAPI.aspx?callMethod=... calls of the app's INetwork from its own in-memory state
 * (users, SMS codes, news seeded from backend/news.json, comments, shares, replies, likes,
 * messages, check-ins and counters), answering in the JSON shapes of the IOT* response classes.
 * SMS sending is a stand-in too: each code is written to this server's log.
 *
 * In-process: Backend b = Backend.start(0); ... b.getBaseUrl() ... b.lastSmsCode(phone); b.stop();
 */
package com.belvatro.iot.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Backend {

    /** Class-path location of the news data file (test resource root: stubs/backend/resources). */
    static final String NEWS_RESOURCE = "/backend/news.json";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private Backend(int port) throws IOException {
        store = new Store(gson);
        Reader news = Store.open(resource(NEWS_RESOURCE));
        try {
            store.loadNews(news);
        } catch (java.text.ParseException e) {
            throw new IOException("bad date in " + NEWS_RESOURCE, e);
        } finally {
            news.close();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    log("error: " + e);
                    send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        // Started from a daemon thread, the server's dispatcher thread is a daemon too: a JVM that
        // never calls stop() can still end.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        }, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        store.setBaseUrl(getBaseUrl());
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            log("listening on " + b.getBaseUrl());
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The latest SMS code sent to this phone (what a person would read on it), or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        String lower = path.toLowerCase(Locale.ROOT);
        Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        parse(ex.getRequestURI().getRawQuery(), false, params);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), true, params);
            }
        }
        if (lower.equals("/appapi/appapi.aspx")) {
            String method = params.containsKey("callMethod") ? params.get("callMethod").trim() : "";
            log(ex.getRequestMethod() + " " + method + " " + describe(params));
            Object answer = store.call(method, params);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else if (lower.startsWith("/upload/")) {
            byte[] bytes = store.upload(path.substring("/upload/".length()));
            if (bytes == null) notFound(ex);
            else send(ex, 200, contentType(path), bytes);
        } else if (lower.startsWith("/pics/") && !path.contains("..")) {
            InputStream in = Backend.class.getResourceAsStream("/backend" + path);
            if (in == null) {
                notFound(ex);
            } else {
                byte[] bytes;
                try {
                    bytes = readAll(in);
                } finally {
                    in.close();
                }
                send(ex, 200, contentType(path), bytes);
            }
        } else if (lower.equals("/ustatic.aspx")) {
            send(ex, 200, "text/html; charset=utf-8", store.statisticsPage(params).getBytes(StandardCharsets.UTF_8));
        } else {
            notFound(ex);
        }
    }

    /** Parameters for the log line, without the password and image data. */
    private static String describe(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String k = e.getKey();
            if (k.equalsIgnoreCase("callMethod")) continue;
            String v = e.getValue();
            if (k.equalsIgnoreCase("PWD") || k.equalsIgnoreCase("p") || k.equalsIgnoreCase("newPwd")) v = "***";
            else if (v.length() > 40) v = v.substring(0, 40) + "...(" + v.length() + ")";
            sb.append(k).append('=').append(v).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Splits a query or form body and URL-decodes it as UTF-8. In a form body "+" is a space; in a
     * query it is kept (OkHttp writes spaces in queries as %20). The first non-empty value of a name wins.
     */
    static void parse(String raw, boolean form, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq), form);
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1), form);
            String old = into.get(k);
            if (old == null || old.isEmpty()) into.put(k, v);
        }
    }

    private static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".bmp")) return "image/bmp";
        return "application/octet-stream";
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = Backend.class.getResourceAsStream(name);
        if (in == null) throw new IOException("missing data file " + name + " on the class path");
        return in;
    }

    /** How many install reports (AppInstallStatic) this server has received. */
    public int installCount() {
        return store.installCount();
    }
}
