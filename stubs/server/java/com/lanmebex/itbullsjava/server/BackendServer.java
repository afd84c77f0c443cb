/*
 * Stand-in for the app's REST back end (https://api.example/..., http://server.example/...), which cannot be had
 * here: a small HTTP and HTTPS server on the JDK's com.sun.net.httpserver that keeps users, questions and results in
 * memory, seeded from the class path resource "backend-seed.json". It answers by the last path segment only (e.g.
 * "login.php"), so the app's absolute URLs reach it through the JVM proxy settings (see pointAppHere()): plain HTTP
 * (only the other apps' info and the certificates) directly, HTTPS (all of it) through a CONNECT tunnel to a TLS port
 * whose certificate keytool makes for the app's host names.
 */
package com.lanmebex.itbullsjava.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.stream.Collectors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

/** In-memory stand-in for the quiz app's REST back end; start it, then call {@link #pointAppHere()}. */
public final class BackendServer {

    private static final String BAD_LOGIN = "Email or Password incorrect";
    private static final String BAD_PROMO = "incorrect promo code for this user";
    private static final String NICKNAME_TAKEN = "user with such nickname already exists";
    private static final String CERTIFICATES = "http://server.example/learn-it/certificates/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final List<Question> questions = new ArrayList<>();
    private final List<JsonObject> results = new ArrayList<>();
    private JsonArray apps = new JsonArray();
    private int nextUserId;
    private int nextResultId;
    private Clock clock = Clock.systemDefaultZone();
    private boolean pauseMode;
    private int minimalVersion;
    private HttpServer server;
    private HttpsServer httpsServer;
    private ServerSocket tunnel;
    private ExecutorService executor;
    private static SSLContext tls;

    /** Loads the seed data and starts listening on 127.0.0.1 on a free port; returns this server. */
    public synchronized BackendServer start() {
        loadSeed();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
            tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        // Only the other apps' info and the certificates are served over plain HTTP.
        server.createContext("/groot-translator/", this::handle);
        server.createContext("/learn-it/certificates/", this::handle);
        httpsServer.createContext("/", this::handle);
        for (HttpServer s : List.of(server, httpsServer)) {
            s.setExecutor(executor);
            s.start();
        }
        executor.execute(this::acceptTunnels);
        return this;
    }

    /** A TLS context whose key and only trusted certificate are made once by keytool for the app's hosts. */
    private static synchronized SSLContext tls() {
        if (tls == null) {
            char[] password = "backend".toCharArray();
            try {
                Path store = Files.createTempDirectory("backend").resolve("server.p12");
                Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "backend",
                        "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname",
                        "CN=api.example", "-ext", "SAN=dns:api.example,dns:server.example").redirectErrorStream(true).start();
                String output = new String(keytool.getInputStream().readAllBytes(), UTF_8);
                if (keytool.waitFor() != 0) {
                    throw new IllegalStateException("keytool failed: " + output);
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(store)) {
                    keys.load(in, password);
                }
                Files.delete(store);
                Files.delete(store.getParent());
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, password);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                tls = SSLContext.getInstance("TLS", "SunJSSE");
                tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return tls;
    }

    /** Answers each proxy CONNECT and relays its bytes to and from the HTTPS server. */
    private void acceptTunnels() {
        while (true) {
            Socket client;
            try {
                client = tunnel.accept();
            } catch (IOException e) {
                return;
            }
            try {
                executor.execute(() -> tunnel(client));
            } catch (RejectedExecutionException e) {
                // stopped as this connection came in: close it, so that the app's request fails at once
                try {
                    client.close();
                } catch (IOException ignored) {
                    // already closed
                }
                return;
            }
        }
    }

    /** Reads the CONNECT request from the app, then relays the connection to the HTTPS server. */
    private void tunnel(Socket client) {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            // the CONNECT request's head ends with an empty line
            for (int ended = 0; ended < 4; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                ended = b == "\r\n\r\n".charAt(ended) ? ended + 1 : b == '\r' ? 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            executor.execute(() -> relay(in, target));
            relay(target.getInputStream(), client);
        } catch (IOException | RejectedExecutionException ignored) {
            // the app closed the connection, or the server stopped
        }
    }

