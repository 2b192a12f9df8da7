/*
 * Stand-in for the app's own server, which cannot be had here: a Socket.IO server on this machine
 * (served netty-socketio, which speaks the protocol of the app's socket.io-client 1.0.x) that
 * answers each event the app emits, in the shapes the app reads. It keeps accounts, names,
 * ratings, tags and spam reports in memory. It is also a licence server that always refuses: an
 * account is paid only through setPaid, a test's own call. See README, "Stand-ins".
 */
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, NumberData> numbers = new HashMap<>();
    private final Map<String, String[]> operators = new LinkedHashMap<>();
    private final List<String> tagNames = new ArrayList<>();
    private final ArrayNode products = mapper.createArrayNode();
    private int latestVersion;
    private String latestUrl;
    private SocketIOServer server;

    private static class Account {
        String token;
        Long willend;
    }

    private static class NumberData {
        final Map<String, String> people = new LinkedHashMap<>();
        final Map<String, String> firms = new LinkedHashMap<>();
        final Map<String, Integer> rates = new HashMap<>();
        final Map<String, Set<Integer>> tags = new HashMap<>();
        final Set<String> spamReports = new HashSet<>();
    }

    private interface Handler {
        ObjectNode answer(JsonNode payload);
    }

    /**
     * Starts on a free port of 127.0.0.1 and returns the address the app's api.url takes.
     */
    public synchronized String start() throws IOException {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        on("Single", this::single);
        on("CallerID", p -> withAccount(p, (a, r) -> numberReply(r, false)));
        on("Search", p -> withAccount(p, (a, r) -> numberReply(r, true)));
        on("SearchNumber", p -> withAccount(p, (a, r) -> numberReply(r, false)));
        on("Other", p -> withAccount(p, this::other));
        on("OtherInfo", p -> withAccount(p, this::otherInfo));
        on("Tags", p -> withAccount(p, this::tags));
        on("Payment", p -> withAccount(p, this::payment));
        server.start();
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    /** A test's own call: the account becomes paid until willend (seconds, -1 for no end). */
    public synchronized void setPaid(String email, long willend) {
        account(email).willend = willend;
    }

    public synchronized void addProduct(String productId, String name, int price, String description) {
        products.addObject().put("product_id", productId).put("name", name).put("price", price).put("description", description);
    }

    /** Numbers starting with these digits are of this operator and region. */
    public synchronized void addOperator(String prefix, String operator, String region) {
        operators.put(prefix, new String[]{operator, region});
    }

    /** Adds a tag users can give numbers; its id is its place in the list, from 1. */
    public synchronized void addTag(String name) {
        tagNames.add(name);
    }

    /** Versions older than versionCode get a notice pointing at url. */
    public synchronized void setLatestVersion(int versionCode, String url) {
        latestVersion = versionCode;
        latestUrl = url;
    }

    private void on(String event, Handler handler) {
        server.addEventListener(event, String.class, (SocketIOClient client, String data, com.corundumstudio.socketio.AckRequest ack) -> {
            ObjectNode reply;
            synchronized (this) {
                reply = handler.answer(mapper.readTree(data));
            }
            client.sendEvent(event, mapper.writeValueAsString(reply));
        });
    }

    private Account account(String email) {
        return accounts.computeIfAbsent(email, e -> new Account());
    }

    /** Every error carries a code, as OtherInfo's replies need: 400 unless a handler sets another. */
    private ObjectNode error(String message) {
        ObjectNode reply = mapper.createObjectNode();
        reply.putObject("error").put("code", 400).put("message", message);
        return reply;
    }

    private ObjectNode phone(String email, Account account) {
        ObjectNode reply = mapper.createObjectNode();
        reply.putObject("phone").put("email", email).put("access_token", account.token);
        return reply;
    }

    /**
     * A sign-in id token creates or finds its account and gets a new access token; a stored
     * access object logs in while its token is the account's.
     */
    private ObjectNode single(JsonNode payload) {
        if (payload.hasNonNull("token_id")) {
            String email = emailOf(payload.get("token_id").asText());
            if (email == null)
                return error("The sign-in token is not valid");
            Account account = account(email);
            account.token = UUID.randomUUID().toString();
            return phone(email, account);
        }
        String email = payload.path("email").asText(null);
        Account account = email == null ? null : accounts.get(email);
        if (account == null || account.token == null || !account.token.equals(payload.path("token").asText()))
            return error("Your session has ended, sign in again");
        return phone(email, account);
    }

    /** The email claim of an id token (a JWT: header.payload.signature, base64url). */
    private String emailOf(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length != 3)
            return null;
        try {
            JsonNode claims = mapper.readTree(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return claims.path("email").asText(null);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private interface AccountHandler {
        ObjectNode answer(String email, JsonNode request);
    }

    private ObjectNode withAccount(JsonNode payload, AccountHandler handler) {
        JsonNode access = payload.path("access");
        String email = access.path("email").asText(null);
        Account account = email == null ? null : accounts.get(email);
        if (account == null || account.token == null || !account.token.equals(access.path("token").asText()))
            return error("Access denied, sign in again");
        return handler.answer(email, payload.path("request"));
    }

    /** Digits only, as the app's MainUtil.clearNumber; null when it cannot be a phone number. */
    private static String clean(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D+", "");
        return digits.length() < 5 || digits.length() > 15 ? null : digits;
    }

    private NumberData data(String number) {
        return numbers.computeIfAbsent(number, n -> new NumberData());
    }

    private static String last(Map<String, String> names) {
        String name = null;
        for (String value : names.values())
            name = value;
        return name;
    }

    private ObjectNode numberReply(JsonNode request, boolean withTags) {
        String number = clean(request.path("number").asText(null));
        if (number == null)
            return error("This is not a phone number");
        NumberData data = numbers.get(number);
        String[] location = null;
        for (Map.Entry<String, String[]> entry : operators.entrySet()) {
            if (number.startsWith(entry.getKey()))
                location = entry.getValue();
        }
        if (data == null && location == null)
            return error("Nothing is known about this number yet");

        ObjectNode reply = mapper.createObjectNode().put("number", number);
        int rate = 0;
        if (data != null && !data.rates.isEmpty()) {
            double sum = 0;
            for (int value : data.rates.values())
                sum += value;
            rate = (int) Math.round(sum / data.rates.size());
        }
        reply.put("rate", rate);
        if (data != null && last(data.people) != null)
            reply.putObject("search_people").put("signature", last(data.people));
        if (data != null && last(data.firms) != null)
            reply.putObject("search_firm").put("title", last(data.firms));
        if (location != null)
            reply.putObject("location").put("operator", location[0]).put("region", location[1]);
        if (withTags) {
            ArrayNode tags = reply.putArray("tags");
            for (int id = 1; data != null && id <= tagNames.size(); id++) {
                int count = 0;
                for (Set<Integer> chosen : data.tags.values())
                    count += chosen.contains(id) ? 1 : 0;
                if (count > 0)
                    tags.addObject().put("name", tagNames.get(id - 1)).put("value", count);
            }
            if (data != null && !data.spamReports.isEmpty())
                tags.addObject().put("name", "Spam").put("value", data.spamReports.size());
        }
        return reply;
    }

    private ObjectNode message(String text) {
        return mapper.createObjectNode().put("message", text);
    }

    private ObjectNode other(String email, JsonNode request) {
        String go = request.path("go").asText();
        if (go.equals("update")) {
            ObjectNode reply = mapper.createObjectNode().put("go", "update");
            int version = request.path("appInfo").path("versionCode").asInt();
            if (version < latestVersion) {
                reply.put("massage", "Version " + latestVersion + " is out; you have version " + version + ".");
                if (latestUrl != null)
                    reply.put("btn_name", "Update").put("btn_url", latestUrl);
            }
            return reply;
        }
        String number = clean(request.path("number").asText(null));
        if (number == null)
            return error("This is not a phone number");
        switch (go) {
            case "sendRate":
                int rate = request.path("rate_value").asInt();
                if (rate < 1 || rate > 5)
                    return error("A rating is from 1 to 5");
                data(number).rates.put(email, rate);
                return message("Your rating is saved");
            case "ReName":
                String name = request.path("signature").asText("").trim();
                if (name.length() < 3)
                    return error("The name is too short");
                Map<String, String> names = request.path("type").asInt() == 1 ? data(number).firms : data(number).people;
                names.remove(email);
                names.put(email, name);
                return message("The name is saved");
            case "spam":
                data(number).spamReports.add(email);
                return message("Thank you, the spam report is sent");
            default:
                return error("Unknown request");
        }
    }

    private boolean paid(String email) {
        Long willend = accounts.get(email).willend;
        return willend != null && (willend == -1 || willend > System.currentTimeMillis() / 1000);
    }

    private ObjectNode otherInfo(String email, JsonNode request) {
        String number = clean(request.path("number").asText(null));
        if (number == null)
            return error("This is not a phone number");
        if (!paid(email)) {
            ObjectNode reply = error("Other names are shown in the paid version");
            ((ObjectNode) reply.get("error")).put("code", 510);
            return reply;
        }
        Set<String> names = new LinkedHashSet<>();
        NumberData data = numbers.get(number);
        if (data != null) {
            names.addAll(data.people.values());
            names.addAll(data.firms.values());
        }
        ObjectNode reply = mapper.createObjectNode();
        ArrayNode signatures = reply.putArray("signatures");
        for (String name : names)
            signatures.addObject().put("signature", name);
        return reply;
    }

    private ObjectNode tags(String email, JsonNode request) {
        String number = clean(request.path("number").asText(null));
        if (number == null)
            return error("This is not a phone number");
        String go = request.path("go").asText();
        if (go.equals("set")) {
            Set<Integer> chosen = new HashSet<>();
            for (JsonNode tag : request.path("tags")) {
                if (tag.path("selected").asBoolean())
                    chosen.add(tag.path("id").asInt());
            }
            data(number).tags.put(email, chosen);
            return mapper.createObjectNode().put("go", "set").put("message", "Your tags are saved");
        }
        Set<Integer> chosen = numbers.containsKey(number) ? numbers.get(number).tags.get(email) : null;
        ObjectNode reply = mapper.createObjectNode().put("go", "get");
        ArrayNode list = reply.putArray("tags");
        for (int id = 1; id <= tagNames.size(); id++)
            list.addObject().put("id", id).put("name", tagNames.get(id - 1)).put("selected", chosen != null && chosen.contains(id));
        return reply;
    }

    private ObjectNode payment(String email, JsonNode request) {
        if (!request.path("onLoader").asBoolean())
            return error("The licence server refused the purchase");
        ObjectNode reply = mapper.createObjectNode();
        reply.putObject("info").put("email", email).put("paid", paid(email));
        reply.put("licenseDesc", "The paid version shows every name of a number and keeps notes.");
        reply.set("products", products.deepCopy());
        if (paid(email))
            reply.putObject("license").put("willend", accounts.get(email).willend);
        return reply;
    }
}
