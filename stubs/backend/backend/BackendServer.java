/*
 * Stand-in for the app's backend (the real service cannot be had): a small working replacement on
 * the JDK's own HTTP server. It routes on the path alone, takes form-urlencoded POSTs, accepts any
 * apkey and answers HTTP 200 JSON with Success/Message, computed from the state it keeps in memory:
 * accounts and guests, progress, messages, orders, gold and VIP, community posts, devices. It serves
 * the sample catalogue of Catalogue and, by GET, the media zips, placeholder media and pages.
 * New users start with no gold and no VIP; a money order completes only when the payment provider
 * stand-in says its transaction is paid.
 *
 * Start: java -cp <test classes>:<classes>:<gson> backend.BackendServer <port>   (prints the base URL)
 */
package backend;

import static backend.Catalogue.m;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import paymentprovider.PaymentProvider;

public final class BackendServer {

    static final double EXCHANGE_RATE = 100;   // gold per USD
    static final double USD_TO_CNY = 6.5;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Catalogue catalogue;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private final long startTime = now();

    // ------------------------------------------------------------------------------------- state

    static final class User {
        String uid, email = "", password = "", nickname, image, role = "", mckey = "";
        long balance, endTime;
    }

    record Progress(int status, float progress, int obtained, int total) {}

    record Message(int id, String uid, String type, String typeName, String title, String summary, String targetId, long posted) {}

    record Vip(String id, int days, int gold, double usd, Catalogue.T duration) {}

    record Gold(String id, int coins, double usd) {}

    static final class Order {
        String id, uid, cardId, product, orderType = "", typeOrderId = "";
        double amount, payAmount, deduct;
        long hsc, created;
        int status = 1;   // 1 unpaid, 2 paid, 7 paid but not confirmed
    }

    record Board(long id, Catalogue.T title, int weight) {}

    static final class Post {
        long id, board, posted, duration;
        String ownerUid, owner, avatar, title, content, picture, audio;
        int liked, replied;
        final Set<String> likers = new HashSet<>();
    }

    static final class Reply {
        long id, topic, posted, duration;
        String ownerUid, owner, avatar, content, picture, audio, replyTo;
        int liked, replied;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> guests = new HashMap<>();   // device code (mckey) -> uid
    private long nextUid = 10001;
    private String latestVersion = "1.0.7";

    private final Map<String, Map<String, Progress>> lessonProgress = new HashMap<>();   // uid -> lid -> progress
    private final Map<String, Map<String, int[]>> checkpointProgress = new HashMap<>(); // uid -> cpid -> {status, progress}
    private final Map<String, String> checkpointLesson = new HashMap<>();               // cpid -> lid

    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Map<Integer, int[]>> messageState = new HashMap<>();      // uid -> id -> {status, viewed}
    private int nextMessageId = 1;

    private final Map<String, Vip> vips = new LinkedHashMap<>();
    private final Map<String, Gold> golds = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long nextOrderId = 1;

    private final Map<Long, Board> boards = new LinkedHashMap<>();
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<Long, Reply> replies = new LinkedHashMap<>();
    private long nextTopicId = 900, nextReplyId = 5000;

    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();