    /** Copies until either side ends, then closes the receiving socket. */
    private static void relay(InputStream from, Socket to) {
        try (to) {
            from.transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    /** The port the server listens on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
        httpsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
        executor.shutdownNow();
    }

    /**
     * Routes all HTTP and HTTPS traffic of this JVM (the app's URLs) to this server via the proxy system properties,
     * and has HTTPS trust this server's certificate.
     */
    public void pointAppHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Sets the server's pause flag, reported by getSystemAppInfo.php. */
    public synchronized void setPauseMode(boolean pauseMode) {
        this.pauseMode = pauseMode;
    }

    /** Sets the minimal app version; older versions are told an update is required. */
    public synchronized void setMinimalVersion(int minimalVersion) {
        this.minimalVersion = minimalVersion;
    }

    /** Sets the clock that gives "today" (daily bonus, watched videos) and the dates of stored results. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** A copy of the stored user whose email or nickname matches (case-insensitive) as JSON, or null. */
    public synchronized JsonObject findUser(String emailOrNickname) {
        User u = byEmail(emailOrNickname);
        u = u != null ? u : byNickname(emailOrNickname);
        return u == null ? null : gson.toJsonTree(u).getAsJsonObject();
    }

    /** Copies of the user's stored results, newest first. */
    public synchronized List<JsonObject> resultsOf(int userId) {
        return results.stream().filter(r -> r.get("userId").getAsInt() == userId)
                .sorted(Comparator.comparingLong((JsonObject r) -> r.get("date").getAsLong())
                        .thenComparingInt(r -> r.get("id").getAsInt()).reversed())
                .map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    /** Creates a user with zero counters and returns its id; throws if the email or nickname is taken. */
    public synchronized int addUser(String email, String password, String nickname) {
        if (byEmail(email) != null || byNickname(nickname) != null) {
            throw new IllegalArgumentException("email or nickname already taken: " + email + ", " + nickname);
        }
        return newUser(email, password, nickname, 0).id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            int status = 200;
            String answer;
            try {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), exchange.getRequestURI().getRawQuery(), body);
                if (answer == null) {
                    status = 404;
                    answer = "Not found: " + path;
                }
            } catch (RuntimeException e) {
                status = 400;
                answer = "Bad request: " + e;
            }
            byte[] bytes = answer.getBytes(UTF_8);
            boolean json = answer.startsWith("{") || answer.startsWith("[");
            exchange.getResponseHeaders().set("Content-Type", status == 200 && path.endsWith(".pdf") ? "application/pdf"
                    : (json ? "application/json" : "text/plain") + "; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    private synchronized String answer(String name, String query, String body) {
        if (name.equals("login.php")) {
            return login(gson.fromJson(body, JsonObject.class));
        }
        if (name.equals("saveQuestion.php")) {
            return saveQuestion(gson.fromJson(body, Question.class));
        }
        Map<String, String> p = form(query);
        p.putAll(form(body));
        User u = user(p);
        switch (name) {
            case "resetPassword.php": return resetPassword(p.get("email"));
            case "getSystemAppInfo.php": return systemInfo(number(p.get("version"), 0));
            case "getAppsInfo.php": return appsExcept(p.get("appPackage"));
            case "checkPromoCodeForUser.php": return referrer(u, p.get("promoCode")) == null ? BAD_PROMO : "promo code is correct";
            case "updatePromoCode.php": return updatePromoCode(u, p.get("promoCode"));
            case "updateNickname.php": return updateNickname(u, p.get("nickname"));
            case "updatePassword.php": return updatePassword(u, p.get("newPassword"));
            case "updateBonusForUser.php": return dailyBonus(u);
            case "updateWatchedVideos.php": return watchedVideo(u);
            case "signUp.php": return signUp(p);
            case "getQuestionsForAuthor.php": return questionsForAuthor((int) number(p.get("authorId"), -1),
                    number(p.get("offset"), 0), number(p.get("limit"), Integer.MAX_VALUE));
            case "getQuestionsForTest.php": return questionsForTest(number(p.get("amount"), 0));
            case "saveTestResult.php": return saveTestResult(u, p.get("result"));
            case "getTestResults.php": return u == null ? "[]" : gson.toJson(resultsOf(u.id));
            default: return name.matches("\\d+-\\d+\\.pdf") ? certificate(name.split("[-.]")) : null;
        }
    }

    private String login(JsonObject b) {
        String email = text(b, "email");
        String facebookId = text(b, "facebookUserId");
        User u;
        if (facebookId != null && !facebookId.isEmpty()) {
            u = users.stream().filter(x -> facebookId.equals(x.facebookUserId)).findFirst().orElse(null);
            if (u == null) {
                if (byEmail(email) != null) {
                    return BAD_LOGIN;
                }
                User n = newUser(email, facebookId, uniqueNickname(email), number(text(b, "registerDate"), 0));
                n.firstName = text(b, "firstName");
                n.lastName = text(b, "lastName");
                n.facebookUserId = facebookId;
                n.facebookUserLink = text(b, "facebookUserLink");
                return "User is successfully created" + gson.toJson(n);
            }
        } else {
            String password = text(b, "password");
            u = users.stream().filter(x -> (same(x.email, email) || same(x.nickname, email))
                    && password != null && password.equals(x.password)).findFirst().orElse(null);
            if (u == null) {
                return BAD_LOGIN;
            }
        }
        return u.blocked ? "Account is blocked" : gson.toJson(resetVideoCountOnNewDay(u));
    }

    private String resetPassword(String email) {
        User u = byEmail(email);
        if (u == null) {
            return "Email does not exist";
        }
        String letters = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(random.nextInt(letters.length())));
        }
        u.password = password.toString();
        System.out.println("[BackendServer] new password for " + u.email + ": " + u.password);
        return "New password is sent to " + u.email;
    }

