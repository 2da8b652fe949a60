package jasensei.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's accounts and the data the app stores on them (results, trackings, favourites),
 * kept in memory and written to one JSON file after each change.
 */
final class Store {

    private final Path file;
    private Map<String, Object> root;

    Store(Path file) throws IOException {
        this.file = file;
        if (Files.exists(file)) {
            Object o = Json.tryParse(Files.readString(file, StandardCharsets.UTF_8));
            if (o instanceof Map) root = cast(o);
        }
        if (root == null) {
            root = new LinkedHashMap<>();
        }
        root.putIfAbsent("nextId", 1L);
        root.putIfAbsent("accounts", new LinkedHashMap<String, Object>());
        root.putIfAbsent("google", new LinkedHashMap<String, Object>());
        root.putIfAbsent("tickets", new LinkedHashMap<String, Object>());
        root.putIfAbsent("messages", new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }

    synchronized void save() {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, Json.write(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("state not saved: " + e);
        }
    }

    Map<String, Object> accounts() {
        return cast(root.get("accounts"));
    }

    Map<String, Object> section(String name) {
        return cast(root.get(name));
    }

    synchronized Map<String, Object> account(String login) {
        if (login == null) return null;
        return cast(accounts().get(login.trim().toLowerCase()));
    }

    synchronized Map<String, Object> accountById(long id) {
        for (Object o : accounts().values()) {
            Map<String, Object> a = cast(o);
            if (((Number) a.get("id")).longValue() == id) return a;
        }
        return null;
    }

    /** Creates an account; null when the login is taken or too short. */
    synchronized Map<String, Object> register(String login, String country, String city) {
        String key = login == null ? "" : login.trim().toLowerCase();
        if (key.length() < 3 || accounts().containsKey(key)) return null;
        long id = ((Number) root.get("nextId")).longValue();
        root.put("nextId", id + 1);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("login", login.trim());
        a.put("ville", city == null ? "" : city);
        a.put("pays", country == null ? "" : country);
        a.put("date_inscription", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String f : POINT_FIELDS) a.put(f, 0L);
        a.put("lecons_quiz", new ArrayList<Object>());
        a.put("situations_quiz", new ArrayList<Object>());
        a.put("records", new ArrayList<Object>());
        a.put("daily_goals", new LinkedHashMap<String, Object>());
        a.put("grammar", new LinkedHashMap<String, Object>());
        accounts().put(key, a);
        save();
        return a;
    }

    static final String[] POINT_FIELDS = {"points", "pts_lecture", "pts_ecriture", "pts_expr_orale", "pts_expr_ecrite",
            "pts_compr_orale", "pts_compr_ecrite", "pts_culture", "pts_contribution"};

    synchronized String newTicket(String subject) {
        String t = UUID.randomUUID().toString().replace("-", "");
        section("tickets").put(t, subject);
        save();
        return t;
    }

    synchronized String ticketSubject(String ticket) {
        return ticket == null ? null : (String) section("tickets").get(ticket);
    }

    synchronized void addPoints(Map<String, Object> a, String field, long n) {
        a.put(field, ((Number) a.getOrDefault(field, 0L)).longValue() + n);
        if (!field.equals("points")) a.put("points", ((Number) a.getOrDefault("points", 0L)).longValue() + n);
        save();
    }

    /** The rank of an account among all accounts by points, 1 for the first. */
    synchronized long rank(Map<String, Object> a) {
        long mine = ((Number) a.get("points")).longValue();
        long rank = 1;
        for (Object o : accounts().values()) {
            Map<String, Object> b = cast(o);
            if (((Number) b.get("points")).longValue() > mine) rank++;
        }
        return rank;
    }

    @SuppressWarnings("unchecked")
    synchronized List<Object> list(Map<String, Object> a, String key) {
        Object l = a.get(key);
        if (!(l instanceof List)) {
            l = new ArrayList<Object>();
            a.put(key, l);
        }
        return (List<Object>) l;
    }

    synchronized Map<String, Object> map(Map<String, Object> a, String key) {
        Object m = a.get(key);
        if (!(m instanceof Map)) {
            m = new LinkedHashMap<String, Object>();
            a.put(key, m);
        }
        return cast(m);
    }
}