    // ------------------------------------------------------------------------------------- life cycle

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        catalogue = new Catalogue(baseUrl);
        seed();
        routes();
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the stand-in on port (0 = a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The app version version/check offers as the latest (1.0.7, the app's own, at start). */
    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** The last registration of a device by push device/register (its form fields), or null. */
    public synchronized Map<String, String> device(String deviceUuid) {
        return devices.get(deviceUuid);
    }

    /** Serves zip as the data.zip of checkpoint cpid from now on (tests of how the app unpacks it). */
    public synchronized void setCheckpointZip(String cpid, byte[] zip) {
        catalogue.zips.put(cpid, zip);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.baseUrl());
    }

    private void seed() {
        for (Map<String, Object> cp : catalogue.checkpoints.values()) {
            checkpointLesson.put((String) cp.get("Cpid"), (String) cp.get("Lid"));
        }
        vips.put("1", new Vip("1", 30, 990, 9.99, Catalogue.t("1 month", "1か月", "1개월", "1个月")));
        vips.put("2", new Vip("2", 90, 2490, 24.99, Catalogue.t("3 months", "3か月", "3개월", "3个月")));
        vips.put("3", new Vip("3", 365, 7990, 79.99, Catalogue.t("12 months", "12か月", "12개월", "12个月")));
        golds.put("11", new Gold("11", 500, 4.99));
        golds.put("12", new Gold("12", 1000, 9.99));
        golds.put("13", new Gold("13", 3000, 24.99));

        boards.put(18L, new Board(18, Catalogue.t("Questions", "質問", "질문", "问答"), 1));
        boards.put(19L, new Board(19, Catalogue.t("Chat", "雑談", "잡담", "闲聊"), 2));
        Post hello = addPost("0", "Teacher Li", catalogue.media("avatar-teacher.png"), 18,
                "How do I say hello in Chinese?", "<p>Say <b>你好</b> (nǐ hǎo). To a teacher, say <b>老师好</b>.</p>",
                catalogue.media("post-hello.png"), catalogue.media("post-hello.wav"), 250, startTime - 7200);
        addPost("0", "Xiao Wang", catalogue.media("avatar-wang.png"), 19, "My first week of Chinese",
                "<p>This week I learned 你好, 谢谢 and 再见!</p>", "", "", 0, startTime - 3600);
        addReply(hello, "0", "Xiao Wang", catalogue.media("avatar-wang.png"), "谢谢老师！", "", "", 0, startTime - 5400);

        addMessage(null, "system", "System", "Welcome to the course",
                "<b>Welcome!</b> Start with Unit 1, lesson 1.", "", startTime - 86400);
        addMessage(null, "teacher", "Teacher", "Study tip",
                "Listen to each new word <i>twice</i> before the quiz.", "", startTime - 43200);
        addMessage(null, "friend", "BBS", "Someone replied to a post",
                "Xiao Wang replied to <b>How do I say hello in Chinese?</b>", String.valueOf(hello.id), startTime - 5400);
    }

    private void routes() {
        routes.put("/life/user/login", this::login);
        routes.put("/life/user/anonymity/create", this::guestCreate);
        routes.put("/life/user/passwordBack", this::passwordBack);
        routes.put("/life/user/register", this::register);
        routes.put("/life/user/anonymity/register", this::guestRegister);
        routes.put("/life/user/info", this::userInfo);
        routes.put("/life/version/check", this::versionCheck);
        routes.put("/life/product/list", this::productList);
        routes.put("/app/api/message/count", this::messageCount);
        routes.put("/app/api/message/list", this::messageList);
        routes.put("/app/api/message/update", this::messageUpdate);
        routes.put("/app/api/pay/order/create", this::orderCreate);
        routes.put("/app/api/pay/order/update", this::orderUpdate);
        routes.put("/app/api/pay/order/list", this::orderList);
        routes.put("/app/api/pay/product", this::goldProducts);
        routes.put("/app/api/vip/list", this::vipList);
        routes.put("/app/api/vip/buy", this::vipBuy);
        routes.put("/life/course/list", this::courseList);
        routes.put("/life/lesson/list", this::lessonList);
        routes.put("/life/course/version", this::courseVersion);
        routes.put("/life/checkpoint/list", this::checkpointList);
        routes.put("/life/checkpoint/version", this::checkpointVersion);
        routes.put("/life/checkpoint/word", p -> rows(p, 0));
        routes.put("/life/checkpoint/sentences", p -> rows(p, 1));
        routes.put("/life/checkpoint/lesson", this::text);
        routes.put("/life/checkpoint/knowledge", p -> rows(p, 3));
        routes.put("/life/checkpoint/exercise", p -> rows(p, 4));
        routes.put("/life/file/checkpoint/address", this::zipAddress);
        routes.put("/life/lesson/progress", this::lessonProgress);
        routes.put("/life/checkpoint/progress", this::checkpointProgress);
        routes.put("/life/practice/record", this::practiceRecord);
        routes.put("/app/api/bbs/category", this::boards);
        routes.put("/app/api/bbs/list", this::postList);
        routes.put("/app/api/bbs/detail", this::postDetail);
        routes.put("/app/api/bbs/moreReply", this::moreReplies);
        routes.put("/app/api/bbs/reply", this::reply);
        routes.put("/app/api/bbs/like", this::like);
        routes.put("/app/api/bbs/post", this::post);
        routes.put("/hpns/device/register", this::deviceRegister);
    }

    // ------------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                get(exchange, path);
                return;
            }
            Function<Map<String, String>, Object> route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "application/json; charset=utf-8", json(fail("Unknown path " + path)));
                return;
            }
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object reply;
            synchronized (this) {
                reply = route.apply(form);
            }
            send(exchange, 200, "application/json; charset=utf-8", json(reply));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json; charset=utf-8", json(fail("Server error: " + e)));
        } finally {
            exchange.close();
        }
    }

    private void get(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.matches("/files/cp/\\d+/data\\.zip")) {
            body = catalogue.zips.get(parts[3]);
            type = "application/zip";
        } else if (path.matches("/files/media/[\\w.-]+\\.(png|wav|mp4)")) {
            // a placeholder video (.mp4) holds the placeholder tone
            body = Catalogue.mediaFile(parts[3]);
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "audio/wav";
        } else if (path.matches("/files/app/[\\w.-]+\\.apk")) {
            body = Catalogue.zip(Set.of("placeholder.png"));
            type = "application/vnd.android.package-archive";
        } else if (path.startsWith("/pages/")) {
            body = page(path).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        if (body == null) {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, body);
        }
    }

    private synchronized String page(String path) {
        String title = "Page";
        String text = path;
        if (path.matches("/pages/message/\\d+")) {
            int id = Integer.parseInt(path.substring("/pages/message/".length()));
            for (Message message : messages) {
                if (message.id() == id) {
                    title = message.title();
                    text = message.summary();
                }
            }
        }
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] json(Object reply) {
        return gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> reply = m("Success", true, "Message", "");
        reply.putAll(m(kv));
        return reply;
    }

    private static Map<String, Object> fail(String message, Object... kv) {
        Map<String, Object> reply = m("Success", false, "Message", message);
        reply.putAll(m(kv));
        return reply;
    }

    private static String p(Map<String, String> form, String key) {
        return form.getOrDefault(key, "").trim();
    }

    private static String lang(Map<String, String> form) {
        String lang = p(form, "language");
        return lang.isEmpty() ? "en" : lang;
    }

    private static long number(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ------------------------------------------------------------------------------------- accounts

    private User newUser(String email, String password, String nickname) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.email = email;
        user.password = password;
        user.nickname = nickname;
        user.image = catalogue.media("avatar-" + user.uid + ".png");
        users.put(user.uid, user);
        addMessage(user.uid, "system", "System", "Hello, " + nickname, "Your account is ready. Have fun learning!", "", now());
        return user;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (!user.email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private User user(Map<String, String> form) {
        return users.get(p(form, "uID"));
    }

    private static Map<String, Object> userJson(User user) {
        return m("Uid", user.uid, "Email", user.email, "Nickname", user.nickname, "Name", user.nickname,
                "Image", user.image, "Balance", String.valueOf(user.balance), "Role", user.role,
                "EndTime", String.valueOf(user.endTime));
    }

    private Object login(Map<String, String> form) {
        User user = byEmail(p(form, "email"));
        if (user == null) {
            return fail("This email is not registered");
        }
        if (!user.password.equals(form.getOrDefault("password", ""))) {
            return fail("Wrong password");
        }
        return ok("User", userJson(user));
    }

    private Object guestCreate(Map<String, String> form) {
        String mckey = p(form, "mckey");
        if (mckey.isEmpty()) {
            return fail("No device code");
        }
        User user = users.get(guests.get(mckey));
        if (user == null) {
            user = newUser("", "", "Guest " + nextUid);
            user.mckey = mckey;
            guests.put(mckey, user.uid);
        }
        return ok("User", userJson(user));
    }

    private Object passwordBack(Map<String, String> form) {
        String email = p(form, "email");
        if (byEmail(email) == null) {
            return fail("This email is not registered");
        }
        return ok("Message", "A mail to reset your password has been sent to " + email);
    }

    private String checkNewAccount(String email, String password) {
        if (email.isEmpty() || !email.contains("@") || password.isEmpty()) {
            return "Please enter an email and a password";
        }
        return byEmail(email) != null ? "This email is already registered" : null;
    }

    private Object register(Map<String, String> form) {
        String email = p(form, "email");
        String password = form.getOrDefault("password", "");
        String problem = checkNewAccount(email, password);
        if (problem != null) {
            return fail(problem);
        }
        return ok("User", userJson(newUser(email, password, email.substring(0, email.indexOf('@')))));
    }

    /** Turns the guest of this device code into an account, keeping its uid. */
    private Object guestRegister(Map<String, String> form) {
        String email = p(form, "nemail").isEmpty() ? p(form, "email") : p(form, "nemail");
        String password = form.getOrDefault("password", "");
        User user = users.get(guests.get(p(form, "mckey")));
        if (user == null) {
            return fail("No guest account for this device");
        }
        String problem = checkNewAccount(email, password);
        if (problem != null) {
            return fail(problem);
        }
        user.email = email;
        user.password = password;
        user.nickname = email.substring(0, email.indexOf('@'));
        guests.remove(user.mckey);
        user.mckey = "";
        return ok("User", userJson(user));
    }

    private Object userInfo(Map<String, String> form) {
        User user = user(form);
        return user == null ? fail("Unknown user") : ok("User", userJson(user));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? number(x[i], 0) : 0) - (i < y.length ? number(y[i], 0) : 0);
            if (d != 0) {
                return d < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private Object versionCheck(Map<String, String> form) {
        if (compareVersions(p(form, "version"), latestVersion) < 0) {
            return ok("Message", "Version " + latestVersion + " is available", "Version", latestVersion,
                    "AppURL", baseUrl + "/files/app/" + latestVersion + ".apk", "Must", false);
        }
        return ok("Message", "This is the latest version", "Version", latestVersion, "AppURL", "", "Must", false);
    }

    private Object productList(Map<String, String> form) {
        String lang = lang(form);
        return ok("Results", Catalogue.render(List.of(
                m("AppIcoURL", catalogue.media("app-1.png"), "AppName", "Hanzi Cards",
                        "AppDescription", Catalogue.t("Learn to write characters", "漢字の書き方を学ぼう", "한자 쓰기를 배워요", "学写汉字"),
                        "AppURL", baseUrl + "/pages/app/1"),
                m("AppIcoURL", catalogue.media("app-2.png"), "AppName", "Pinyin Trainer",
                        "AppDescription", Catalogue.t("Practise the tones", "声調を練習しよう", "성조를 연습해요", "练习声调"),
                        "AppURL", baseUrl + "/pages/app/2")), lang));
    }

    // ------------------------------------------------------------------------------------- messages

    private void addMessage(String uid, String type, String typeName, String title, String summary, String targetId, long posted) {
        messages.add(new Message(nextMessageId++, uid, type, typeName, title, summary, targetId, posted));
    }

    private int[] messageState(String uid, int id) {
        return messageState.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(id, k -> new int[] {1, 0});
    }

    /** Messages the user sees (own and broadcast), not deleted, newest first. */
    private List<Message> visibleMessages(String uid) {
        return messages.stream()
                .filter(msg -> msg.uid() == null || msg.uid().equals(uid))
                .filter(msg -> messageState(uid, msg.id())[0] != 0)
                .sorted(Comparator.comparingInt(Message::id).reversed())
                .collect(Collectors.toList());
    }

    /** Applies "id|status|viewed" updates, comma-joined, -1 meaning unchanged. */
    private void applyMessageUpdates(String uid, String updates) {
        for (String update : updates.split(",")) {
            String[] f = update.split("\\|");
            if (f.length != 3) {
                continue;
            }
            int id = (int) number(f[0], -1);
            if (messages.stream().noneMatch(msg -> msg.id() == id && (msg.uid() == null || msg.uid().equals(uid)))) {
                continue;
            }
            int[] state = messageState(uid, id);
            long status = number(f[1], -1), viewed = number(f[2], -1);
            if (status != -1) {
                state[0] = (int) status;
            }
            if (viewed != -1) {
                state[1] = (int) viewed;
            }
        }
    }

    private Object messageCount(Map<String, String> form) {
        User user = user(form);
        if (user == null) {
            return fail("Unknown user", "Quantity", 0);
        }
        applyMessageUpdates(user.uid, p(form, "messages"));
        long unread = visibleMessages(user.uid).stream().filter(msg -> messageState(user.uid, msg.id())[1] == 0).count();
        return ok("Quantity", unread);
    }

    private Object messageList(Map<String, String> form) {
        User user = user(form);
        if (user == null) {
            return fail("Unknown user");
        }
        String type = p(form, "type");
        long mid = number(p(form, "mID"), Long.MAX_VALUE);
        long length = number(p(form, "length"), 50);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Message msg : visibleMessages(user.uid)) {
            if ((type.isEmpty() || type.equals("all") || type.equals(msg.type())) && msg.id() < mid && list.size() < length) {
                int[] state = messageState(user.uid, msg.id());
                list.add(m("MessageID", msg.id(), "Title", msg.title(), "Type", msg.type(), "TypeName", msg.typeName(),
                        "Icon", catalogue.media("message-" + msg.type() + ".png"), "Summary", msg.summary(),
                        "Link", baseUrl + "/pages/message/" + msg.id(), "Status", state[0], "Viewed", state[1],
                        "Posted", msg.posted(), "TargetID", msg.targetId()));
            }
        }
        return ok("Results", m("Uid", user.uid, "Messages", list));
    }

    private Object messageUpdate(Map<String, String> form) {
        User user = user(form);
        if (user == null) {
            return fail("Unknown user");
        }
        applyMessageUpdates(user.uid, p(form, "messages"));
        return ok();
    }

    // ------------------------------------------------------------------------------------- gold, VIP, orders

    private static double usdMinus(double usd, double deduct) {
        return new BigDecimal(Double.toString(usd)).subtract(new BigDecimal(Double.toString(deduct))).doubleValue();
    }

    private String productName(Order order, String lang) {
        if (vips.containsKey(order.cardId)) {
            return "VIP " + vips.get(order.cardId).duration().in(lang);
        }
        return golds.get(order.cardId).coins() + Catalogue.t(" gold", " ゴールド", " 골드", " 金币").in(lang);
    }

    /** Pays the order: takes its gold, then extends VIP or adds the bought gold. */
    private void complete(Order order, User user) {
        user.balance -= order.hsc;
        Vip vip = vips.get(order.cardId);
        if (vip != null) {
            user.role = "vip";
            user.endTime = Math.max(now(), user.endTime) + vip.days() * 86400L;
        } else {
            user.balance += golds.get(order.cardId).coins();
        }
        order.status = 2;
    }

    private Order newOrder(User user, String cardId) {
        Order order = new Order();
        order.id = "O" + (100000 + nextOrderId++);
        order.uid = user.uid;
        order.cardId = cardId;
        order.product = vips.containsKey(cardId) ? "vip" : "gold";
        order.amount = vips.containsKey(cardId) ? vips.get(cardId).usd() : golds.get(cardId).usd();
        order.created = now();
        orders.put(order.id, order);
        return order;
    }

    private static Map<String, Object> orderJson(Order order) {
        return m("OrderID", order.id, "UserID", order.uid, "OrderType", order.orderType, "Currency", "USD",
                "Price", order.payAmount, "TypeOrderID", order.typeOrderId, "CardId", order.cardId,
                "HsNum", String.valueOf(order.hsc), "Product", order.product, "ActualAmount", String.valueOf(order.payAmount),
                "Hsc", order.hsc, "HscPrice", order.deduct, "TimeStamp", order.created);
    }

    private static Map<String, Object> paymentResult(User user) {
        return m("Role", user.role, "Balance", user.balance, "EndTime", String.valueOf(user.endTime));
    }

    /** Orders a VIP or gold package; an order paid fully with gold completes here. */
    private Object orderCreate(Map<String, String> form) {
        User user = user(form);
        if (user == null) {
            return fail("Unknown user");
        }
        String cardId = p(form, "cardID");
        if (!vips.containsKey(cardId) && !golds.containsKey(cardId)) {
            return fail("Unknown package", "Result", paymentResult(user));
        }
        long hsc = vips.containsKey(cardId) ? Math.max(0, number(p(form, "hsc"), 0)) : 0;
        if (hsc > user.balance) {
            return fail("Not enough gold", "Result", paymentResult(user));
        }
        Order order = newOrder(user, cardId);
        Vip vip = vips.get(cardId);
        if (vip != null && hsc >= vip.gold()) {
            order.hsc = vip.gold();
            order.deduct = order.amount;
            complete(order, user);
            return ok("Order", orderJson(order), "Result", paymentResult(user));
        }
        order.hsc = hsc;
        order.deduct = hsc / EXCHANGE_RATE;
        order.payAmount = usdMinus(order.amount, order.deduct);
        return ok("Order", orderJson(order));
    }

    /** Completes a money order once the payment provider says its transaction is paid. */
    private Object orderUpdate(Map<String, String> form) {
        User user = user(form);
        if (user == null) {
            return fail("Unknown user");
        }
        Order order = orders.get(p(form, "orderID"));
        if (order == null || !order.uid.equals(user.uid)) {
            return fail("Unknown order", "Result", paymentResult(user));
        }
        if (order.status != 2) {
            String transaction = p(form, "payOrder");
            if (!PaymentProvider.isPaid(transaction)) {
                return fail("The payment has not been confirmed", "Order", orderJson(order), "Result", paymentResult(user));
            }
            if (orders.values().stream().anyMatch(o -> o != order && transaction.equals(o.typeOrderId))) {
                return fail("This payment belongs to another order", "Order", orderJson(order), "Result", paymentResult(user));
            }
            order.typeOrderId = transaction;
            if (order.hsc > user.balance) {
                order.status = 7;   // paid at the provider, not confirmed: my orders offers to resubmit
                return fail("Not enough gold", "Order", orderJson(order), "Result", paymentResult(user));
            }
            order.orderType = p(form, "type");
            complete(order, user);
        }
        return ok("Order", orderJson(order), "Result", paymentResult(user));
    }

    private Object orderList(Map<String, String> form) {
        User user = user(form);
        if (user == null) {
            return fail("Unknown user");
        }
        String lang = lang(form);
        List<Map<String, Object>> records = new ArrayList<>();
        List<Order> mine = orders.values().stream().filter(o -> o.uid.equals(user.uid)).collect(Collectors.toList());
        for (int i = mine.size() - 1; i >= 0; i--) {
            Order o = mine.get(i);
            records.add(m("OrderID", o.id, "Product", o.product, "ProductName", productName(o, lang), "StatusCode", o.status,
                    "CardID", o.cardId, "Currency", "USD", "PayCurrency", "USD", "Amount", o.amount, "PayAmount", o.payAmount,
                    "DeductAmount", o.deduct, "HSC", o.hsc, "CreateTime", o.created, "TypeOrderID", o.typeOrderId));
        }
        return ok("Records", records);
    }

    private Object goldProducts(Map<String, String> form) {
        String lang = lang(form);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Gold gold : golds.values()) {
            records.add(m("CardID", gold.id(), "Denomination", String.valueOf(gold.coins()),
                    "Title", Catalogue.t(" gold", " ゴールド", " 골드", " 金币").in(lang),
                    "DiscountPrice", (int) Math.round(gold.usd() * USD_TO_CNY), "Dollar", gold.usd()));
        }
        return ok("Records", records);
    }

    /** Both reply shapes of vip/list: the gold list (Vid, Duration, Price in gold) and the buy list. */
    private Object vipList(Map<String, String> form) {
        String lang = lang(form);
        User user = user(form);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Vip vip : vips.values()) {
            records.add(m("Vid", vip.id(), "CardID", vip.id(), "Duration", vip.duration().in(lang),
                    "Price", String.valueOf(vip.gold()), "DiscountedPrice", vip.gold(), "DiscountedUSD", vip.usd()));
        }
        Map<String, Object> userMap = user != null ? userJson(user)
                : m("Uid", "", "Email", "", "Nickname", "", "Name", "", "Image", "", "Balance", "0", "Role", "", "EndTime", "0");
        return ok("ExchangeRate", EXCHANGE_RATE, "User", userMap, "Records", records);
    }

    /** Pays a VIP package with gold. */
    private Object vipBuy(Map<String, String> form) {
        String lang = lang(form);
        User user = user(form);
        Vip vip = vips.get(p(form, "itemID"));
        if (user == null) {
            return fail("Unknown user", "Result", m("Duration", "", "Price", "", "Role", "", "EndTime", 0, "Balance", 0));
        }
        Map<String, Object> result = m("Duration", vip == null ? "" : vip.duration().in(lang),
                "Price", vip == null ? "" : String.valueOf(vip.gold()));
        if (vip == null || user.balance < vip.gold()) {
            result.putAll(m("Role", user.role, "EndTime", user.endTime, "Balance", user.balance));
            return fail(vip == null ? "Unknown package" : "Not enough gold", "Result", result);
        }
        Order order = newOrder(user, vip.id());
        order.hsc = vip.gold();
        order.deduct = order.amount;
        complete(order, user);
        result.putAll(m("Role", user.role, "EndTime", user.endTime, "Balance", user.balance));
        return ok("Result", result);
    }

    // ------------------------------------------------------------------------------------- catalogue

    private Object courseList(Map<String, String> form) {
        return ok("Records", Catalogue.render(catalogue.courses, lang(form)));
    }

    private Object lessonList(Map<String, String> form) {
        String cid = p(form, "courseID");
        List<Map<String, Object>> lessons = catalogue.lessons.stream().filter(l -> l.get("Cid").equals(cid)).collect(Collectors.toList());
        if (lessons.isEmpty()) {
            return fail("Unknown course", "Records", List.of());
        }
        return ok("Records", Catalogue.render(lessons, lang(form)));
    }

    private Object courseVersion(Map<String, String> form) {
        String key = p(form, "key");
        List<Map<String, Object>> list = "0".equals(p(form, "type")) ? catalogue.courses : catalogue.lessons;
        String id = "0".equals(p(form, "type")) ? "Cid" : "Lid";
        for (Map<String, Object> item : list) {
            if (item.get(id).equals(key)) {
                return ok("Version", item.get("Version"));
            }
        }
        return fail("Unknown course or lesson", "Version", "");
    }

    private Object checkpointList(Map<String, String> form) {
        String lid = p(form, "lessonID");
        List<Map<String, Object>> list = catalogue.checkpoints.values().stream().filter(cp -> cp.get("Lid").equals(lid)).collect(Collectors.toList());
        if (list.isEmpty()) {
            return fail("Unknown lesson", "Records", List.of());
        }
        return ok("Records", Catalogue.render(list, lang(form)));
    }

    private Object checkpointVersion(Map<String, String> form) {
        Map<String, Object> cp = catalogue.checkpoints.get(p(form, "cpID"));
        return cp == null ? fail("Unknown checkpoint", "Version", "") : ok("Version", cp.get("Version"));
    }

    /** The content of a checkpoint of the given type, or null. */
    private Object content(Map<String, String> form, int type) {
        String cpid = p(form, "cpID");
        Map<String, Object> cp = catalogue.checkpoints.get(cpid);
        return cp != null && cp.get("Type").equals(type) ? Catalogue.render(catalogue.content.get(cpid), lang(form)) : null;
    }

    private Object rows(Map<String, String> form, int type) {
        Object rows = content(form, type);
        return rows == null ? fail("No content for this checkpoint", "Records", List.of()) : ok("Records", rows);
    }

    private Object text(Map<String, String> form) {
        Object text = content(form, 2);
        return text == null ? fail("No text for this checkpoint") : ok("Result", text);
    }

    private Object zipAddress(Map<String, String> form) {
        String address = p(form, "url");
        for (Map<String, Object> cp : catalogue.checkpoints.values()) {
            if (cp.get("Address").equals(address)) {
                return ok("Url", baseUrl + "/files/cp/" + cp.get("Cpid") + "/data.zip");
            }
        }
        return fail("Unknown address", "Url", "");
    }

    // ------------------------------------------------------------------------------------- progress

    /** Order of lesson states when merging: unseen, unlocked but needs VIP, unlocked, done. */
    private static int rank(int status) {
        switch (status) {
            case 0: return 0;
            case 3: return 1;
            case 1: return 2;
            case 2: return 3;
            default: return -1;
        }
    }

    private Object lessonProgress(Map<String, String> form) {
        User user = user(form);
        if (user == null) {
            return fail("Unknown user", "Records", List.of());
        }
        Map<String, Progress> mine = lessonProgress.computeIfAbsent(user.uid, k -> new LinkedHashMap<>());
        for (String record : p(form, "records").split(",")) {
            String[] f = record.split("\\|");
            if (f.length < 5) {
                continue;
            }
            try {
                Progress in = new Progress(Integer.parseInt(f[1].trim()), Float.parseFloat(f[2].trim()),
                        Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim()));
                Progress old = mine.get(f[0].trim());
                mine.put(f[0].trim(), old == null ? in : new Progress(
                        rank(in.status()) > rank(old.status()) ? in.status() : old.status(),
                        Math.max(in.progress(), old.progress()), Math.max(in.obtained(), old.obtained()),
                        Math.max(in.total(), old.total())));
            } catch (NumberFormatException e) {
                // not a record
            }
        }
        String cid = p(form, "courseID"), lid = p(form, "lessonID");
        Set<String> courseLessons = catalogue.lessons.stream().filter(l -> l.get("Cid").equals(cid))
                .map(l -> (String) l.get("Lid")).collect(Collectors.toSet());
        List<Map<String, Object>> records = new ArrayList<>();
        mine.forEach((id, pr) -> {
            if (lid.isEmpty() ? cid.isEmpty() || courseLessons.contains(id) : lid.equals(id)) {
                records.add(m("Lid", id, "Status", pr.status(), "Progress", pr.progress(), "Obtained", pr.obtained(), "Total", pr.total()));
            }
        });
        return ok("Records", records);
    }

    private Object checkpointProgress(Map<String, String> form) {
        User user = user(form);
        if (user == null) {
            return fail("Unknown user", "Records", List.of());
        }
        String lid = p(form, "lessonID");
        Map<String, int[]> mine = checkpointProgress.computeIfAbsent(user.uid, k -> new LinkedHashMap<>());
        for (String record : p(form, "records").split(",")) {
            String[] f = record.split("\\|");
            if (f.length < 3) {
                continue;
            }
            try {
                String cpid = f[0].trim();
                int status = Integer.parseInt(f[1].trim()), progress = Integer.parseInt(f[2].trim());
                int[] old = mine.get(cpid);
                mine.put(cpid, old == null ? new int[] {status, progress} : new int[] {Math.max(status, old[0]), Math.max(progress, old[1])});
                checkpointLesson.putIfAbsent(cpid, lid);
            } catch (NumberFormatException e) {
                // not a record
            }
        }
        List<Map<String, Object>> records = new ArrayList<>();
        mine.forEach((cpid, state) -> {
            if (lid.equals(checkpointLesson.get(cpid))) {
                records.add(m("Cpid", cpid, "Status", state[0], "Progress", state[1]));
            }
        });
        return ok("Records", records);
    }

    private Object practiceRecord(Map<String, String> form) {
        User user = user(form);
        if (user == null) {
            return fail("Unknown user", "Result", 0);
        }
        int valid = 0;
        for (String record : p(form, "records").split(",")) {
            if (record.split("\\|", -1).length == 9) {
                valid++;
            }
        }
        return ok("Result", valid);
    }

    // ------------------------------------------------------------------------------------- community

    private Post addPost(String ownerUid, String owner, String avatar, long board, String title, String content,
            String picture, String audio, long duration, long posted) {
        Post post = new Post();
        post.id = nextTopicId++;
        post.ownerUid = ownerUid;
        post.owner = owner;
        post.avatar = avatar;
        post.board = board;
        post.title = title;
        post.content = content;
        post.picture = picture;
        post.audio = audio;
        post.duration = duration;
        post.posted = posted;
        posts.put(post.id, post);
        return post;
    }

    private Reply addReply(Post post, String ownerUid, String owner, String avatar, String content, String audio,
            String replyTo, long duration, long posted) {
        Reply reply = new Reply();
        reply.id = nextReplyId++;
        reply.topic = post.id;
        reply.ownerUid = ownerUid;
        reply.owner = owner;
        reply.avatar = avatar;
        reply.content = content;
        reply.picture = "";
        reply.audio = audio;
        reply.replyTo = replyTo;
        reply.duration = duration;
        reply.posted = posted;
        replies.put(reply.id, reply);
        post.replied++;
        Reply target = replies.get(number(replyTo, -1));
        if (target != null) {
            target.replied++;
        }
        return reply;
    }

    /** Replies of a post, newest first, with ReplyID below mid, at most length. */
    private List<Map<String, Object>> replyList(Post post, long mid, long length, String lang) {
        List<Map<String, Object>> list = new ArrayList<>();
        replies.values().stream().filter(r -> r.topic == post.id && r.id < mid)
                .sorted(Comparator.comparingLong((Reply r) -> r.id).reversed()).limit(length)
                .forEach(r -> list.add(m("ReplyID", String.valueOf(r.id), "Content", r.content, "Tag", String.valueOf(post.board),
                        "TagName", boards.get(post.board).title().in(lang), "Avatars", r.avatar, "Picture", r.picture,
                        "Audio", r.audio, "Status", "1", "Owner", r.owner, "Liked", String.valueOf(r.liked),
                        "Replied", String.valueOf(r.replied), "ReplyTo", r.replyTo, "Posted", r.posted, "Duration", r.duration)));
        return list;
    }

    private Map<String, Object> postJson(Post post, String uid, String lang, boolean withReplies) {
        String summary = post.content.replaceAll("<[^>]*>", "").trim();
        return m("BoardID", String.valueOf(post.board), "TopicID", String.valueOf(post.id), "Tag", String.valueOf(post.board),
                "TagName", boards.get(post.board).title().in(lang), "Title", post.title,
                "Summary", summary.length() > 100 ? summary.substring(0, 100) : summary, "Picture", post.picture,
                "Audio", post.audio, "Status", 1, "Owner", post.owner, "Liked", String.valueOf(post.liked),
                "Replied", String.valueOf(post.replied), "Posted", post.posted,
                "Replies", withReplies ? replyList(post, Long.MAX_VALUE, 5, lang) : List.of(), "Content", post.content,
                "Avatars", post.avatar, "Praised", post.likers.contains(uid), "Duration", post.duration);
    }

    private Object boards(Map<String, String> form) {
        String lang = lang(form);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Board board : boards.values()) {
            long quantity = posts.values().stream().filter(post -> post.board == board.id()).count();
            records.add(m("BoardID", board.id(), "Icon", catalogue.media("board-" + board.id() + ".png"),
                    "Title", board.title().in(lang), "Quantity", quantity, "Weight", board.weight()));
        }
        return ok("Records", records);
    }

    /** Posts, newest first, paged by TopicID: filter 0 all, 1 the user's posts, 2 posts the user replied to. */
    private Object postList(Map<String, String> form) {
        String uid = p(form, "uID"), filter = p(form, "filter"), lang = lang(form);
        String words = p(form, "keyWords").toLowerCase();
        long board = number(p(form, "boardID"), -1);
        long mid = number(p(form, "mid"), Long.MAX_VALUE);
        long length = number(p(form, "length"), 10);
        Set<Long> repliedTo = replies.values().stream().filter(r -> r.ownerUid.equals(uid)).map(r -> r.topic).collect(Collectors.toSet());
        List<Map<String, Object>> records = posts.values().stream()
                .filter(post -> !"1".equals(filter) || post.ownerUid.equals(uid))
                .filter(post -> !"2".equals(filter) || repliedTo.contains(post.id))
                .filter(post -> board < 0 || post.board == board)
                .filter(post -> words.isEmpty() || (post.title + " " + post.content).toLowerCase().contains(words))
                .filter(post -> post.id < mid)
                .sorted(Comparator.comparingLong((Post post) -> post.id).reversed()).limit(length)
                .map(post -> postJson(post, uid, lang, false)).collect(Collectors.toList());
        return ok("Records", records, "PostLimit", 1000, "ReplyLimit", 500);
    }

    private Object postDetail(Map<String, String> form) {
        Post post = posts.get(number(p(form, "topicID"), -1));
        return post == null ? fail("This post does not exist") : ok("Topic", postJson(post, p(form, "uID"), lang(form), true));
    }

    private Object moreReplies(Map<String, String> form) {
        Post post = posts.get(number(p(form, "topicID"), -1));
        if (post == null) {
            return fail("This post does not exist");
        }
        return ok("Topic", m("Liked", String.valueOf(post.liked), "Replied", String.valueOf(post.replied),
                "Replies", replyList(post, number(p(form, "mid"), Long.MAX_VALUE), number(p(form, "length"), 5), lang(form))));
    }

    private Object reply(Map<String, String> form) {
        User user = user(form);
        Post post = posts.get(number(p(form, "topicID"), -1));
        if (user == null || post == null) {
            return fail(user == null ? "Unknown user" : "This post does not exist");
        }
        String target = p(form, "targetID");
        if (!target.isEmpty() && (replies.get(number(target, -1)) == null || replies.get(number(target, -1)).topic != post.id)) {
            return fail("This reply does not exist");
        }
        String content = form.getOrDefault("content", "");
        String audio = p(form, "audio");
        if (content.trim().isEmpty() && audio.isEmpty()) {
            return fail("The reply is empty");
        }
        Reply reply = addReply(post, user.uid, user.nickname, user.image, content, audio, target,
                number(p(form, "duration"), 0), now());
        return ok("Reply", replyList(post, reply.id + 1, 1, lang(form)).get(0));
    }

    private Object like(Map<String, String> form) {
        User user = user(form);
        Post post = posts.get(number(p(form, "topicID"), -1));
        if (user == null || post == null) {
            return fail(user == null ? "Unknown user" : "This post does not exist");
        }
        if (!post.likers.add(user.uid)) {
            return fail("You already like this post");
        }
        post.liked++;
        return ok();
    }

    private Object post(Map<String, String> form) {
        User user = user(form);
        if (user == null) {
            return fail("Unknown user");
        }
        String boardId = p(form, "borderID");
        long board = boardId.isEmpty() ? 18 : number(boardId, -1);
        if (!boards.containsKey(board)) {
            return fail("Unknown board");
        }
        String title = p(form, "title"), content = form.getOrDefault("content", "");
        if (title.isEmpty() && content.trim().isEmpty()) {
            return fail("The post is empty");
        }
        Post post = addPost(user.uid, user.nickname, user.image, board, title, content, p(form, "picture"),
                p(form, "audio"), number(p(form, "duration"), 0), now());
        return ok("Topic", postJson(post, user.uid, lang(form), true));
    }

    // ------------------------------------------------------------------------------------- push

    private Object deviceRegister(Map<String, String> form) {
        String key = p(form, "device_uuid").isEmpty() ? p(form, "device_token") : p(form, "device_uuid");
        if (key.isEmpty()) {
            return fail("No device");
        }
        devices.put(key, new LinkedHashMap<>(form));
        return ok();
    }
}