    private String systemInfo(long version) {
        int pause = pauseMode ? 1 : 0;
        int update = version < minimalVersion ? 1 : 0;
        if (pause == 0 && update == 0) {
            return "null";
        }
        JsonObject info = new JsonObject();
        info.addProperty("isApplicationInPauseMode", pause);
        info.addProperty("isUpdateIsRequired", update);
        return gson.toJson(info);
    }

    private String appsExcept(String appPackage) {
        JsonArray list = new JsonArray();
        for (JsonElement app : apps) {
            if (!app.getAsJsonObject().get("appPackage").getAsString().equals(appPackage)) {
                list.add(app.deepCopy());
            }
        }
        return gson.toJson(list);
    }

    /** The other user whose nickname is the promo code, if the asking user's credentials matched. */
    private User referrer(User u, String promoCode) {
        User r = byNickname(promoCode);
        return u == null || r == null || r == u ? null : r;
    }

    private String updatePromoCode(User u, String promoCode) {
        User r = referrer(u, promoCode);
        if (r == null) {
            return BAD_PROMO;
        }
        u.promoCode = promoCode;
        u.refererId = String.valueOf(r.id);
        return gson.toJson(u);
    }

    private String updateNickname(User u, String nickname) {
        if (u == null || nickname == null || nickname.isEmpty()) {
            return "";
        }
        User other = byNickname(nickname);
        if (other != null && other != u) {
            return NICKNAME_TAKEN;
        }
        u.nickname = nickname;
        return gson.toJson(u);
    }

    private String updatePassword(User u, String newPassword) {
        if (u == null || newPassword == null || newPassword.isEmpty()) {
            return "";
        }
        u.password = newPassword;
        return gson.toJson(u);
    }

    private String dailyBonus(User u) {
        if (u == null) {
            return "";
        }
        LocalDate today = LocalDate.now(clock);
        if (!today.equals(u.lastBonusDay)) {
            u.loginStreak = today.minusDays(1).equals(u.lastBonusDay) ? u.loginStreak + 1 : 1;
            u.popularity += Math.min(10 * u.loginStreak, 50);
            u.lastBonusDay = today;
        }
        return gson.toJson(u);
    }

    private String watchedVideo(User u) {
        if (u == null) {
            return "";
        }
        u.watchVideoAttemptsToday++;
        u.coins += 3;
        return gson.toJson(u);
    }

    private String signUp(Map<String, String> p) {
        if (byEmail(p.get("email")) != null) {
            return "user with such email already exists";
        }
        if (byNickname(p.get("nickname")) != null) {
            return NICKNAME_TAKEN;
        }
        User u = newUser(p.get("email"), p.get("password"), p.get("nickname"), number(p.get("registerDate"), 0));
        u.firstName = p.get("firstName");
        u.lastName = p.get("lastName");
        u.country = p.get("country");
        u.refererId = p.get("refererId");
        return gson.toJson(u);
    }

    private String saveQuestion(Question q) {
        if (q == null || users.stream().noneMatch(x -> x.id == q.authorId)) {
            return "{}";
        }
        questions.add(q);
        return gson.toJson(q);
    }

    private String questionsForAuthor(int authorId, long offset, long limit) {
        return gson.toJson(questions.stream().filter(q -> q.authorId == authorId)
                .skip(Math.max(offset, 0)).limit(Math.max(limit, 0)).collect(Collectors.toList()));
    }

    private String questionsForTest(long amount) {
        List<Question> bank = new ArrayList<>(questions);
        Collections.shuffle(bank, random);
        return gson.toJson(bank.subList(0, (int) Math.max(0, Math.min(amount, bank.size()))));
    }

    private String saveTestResult(User u, String resultJson) {
        if (u == null) {
            return "";
        }
        JsonObject r = gson.fromJson(resultJson, JsonObject.class);
        if (r == null) {
            throw new IllegalArgumentException("no result");
        }
        int id = nextResultId++;
        r.addProperty("id", id);
        r.addProperty("userId", u.id);
        if (number(text(r, "date"), 0) == 0) {
            r.addProperty("date", clock.millis());
        }
        results.add(r);
        if (r.has("passed") && r.get("passed").getAsBoolean()) {
            u.totalTestsPassed++;
            u.popularity += (int) number(text(r, "correctAnswers"), 0);
            if ("CERTIFICATION".equals(text(r, "action"))) {
                u.pathToCertificate = CERTIFICATES + u.id + "-" + id + ".pdf";
            }
        } else {
            u.totalTestsFailed++;
        }
        return gson.toJson(u);
    }

    /** A one-page PDF certificate of the passed certification named "<user id>-<result id>.pdf", or null. */
    private String certificate(String[] ids) {
        User u = users.stream().filter(x -> String.valueOf(x.id).equals(ids[0])).findFirst().orElse(null);
        JsonObject r = results.stream().filter(x -> x.get("id").getAsString().equals(ids[1])
                && x.get("userId").getAsString().equals(ids[0]) && "CERTIFICATION".equals(text(x, "action"))
                && "true".equals(text(x, "passed"))).findFirst().orElse(null);
        if (u == null || r == null) {
            return null;
        }
        String name = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        String[] lines = {"Certificate", name.isEmpty() ? u.nickname : name, "has passed the Java certification",
                "Score: " + text(r, "correctAnswers") + " / " + text(r, "totalQuestions"),
                "Date: " + Instant.ofEpochMilli(r.get("date").getAsLong()).atZone(clock.getZone()).toLocalDate()};
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 72 720 Td 28 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^ -~]", "?").replaceAll("([\\\\()])", "\\\\$1")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        return pdf + xref.toString() + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + pdf.length() + "\n%%EOF\n";
    }

    /** The user named by the "userId" parameter if the "password" parameter matches, else null. */
    private User user(Map<String, String> p) {
        long id = number(p.get("userId"), -1);
        String password = p.get("password");
        return resetVideoCountOnNewDay(users.stream().filter(x -> x.id == id && password != null
                && password.equals(x.password)).findFirst().orElse(null));
    }

    /** Starts the user's count of videos watched today again when the server's day has changed. */
    private User resetVideoCountOnNewDay(User u) {
        LocalDate today = LocalDate.now(clock);
        if (u != null && !today.equals(u.lastWatchDay)) {
            u.watchVideoAttemptsToday = 0;
            u.lastWatchDay = today;
        }
        return u;
    }

    private User newUser(String email, String password, String nickname, long registerDate) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        u.nickname = nickname;
        u.registerDate = registerDate > 0 ? registerDate : clock.millis();
        users.add(u);
        return u;
    }

    private String uniqueNickname(String email) {
        String base = email == null || email.indexOf('@') <= 0 ? "user" : email.substring(0, email.indexOf('@'));
        String nickname = base;
        for (int i = 1; byNickname(nickname) != null; i++) {
            nickname = base + i;
        }
        return nickname;
    }

    private User byEmail(String email) {
        return users.stream().filter(x -> same(x.email, email)).findFirst().orElse(null);
    }

    private User byNickname(String nickname) {
        return users.stream().filter(x -> same(x.nickname, nickname)).findFirst().orElse(null);
    }

    private static boolean same(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long number(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private void loadSeed() {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) {
                throw new IllegalStateException("backend-seed.json is not on the class path");
            }
            seed = gson.fromJson(new InputStreamReader(in, UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users.clear();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            u.blocked = e.getAsJsonObject().has("blocked") && e.getAsJsonObject().get("blocked").getAsBoolean();
            users.add(u);
        }
        questions.clear();
        for (JsonElement e : seed.getAsJsonArray("questions")) {
            questions.add(gson.fromJson(e, Question.class));
        }
        results.clear();
        apps = seed.getAsJsonArray("apps");
        nextUserId = users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
        nextResultId = 1;
    }

    /** A user as the app sees it; the transient fields are the server's own bookkeeping. */
    private static final class User {
        private int id;
        private String email;
        private String password;
        private String nickname;
        private String firstName;
        private String lastName;
        private String country;
        private String refererId;
        private long registerDate;
        private String promoCode;
        private String facebookUserId;
        private String facebookUserLink;
        private int totalTestsPassed;
        private int totalTestsFailed;
        private int popularity;
        private int coins;
        private int watchVideoAttemptsToday;
        private String pathToCertificate;
        private int isLocalDateManipulation;
        private int isSuspiciosReferals;
        private transient boolean blocked;
        private transient LocalDate lastBonusDay;
        private transient int loginStreak;
        private transient LocalDate lastWatchDay;
    }

    /** A quiz question in the bank. */
    private static final class Question {
        private String question;
        private String codeBlock;
        private String optionA;
        private String optionB;
        private String optionC;
        private String optionD;
        private String correctAnswer;
        private String explanation;
        private int authorId;
    }
}
