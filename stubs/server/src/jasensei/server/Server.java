/*
 * Runs an HTTP server on the loopback address that answers the app's requests. main builds one
 * Server over a root folder and hands every path to handle. handle merges the query string and any
 * POST body into one form map, lets route choose a handler by path prefix or exact path, and
 * writes back the Response that handler returns. Handlers read and change per-account maps taken
 * from the shared Store, several of them inside synchronized (store) blocks, and then call
 * store.save(). Package answers are zips built in memory from folders under root/packages, and
 * module-keys.txt, read once at construction, maps module keys to those folder names.
 */
package jasensei.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own web service (JaSenseiApplication.getBaseUrl(): system property
 * "jasensei.server", pref "server_url", default http://127.0.0.1:8080). Plain JDK, no framework.
 *
 * It serves the paths that the app calls, in the forms that the app's request and parsing code uses
 * (app/export/RemoteManager.java, ads/RemoteConfigClient.java, the /images/ users):
 * - Accounts: registration (web form at /{lang}/mobile/registration, Google sign-up through
 *   /mobile/googleauth/*), login, profile, stats. SIGN-IN STAND-IN: the login accepts any password for
 *   a known account (the app sends a salted hash that this server does not check), and a Google
 *   id_token is read without checking its signature (its "sub" names the account).
 * - Stored and handed back: lesson-quiz results (returned in the profile's "lecons_quiz"), situation
 *   results ("situations_quiz"), test records (points, stats, verb results for /syncnew2021/), the
 *   lists, SRS progress and notes of /syncnew2021/fetchlistssrs|storelistssrs (a version per member), daily
 *   goal, grammar, favourites, last-opened and trophy data.
 * - Module packages: /modules/{name}_{locale}_{version}_{date}.zip (the ModuleCatalog file names that
 *   the app's ModuleInstaller fills in), zipped on request from the folder packages/{name}/, for the
 *   free ones only (FREE_PACKAGES): a licensed package is refused (403) unless asked through
 *   downloadgoogle/-member with an access ticket, which this server never grants; their
 *   sizes at /modules2021/datasizemember|datasizegoogle; reading texts and dialogues at
 *   /reading/download/tid/{id} and /dialogues/download/diaid/{id} from packages/reading_{id}/ and
 *   packages/dialogue_{id}/ (their phrases' Japanese written encoded by make-packages.py, as the app reads it);
 *   phrase analyses at /sentences/getverboseanalysis from packages/sentences/ (sample analyses, encoded);
 *   language packs at /languagepacks/fetchlanguagepacksfile from packages/languagepacks/, offered by
 *   checkavailablepacks when a file of theirs is newer than the installed one whose date the app sends;
 *   placeholder images under /images/.
 * - Grants nothing: every purchase, access, licence and marketing-code check answers refused or unpaid
 *   (checkaccessmember/-google and checkpurchase send no ticket, querymemberpurchases sends no premium
 *   flag, getpayload is empty); the ads config is switched off.
 * - Fields that the app decrypts with its own key (AesHexDecrypter: grammar and daily-goal trackings,
 *   favourites, last opened, trophy level, completed kana lists) are not encoded here: those answers
 *   carry resultCode 1 and an empty "data", which the app's code reads as "nothing on the server".
 *   The data that the app sends to those paths is still stored.
 *
 * Build and run (JDK 17): javac -d stubs/server/out $(find stubs/server/src -name '*.java')
 *   && java -cp stubs/server/out jasensei.server.Server [port] [root folder, default stubs/server]
 */
public final class Server {

    /**
     * The account and section data that every handler reads and changes; four pool threads share
     * it, which is why several handlers lock on this object.
     */
    final Store store;
    final Path root;
    /**
     * root/packages, from which package folders, language packs, sentence files and
     * module-keys.txt are read.
     */
    final Path packages;
    /**
     * Maps a module key (the "mk" path segment) to a package folder name, filled from
     * module-keys.txt; only packageSize reads it.
     */
    final Map<String, String> moduleKeys = new HashMap<>();

    Server(Path root) throws IOException {
        this.root = root;
        this.packages = root.resolve("packages");
        this.store = new Store(root.resolve("data").resolve("state.json"));
        // Each line of module-keys.txt holds a key and a folder name split by whitespace, e.g.
        // "abc common" maps abc to packages/common. A line with any other number of fields, or
        // whose untrimmed text starts with '#', is skipped, and a later line with the same key
        // replaces an earlier one. Without the file the map stays empty and every packageSize is
        // 0.
        Path keys = packages.resolve("module-keys.txt");
        if (Files.exists(keys)) {
            for (String line : Files.readAllLines(keys, StandardCharsets.UTF_8)) {
                String[] p = line.trim().split("\\s+");
                if (p.length == 2 && !line.startsWith("#")) moduleKeys.put(p[0], p[1]);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        // The port comes from the first argument (8080 without one) and the root folder from the
        // second; a non-numeric port throws NumberFormatException and the server never starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        Server server = new Server(root);
        // Binds the loopback address only; a backlog of 0 lets the system choose its default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        // Up to four exchanges are handled at the same time.
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        System.out.println("JaSensei stand-in server on http://127.0.0.1:" + port + " (data in " + root.toAbsolutePath() + ")");
    }

    // ------------------------------------------------------------------ dispatch

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            // The form is read before routing because readForm consumes the request body; handlers
            // only ever see the resulting map.
            Map<String, String> form = readForm(ex);
            Response r = route(path, form, ex);
            send(ex, r);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, new Response(500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            // Closing in finally ends the exchange even when send itself threw.
            ex.close();
        }
    }

    /**
     * Matches a two-letter language before /mobile/, e.g. /fr/mobile/login2018/login gives lang
     * "fr" and the path /mobile/login2018/login; any other path is routed as it stands, with lang
     * "en".
     */
    static final Pattern LANG = Pattern.compile("^/(en|fr)(/mobile/.*)$");

    /**
     * /images/ and /modules/ are tested on the raw path before the language prefix is stripped, so
     * /en/images/x.png falls through to 404. The prefix routes come next because they carry their
     * parameters as path segments, then the switch on exact paths, and anything else answers 404.
     */
    Response route(String path, Map<String, String> f, HttpExchange ex) throws IOException {
        if (path.startsWith("/images/")) return image(path);
        if (path.startsWith("/modules/")) return modulePackage(path.substring("/modules/".length()));
        Matcher m = LANG.matcher(path);
        String p = m.matches() ? m.group(2) : path;
        String lang = m.matches() ? m.group(1) : "en";
        // path forms with key/value segments: .../name/k1/v1/k2/v2
        if (p.startsWith("/mobile/modules2021/datasizegoogle/") || p.startsWith("/mobile/modules2021/datasizemember/")) {
            // segments(p, 3) skips "mobile", "modules2021" and the method name, e.g.
            // /mobile/modules2021/datasizemember/mk/abc gives {mk: abc}; an absent or unknown key
            // answers size 0.
            return text(String.valueOf(packageSize(segments(p, 3).get("mk"))));
        }
        if (p.startsWith("/mobile/modules2021/downloadgoogle/") || p.startsWith("/mobile/modules2021/downloadmember/")) {
            // the app reaches these only with an access ticket, which this server never grants
            return new Response(403, "text/plain", "no access".getBytes(StandardCharsets.UTF_8));
        }
        if (p.startsWith("/mobile/languagepacks/fetchlanguagepacksfile/")) return languagePackFile(segments(p, 3));
        // A missing tid or diaid yields the name reading_null or dialogue_null, which answers 404
        // unless a folder of that name exists.
        if (p.startsWith("/mobile/reading/download/")) return folderZip("reading_" + segments(p, 3).get("tid"));
        if (p.startsWith("/mobile/dialogues/download/")) return folderZip("dialogue_" + segments(p, 3).get("diaid"));
        if (p.startsWith("/mobile/audio/")) return notFound(); // the stand-in holds no recorded audio
        if (p.startsWith("/mobile/marketingcodes/")) return json(marketingCode(f));
        switch (p) {
            case "/mobile/registration": return registration(f, lang, ex);
            case "/mobile/login2018/login": return json(login(f));
            case "/mobile/login/updateprofile": return json(updateProfile(f));
            case "/mobile/stats/getstats": return json(stats(f));
            case "/mobile/googleauth/connect": return json(googleConnect(f));
            case "/mobile/googleauth/request": return json(googleRequest(f));
            case "/mobile/googleauth/usernameavailable": return json(usernameAvailable(f));
            case "/mobile/googleauth/setcredentials": return json(setCredentials(f));
            case "/mobile/modules2021/checkaccessmember":
            case "/mobile/modules2021/checkaccessgoogle":
            case "/mobile/modules2021/checkpurchase":
                return text(""); // refused: no ticket
            case "/mobile/modules2021/querymemberpurchases": return json(memberPurchases(f));
            case "/mobile/modules2021/getpayload": return text("");
            case "/mobile/modules2021/errors": return json(Json.obj("result", "1"));
            case "/mobile/modules2021/downloadkanjilist": return text("");
            case "/mobile/deals/premiumdealactivated": return json(Json.obj("resultCode", 0, "message", "no deal on this server"));
            case "/mobile/lecons2026/savequizpendingresults": return json(saveLessonQuiz(f));
            case "/mobile/tests2025/saveresults": return json(saveTestResults(f));
            case "/mobile/tests/savesituationsquizresults": return json(saveSituationResults(f));
            case "/mobile/syncnew2021/fetchunsyncedverbsresults": return json(unsyncedVerbResults(f));
            case "/mobile/syncnew2021/fetchlistssrs": return json(fetchListsSrs(f));
            case "/mobile/syncnew2021/storelistssrs": return json(storeListsSrs(f));
            // Daily-goal rows are merged by their dayKey field; grammar rows, passed a null key
            // field, are merged by id, _id or grammar_id.
            case "/mobile/membresdailygoal/storetrackings": return json(storeMap(f, "daily_goals", "dayKey"));
            case "/mobile/membresdailygoal/gettrackings": return json(encryptedAnswer(member(f)));
            case "/mobile/grammar/storetrackings": return json(storeMap(f, "grammar", null));
            case "/mobile/grammar/gettrackings": return json(encryptedAnswer(member(f)));
            case "/mobile/kanaspdrdg/getcompletedlistids": return json(encryptedAnswer(member(f)));
            case "/mobile/dialogues/updateserverfavorites": return json(storeValue(f, "favorites"));
            case "/mobile/dialogues/updateserverlastopened": return json(storeValue(f, "last_opened"));
            case "/mobile/dialogues/updateservertrophylevel": return json(storeValue(f, "trophy_level"));
            case "/mobile/dialogues/fetchfavoritesfromserver":
            case "/mobile/dialogues/fetchlastopenedfromserver":
            case "/mobile/dialogues/fetchtrophylevelfromserver":
                return json(encryptedAnswer(member(f)));
            case "/mobile/languagepacks/checkavailablepacks": return json(checkLanguagePacks(f));
            case "/mobile/messages/fetch": return json(message(f));
            case "/mobile/sentences/getverboseanalysis": return json(verboseAnalysis(f));
            case "/mobile/pub/config": return json(adsConfig());
            case "/mobile/pub/metrics": return json(metrics(f));
            default: return notFound();
        }
    }

    // ------------------------------------------------------------------ accounts

    /** The JSON form of an account that the app's SessionHelper.syncUser / storeUserJson read. */
    Map<String, Object> userJson(Map<String, Object> a, Object result) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("result", result);
        // Fields that the account lacks are put into the map as null rather than left out.
        for (String k : new String[]{"id", "login", "ville", "pays", "date_inscription"}) u.put(k, a.get(k));
        u.put("classement", store.rank(a));
        // Point fields that the account lacks answer 0.
        for (String k : Store.POINT_FIELDS) u.put(k, a.getOrDefault(k, 0L));
        // unlimited is fixed at 0 for every account.
        u.put("unlimited", 0);
        // Every stored lesson and situation result goes back whole in each profile answer.
        u.put("lecons_quiz", store.list(a, "lecons_quiz"));
        u.put("situations_quiz", store.list(a, "situations_quiz"));
        return u;
    }

    Map<String, Object> login(Map<String, String> f) {
        // Only the username chooses the account; no other form field is read.
        Map<String, Object> a = store.account(f.get("username"));
        if (a == null) return Json.obj("result", "0", "errorMessage", "Unknown username");
        return userJson(a, "1"); // sign-in stand-in: the password hash is not checked
    }

    Map<String, Object> updateProfile(Map<String, String> f) {
        // Changes nothing: it answers the stored account in the same form as login, and every
        // field but username is ignored.
        Map<String, Object> a = store.account(f.get("username"));
        if (a == null) return Json.obj("result", "0", "errorMessage", "Unknown username");
        return userJson(a, "1");
    }

    /** The member that a request names by "mid", "membreId", "username" or "u". */
    Map<String, Object> member(Map<String, String> f) {
        // Numeric ids are tried first: a mid or membreId made only of digits that names an account
        // wins over every name field. A non-numeric id, or one with no account, falls through to
        // the names, and a digit string too long for a long throws, so the request answers 500.
        for (String k : new String[]{"mid", "membreId"}) {
            String v = f.get(k);
            if (v != null && v.matches("\\d+")) {
                Map<String, Object> a = store.accountById(Long.parseLong(v));
                if (a != null) return a;
            }
        }
        // Then username, u and login, in that order: the first that names an account wins, and
        // null is returned when none does.
        for (String k : new String[]{"username", "u", "login"}) {
            Map<String, Object> a = store.account(f.get(k));
            if (a != null) return a;
        }
        return null;
    }

    Response registration(Map<String, String> f, String lang, HttpExchange ex) {
        String msg = "";
        // Any method other than POST only shows the empty form. A POST checks, in order, the login
        // pattern, the password length and a free name, and the first failure is shown above the
        // form again.
        if ("POST".equals(ex.getRequestMethod())) {
            String login = f.getOrDefault("login", "").trim();
            // The trimmed login needs 3 to 30 of these characters, e.g. "ab" fails and "ab_1"
            // passes.
            if (!login.matches("[A-Za-z0-9_.-]{3,30}")) {
                msg = "The username must have 3 to 30 letters, digits, '_', '.' or '-'.";
            } else if (f.getOrDefault("password", "").length() < 4) {
                msg = "The password must have at least 4 characters.";
            } else if (store.register(login, f.getOrDefault("country", ""), f.getOrDefault("city", "")) == null) {
                msg = "This username is taken.";
            } else {
                // The login is escaped because it is echoed into the HTML.
                return html("<p>Account <b>" + esc(login) + "</b> created. Go back to the app and log in.</p>");
            }
        }
        // The form posts back to the same language path, so route brings the submitted fields back
        // here in f.
        return html((msg.isEmpty() ? "" : "<p style='color:#b00'>" + esc(msg) + "</p>")
                + "<form method='post' action='/" + lang + "/mobile/registration'>"
                + "<p>Username<br><input name='login'></p><p>Password<br><input type='password' name='password'></p>"
                + "<p>Country<br><input name='country' maxlength='2'></p><p>City<br><input name='city'></p>"
                + "<p><button type='submit'>Register</button></p></form>"
                + "<p><small>Stand-in server: any password is accepted at login for a known account.</small></p>");
    }

    /** The claims of a Google id_token (its middle part), read without checking the signature. */
    static Map<String, Object> tokenClaims(String idToken) {
        if (idToken == null) return null;
        // A JWT carries its claims in the second dot-separated part, e.g. "a.b.c" reads b; a
        // string without dots is decoded whole.
        String[] parts = idToken.split("\\.");
        String body = parts.length >= 2 ? parts[1] : parts[0];
        try {
            // The URL-safe Base64 decoder rejects bad input with IllegalArgumentException, which
            // answers null, and a body that does not parse to a map answers null as well.
            Object o = Json.tryParse(new String(Base64.getUrlDecoder().decode(body), StandardCharsets.UTF_8));
            if (o instanceof Map) return Store.cast(o);
        } catch (IllegalArgumentException ignored) {
        }
        return null;
    }

    static String subject(Map<String, Object> claims) {
        if (claims == null) return null;
        // The account is named by sub, or by email when the token has no sub; null when it has
        // neither.
        Object s = claims.get("sub");
        if (s == null) s = claims.get("email");
        return s == null ? null : String.valueOf(s);
    }

    Map<String, Object> googleConnect(Map<String, String> f) {
        String sub = subject(tokenClaims(f.get("id_token")));
        if (sub == null) return Json.obj("result", "0", "errorMessage", "Invalid Google token");
        // The google section maps a subject to the lowercased login that setCredentials stored; an
        // unmapped subject gives a null login and no account.
        String login = (String) store.section("google").get(sub);
        Map<String, Object> a = store.account(login);
        if (a != null) return userJson(a, "1");
        // With no linked account, the app is told to choose credentials, and the ticket from
        // newTicket carries the subject to usernameAvailable and setCredentials.
        return Json.obj("result", "1", "next_step", "choose_credentials", "ticket", store.newTicket(sub));
    }

    Map<String, Object> googleRequest(Map<String, String> f) {
        String sub = subject(tokenClaims(f.get("id_token")));
        if (sub == null) return Json.obj("result", "error", "error_code", "invalid_token", "error_message", "Invalid Google token");
        // A subject already linked to a login gets already_registered instead of a ticket.
        if (store.section("google").containsKey(sub)) {
            return Json.obj("result", "error", "error_code", "already_registered", "error_message", "This Google account already has an account: log in.");
        }
        return Json.obj("result", "ok", "ticket", store.newTicket(sub));
    }

    Map<String, Object> usernameAvailable(Map<String, String> f) {
        // The ticket is needed only to get an answer; the check reserves nothing, so
        // setCredentials can still find the name taken.
        if (store.ticketSubject(f.get("ticket")) == null) return Json.obj("resultCode", 0, "message", "unknown ticket");
        String u = f.getOrDefault("username", "").trim();
        // Only a length of at least 3 and a free name are checked here; setCredentials applies the
        // full login pattern.
        boolean ok = u.length() >= 3 && store.account(u) == null;
        return Json.obj("resultCode", 1, "available", ok);
    }

    Map<String, Object> setCredentials(Map<String, String> f) {
        String sub = store.ticketSubject(f.get("ticket"));
        if (sub == null) return Json.obj("result", "error", "error_code", "unknown_ticket", "error_message", "Unknown or expired ticket");
        String login = f.getOrDefault("login", "").trim();
        if (!login.matches("[A-Za-z0-9_.-]{3,30}")) {
            return Json.obj("result", "error", "error_code", "invalid_login", "error_message", "The username must have 3 to 30 letters, digits, '_', '.' or '-'.");
        }
        // Accounts made this way start with an empty city.
        Map<String, Object> a = store.register(login, f.getOrDefault("country", ""), "");
        if (a == null) return Json.obj("result", "error", "error_code", "login_taken", "error_message", "This username is taken.");
        // Links the subject to the lowercased login, then drops the ticket from the tickets
        // section, so the same ticket cannot be used again.
        store.section("google").put(sub, login.toLowerCase());
        store.section("tickets").remove(f.get("ticket"));
        store.save();
        // The answer carries result "ok", the form googleRequest uses, not login's "1".
        return userJson(a, "ok");
    }

    // ------------------------------------------------------------------ results and stats

    Map<String, Object> saveLessonQuiz(Map<String, String> f) {
        // pending_results is a JSON list of result maps, each naming its own username, so one
        // request can save results for several accounts.
        Object parsed = Json.tryParse(f.get("pending_results"));
        List<Object> items = new ArrayList<>();
        long added = 0;
        // Anything other than a JSON list answers result 0 and saves nothing.
        if (!(parsed instanceof List)) return Json.obj("result", 0, "message", "no results");
        for (Object o : (List<Object>) Store.<List<Object>>cast(parsed)) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> r = Store.cast(o);
            Map<String, Object> a = store.account(String.valueOf(r.get("username")));
            // A result whose account is unknown is reported as unknown_user and earns no points.
            if (a == null) {
                items.add(Json.obj("local_id", r.get("local_id"), "status", "unknown_user"));
                continue;
            }
            List<Object> quiz = store.list(a, "lecons_quiz");
            String status = "saved";
            // The duplicate check and the append share the store lock, so two concurrent requests
            // carrying the same hash do not both add it.
            synchronized (store) {
                for (Object q : quiz) {
                    Map<String, Object> e = Store.cast(q);
                    // A result whose hash matches any stored one is not saved again and earns no
                    // points.
                    if (String.valueOf(e.get("hash")).equals(String.valueOf(r.get("hash")))) status = "already_saved";
                }
                if (status.equals("saved")) {
                    long points = num(r.get("points"));
                    // _id is the list size plus one, and passage counts earlier attempts at the
                    // same lesson plus one, e.g. a third try at lesson 4 after two stored ones
                    // gets passage 3, because countLesson runs before the add.
                    quiz.add(Json.obj("_id", (long) quiz.size() + 1, "leconId", num(r.get("lessonId")), "passage", (long) countLesson(quiz, num(r.get("lessonId"))) + 1,
                            "points", points, "points_max", num(r.get("points_max")),
                            "date_insertion", String.valueOf(r.getOrDefault("date_insertion", now())),
                            "reponses", String.valueOf(r.getOrDefault("results", "")), "hash", String.valueOf(r.get("hash"))));
                    // The points go both to the account's pts_lecture total and to the sum that
                    // this request answers.
                    store.addPoints(a, "pts_lecture", points);
                    added += points;
                }
            }
            items.add(Json.obj("local_id", r.get("local_id"), "lessonId", num(r.get("lessonId")), "status", status));
        }
        // One save covers every item of the request.
        store.save();
        return Json.obj("result", 1, "items", items, "points", added);
    }

    static int countLesson(List<Object> quiz, long lessonId) {
        int n = 0;
        // num reads both numbers and numeric strings, so a stored leconId 4 matches a lessonId
        // sent as "4".
        for (Object q : quiz) if (num(Store.<Map<String, Object>>cast(q).get("leconId")) == lessonId) n++;
        return n;
    }

    /** Test records joined by "*||*" (RemoteManager.serializeResults): stored, one point for each right answer. */
    Map<String, Object> saveTestResults(Map<String, String> f) {
        Map<String, Object> a = member(f);
        if (a == null) return Json.obj("result", "0", "message", "unknown member");
        long points = 0;
        String all = f.getOrDefault("pending_results", "");
        List<Object> records = store.list(a, "records");
        synchronized (store) {
            // The separator is quoted because '*' and '|' are regex symbols; parts that do not
            // parse to a JSON object are skipped.
            for (String part : all.split(Pattern.quote("*||*"))) {
                Object o = Json.tryParse(part);
                if (!(o instanceof Map)) continue;
                Map<String, Object> r = Store.cast(o);
                // hash_access is dropped before storing, and received stamps the arrival time,
                // which stats uses for a record without date_insert.
                r.remove("hash_access");
                r.put("received", now());
                records.add(r);
                // A record's points are right plus tcr, e.g. right 7 and tcr 2 earn 9.
                long right = num(r.get("right")) + num(r.get("tcr"));
                points += right;
            }
        }
        // Points are added only when the request earned more than 0.
        if (points > 0) store.addPoints(a, "pts_ecriture", points);
        store.save();
        return Json.obj("result", "1", "points", points);
    }

    Map<String, Object> saveSituationResults(Map<String, String> f) {
        Map<String, Object> a = store.account(f.get("username"));
        if (a == null) return Json.obj("result", "0", "message", "unknown member");
        String results = f.getOrDefault("results", "");
        long right = 0, total = 0;
        // results may be a JSON list whose elements count as right when they are a map with a
        // truthy correct, true, or a positive number. Any other text is read as a string of '1'
        // and '0' with other characters ignored, e.g. "1101x" gives 3 right out of 4.
        Object parsed = Json.tryParse(results);
        if (parsed instanceof List) {
            for (Object o : (List<Object>) Store.<List<Object>>cast(parsed)) {
                total++;
                if (o instanceof Map && truthy(Store.<Map<String, Object>>cast(o).get("correct"))) right++;
                else if (o instanceof Boolean && (Boolean) o) right++;
                else if (o instanceof Number && ((Number) o).longValue() > 0) right++;
            }
        } else {
            for (char c : results.toCharArray()) {
                if (c == '1') { right++; total++; } else if (c == '0') total++;
            }
        }
        List<Object> list = store.list(a, "situations_quiz");
        synchronized (store) {
            // points and max_points repeat right and total: one point for each correct answer.
            list.add(Json.obj("_id", (long) list.size() + 1, "situationId", num(f.get("situationId")), "niveau", f.getOrDefault("level", ""),
                    "nbr_quest", total, "nbr_rep_justes", right, "points", right, "max_points", total, "date_insert", now()));
        }
        store.addPoints(a, "pts_compr_ecrite", right);
        return Json.obj("result", "1", "points", right);
    }

    Map<String, Object> unsyncedVerbResults(Map<String, String> f) {
        Map<String, Object> a = member(f);
        // An unknown member answers resultCode 0 with an empty list.
        if (a == null) return Json.obj("resultCode", 0, "data", new ArrayList<>());
        // data lists the sync tags the app already holds, joined by '|'; an empty data gives a
        // list holding one empty tag.
        List<String> known = List.of(f.getOrDefault("data", "").split("\\|"));
        List<Object> out = new ArrayList<>();
        for (Object o : store.list(a, "records")) {
            Map<String, Object> r = Store.cast(o);
            Object code = r.get("inflection_code"), tag = r.get("sync_tag");
            // Only records with both an inflection_code and a sync_tag missing from that list are
            // sent back; their date falls back to date_insert, then to "".
            if (code != null && tag != null && !known.contains(String.valueOf(tag))) {
                out.add(Json.obj("inflection_code", code, "right", num(r.get("right")), "wrong", num(r.get("wrong")),
                        "wrong_word_ids", String.valueOf(r.getOrDefault("wrong_word_ids", "")), "sync_tag", tag,
                        "date", String.valueOf(r.getOrDefault("date", r.getOrDefault("date_insert", "")))));
            }
        }
        return Json.obj("resultCode", 1, "data", out);
    }

    /** Per-account statistics from the stored records, in the fields that ProgressSyncTask reads. */
    Map<String, Object> stats(Map<String, String> f) {
        Map<String, Object> a = store.account(f.get("username"));
        if (a == null) return Json.obj("result", "0");
        Map<String, Object> rec = new LinkedHashMap<>(), wri = new LinkedHashMap<>();
        String[] groups = {"hiragana", "katakana", "kanji", "voc"};
        Map<String, Map<String, Object>> recognition = new HashMap<>(), writing = new HashMap<>();
        for (String g : groups) { recognition.put(g, Json.obj("right", 0L, "wrong", 0L)); writing.put(g, Json.obj("right", 0L, "wrong", 0L)); }
        List<Object> points = new ArrayList<>();
        long running = 0;
        for (Object o : store.list(a, "records")) {
            Map<String, Object> r = Store.cast(o);
            String module = String.valueOf(r.getOrDefault("module", ""));
            // The module prefix chooses the group: a kana record is katakana when its source is 2
            // and hiragana otherwise, kanji records go to kanji, and voc or dorbeno records go to
            // voc. A record of any other module adds to points_progress but to no group.
            String g = module.startsWith("kana") ? (num(r.get("source")) == 2 ? "katakana" : "hiragana")
                    : module.startsWith("kanji") ? "kanji" : module.startsWith("voc") || module.startsWith("dorbeno") ? "voc" : null;
            long right = num(r.get("right")) + num(r.get("tcr"));
            // running is a cumulative sum in record order, e.g. records worth 3, 0 and 5 give
            // points 3, 3 and 8.
            running += right;
            points.add(Json.obj("date", String.valueOf(r.getOrDefault("date_insert", r.get("received"))), "points", running));
            if (g == null) continue;
            // answering_mode 2 counts as writing; every other value counts as recognition.
            Map<String, Object> target = num(r.get("answering_mode")) == 2 ? writing.get(g) : recognition.get(g);
            target.put("right", num(target.get("right")) + right);
            target.put("wrong", num(target.get("wrong")) + num(r.get("wrong")));
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("result", "1");
        s.put("id", String.valueOf(a.get("id")));
        // Each of these values is itself JSON text inside the JSON answer, and rank_progress holds
        // a single entry for the current moment.
        s.put("rank_progress", Json.write(List.of(Json.obj("date", now(), "rank", store.rank(a)))));
        s.put("points_progress", Json.write(points));
        s.put("belt_levels", Json.write(Json.obj("points", a.get("points"))));
        s.put("hiragana_recognition", Json.write(recognition.get("hiragana")));
        s.put("hiragana_writing", Json.write(writing.get("hiragana")));
        s.put("katakana_recognition", Json.write(recognition.get("katakana")));
        s.put("katakana_writing", Json.write(writing.get("katakana")));
        s.put("kanji_recognition", Json.write(recognition.get("kanji")));
        s.put("kanji_writing", Json.write(writing.get("kanji")));
        s.put("voc_recognition", Json.write(recognition.get("voc")));
        s.put("voc_writing", Json.write(writing.get("voc")));
        return s;
    }

    // ------------------------------------------------------------------ lists, SRS and notes sync

    static final int SRS_BATCH = 500;

    /**
     * The member's lists, SRS rows and notes (section "lists_srs", merged by module and cloudId,
     * module/elementId/competence, categorie/elementId) newer than the client's "version": resultCode
     * 2 when it is the current one, else 1 with every list and note and one page of SRS rows (one
     * module from "srs_offset"; nextSrsModule/nextSrsOffset name the next page).
     */
    Map<String, Object> fetchListsSrs(Map<String, String> f) {
        Map<String, Object> a = member(f);
        if (a == null) return Json.obj("resultCode", 3);
        synchronized (store) {
            // An equal version means nothing has changed since the client's last fetch, so 2 is
            // answered without data. A missing version reads as 0, so a member who has never
            // stored anything also gets 2.
            long version = num(a.get("lists_srs_version"));
            if (version == num(f.get("version"))) return Json.obj("resultCode", 2, "serverSyncVersion", version);
            Map<String, Object> srs = store.map(store.map(a, "lists_srs"), "srs");
            List<String> modules = new ArrayList<>();
            for (String key : srs.keySet()) {
                // SRS keys are module/elementId/competence, as mergeRows builds them, so the
                // module is the text before the first '/'.
                String module = key.substring(0, key.indexOf('/'));
                if (!modules.contains(module)) modules.add(module);
            }
            // Sorted so that paging walks the modules in a fixed order.
            java.util.Collections.sort(modules);
            String module = f.getOrDefault("srs_module", "");
            int offset = (int) num(f.get("srs_offset"));
            // An empty srs_module means the first module.
            if (module.isEmpty() && !modules.isEmpty()) module = modules.get(0);
            List<Object> page = new ArrayList<>();
            int inModule = 0;
            // The page holds up to SRS_BATCH rows of one module from offset onward, counted in the
            // srs map's iteration order. Rows of other modules are skipped, while inModule counts
            // every row of this module.
            for (Map.Entry<String, Object> e : srs.entrySet()) {
                if (!e.getKey().startsWith(module + "/")) continue;
                if (inModule >= offset && page.size() < SRS_BATCH) page.add(e.getValue());
                inModule++;
            }
            String nextModule = "";
            int nextOffset = 0;
            // Example with 1200 rows in module A and more in B: offset 0 sends 500 and names A/500
            // next, offset 1000 sends 200 and names B/0 next, and the last page of the last module
            // leaves nextModule empty, so hasMoreSrs is false.
            if (offset + page.size() < inModule) {
                nextModule = module;
                nextOffset = offset + page.size();
            } else if (modules.indexOf(module) >= 0 && modules.indexOf(module) + 1 < modules.size()) {
                nextModule = modules.get(modules.indexOf(module) + 1);
            }
            // Lists and notes go only with the first page (offset 0 of the first module, or no SRS
            // rows at all), so a paged fetch receives them once.
            boolean firstPage = offset == 0 && (modules.isEmpty() || module.equals(modules.get(0)));
            Map<String, Object> sync = store.map(a, "lists_srs");
            return Json.obj("resultCode", 1, "serverSyncVersion", version,
                    "lists", firstPage ? new ArrayList<>(store.map(sync, "lists").values()) : new ArrayList<>(),
                    "notes", firstPage ? new ArrayList<>(store.map(sync, "notes").values()) : new ArrayList<>(),
                    "srs", page, "hasMoreSrs", !nextModule.isEmpty(), "nextSrsModule", nextModule,
                    "nextSrsOffset", nextOffset, "srsBatchSize", SRS_BATCH);
        }
    }

    /** Merges the client's changes ("data": {lists, srs, notes}) into the member's and raises the version: resultCode 7. */
    Map<String, Object> storeListsSrs(Map<String, String> f) {
        Map<String, Object> a = member(f);
        if (a == null) return Json.obj("resultCode", 3);
        Object parsed = Json.tryParse(f.get("data"));
        // data that is not a JSON object answers 10, just as an unknown member answers 3.
        if (!(parsed instanceof Map)) return Json.obj("resultCode", 10);
        Map<String, Object> data = Store.cast(parsed);
        long version;
        synchronized (store) {
            Map<String, Object> sync = store.map(a, "lists_srs");
            // Each sent row replaces any stored row with the same key fields. A request that
            // carries no row at all answers 8 with the current version, and any other request
            // raises the version by exactly one.
            int n = mergeRows(data.get("lists"), store.map(sync, "lists"), "module", "cloudId")
                    + mergeRows(data.get("srs"), store.map(sync, "srs"), "module", "elementId", "competence")
                    + mergeRows(data.get("notes"), store.map(sync, "notes"), "categorie", "elementId");
            if (n == 0) return Json.obj("resultCode", 8, "serverSyncVersion", num(a.get("lists_srs_version")));
            version = num(a.get("lists_srs_version")) + 1;
            // The raised version makes every fetch that sends an older one receive the data again.
            a.put("lists_srs_version", version);
        }
        store.save();
        return Json.obj("resultCode", 7, "serverSyncVersion", version);
    }

    /** Puts each map of a JSON list into target under its key fields joined by '/'; returns how many. */
    static int mergeRows(Object rows, Map<String, Object> target, String... keyFields) {
        if (!(rows instanceof List)) return 0;
        int n = 0;
        for (Object o : (List<Object>) Store.<List<Object>>cast(rows)) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> row = Store.cast(o);
            StringBuilder key = new StringBuilder();
            // The key is the values of the named fields joined by '/', e.g. kana, 42 and read give
            // kana/42/read; an absent field appears as the text "null".
            for (String k : keyFields) key.append(key.length() == 0 ? "" : "/").append(String.valueOf(row.get(k)));
            target.put(key.toString(), row);
            n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ trackings

    /** Stores the JSON array sent in "t" on the member, merged by key (dayKey, or "id"/"_id"). */
    Map<String, Object> storeMap(Map<String, String> f, String section, String keyField) {
        Map<String, Object> a = member(f);
        if (a == null) return Json.obj("resultCode", 0, "message", "unknown member");
        Object parsed = Json.tryParse(f.get("t"));
        // t must be a JSON list; anything else answers resultCode 0 and stores nothing.
        if (!(parsed instanceof List)) return Json.obj("resultCode", 0, "message", "no trackings");
        Map<String, Object> m = store.map(a, section);
        synchronized (store) {
            int n = 0;
            for (Object o : (List<Object>) Store.<List<Object>>cast(parsed)) {
                if (!(o instanceof Map)) continue;
                Map<String, Object> e = Store.cast(o);
                // Without a key field, the key is id, else _id, else grammar_id.
                Object key = keyField != null ? e.get(keyField) : e.getOrDefault("id", e.getOrDefault("_id", e.get("grammar_id")));
                // Rows without a key get a number from the map size plus a running count, e.g. in
                // a map of 5 entries two keyless rows get "5" and "7", since the first put has
                // already grown the size.
                m.put(key == null ? String.valueOf(m.size() + n++) : String.valueOf(key), e);
            }
        }
        store.save();
        // Answers as the matching fetch does: resultCode 1 with an empty data.
        return encryptedAnswer(a);
    }

    Map<String, Object> storeValue(Map<String, String> f, String key) {
        Map<String, Object> a = member(f);
        if (a == null) return Json.obj("resultCode", 0, "message", "unknown member");
        synchronized (store) {
            // sync_data is kept as sent and replaces the previous value; a missing field stores
            // "".
            a.put(key, f.getOrDefault("sync_data", ""));
        }
        store.save();
        return Json.obj("resultCode", 1, "message", "stored");
    }

    /** Answers of paths whose "data" the app decrypts with its own key: not encoded here, so left empty. */
    static Map<String, Object> encryptedAnswer(Map<String, Object> a) {
        if (a == null) return Json.obj("resultCode", 0, "message", "unknown member");
        return Json.obj("resultCode", 1, "data", "");
    }

    // ------------------------------------------------------------------ purchases, codes, config

    Map<String, Object> memberPurchases(Map<String, String> f) {
        // no "hash" field: the app's check of the answer fails and it keeps the account unpaid
        return Json.obj("premium", "", "unlimited", "", "purchases", new ArrayList<>());
    }

    Map<String, Object> marketingCode(Map<String, String> f) {
        // Every code gets the same refusal; no form field is read.
        return Json.obj("success", false, "codeValid", false, "canActivateOnAndroid", false,
                "message", "This server has no marketing codes.");
    }

    Map<String, Object> adsConfig() {
        // Ads stay off on two counts: global is disabled with the kill switch on, and the rollout
        // is disabled at 0 percent.
        Map<String, Object> config = Json.obj("config_key", "jasensei_android", "config_version", "standin-1", "ttl_seconds", 3600,
                "global", Json.obj("enabled", false, "kill_switch_enabled", true, "disabled_reason", "no ads on the stand-in server"),
                "rollout", Json.obj("enabled", false, "percentage", 0),
                "metrics", Json.obj("enabled", false, "endpoint", "/mobile/pub/metrics"));
        return Json.obj("success", true, "config", config);
    }

    Map<String, Object> metrics(Map<String, String> f) {
        Object parsed = Json.tryParse(f.get("events"));
        // events must be a JSON list, of which only the length is kept, added to a running
        // _metrics_count in the messages section. A missing or empty list answers success false
        // and saves nothing.
        int n = parsed instanceof List ? ((List<?>) parsed).size() : 0;
        if (n > 0) {
            synchronized (store) {
                Map<String, Object> m = store.section("messages");
                m.put("_metrics_count", num(m.get("_metrics_count")) + n);
            }
            store.save();
        }
        return Json.obj("success", n > 0, "accepted_count", n);
    }

    /** Messages are kept under their code in the state file ("messages"); none means etat false (the app reads it as a boolean). */
    Map<String, Object> message(Map<String, String> f) {
        String code = f.getOrDefault("code", "");
        // A code wrapped in 'a' at both ends is unwrapped, e.g. "a123a" looks up "123"; codes of 2
        // characters or fewer are used as sent.
        if (code.length() > 2 && code.startsWith("a") && code.endsWith("a")) code = code.substring(1, code.length() - 1);
        Object m = store.section("messages").get(code);
        // A stored map is answered as it stands, so its fields are whatever the state file holds.
        if (m instanceof Map) return Store.cast(m);
        return Json.obj("etat", false, "message", "");
    }

    /** A phrase's analysis: the encoded string of packages/sentences/{pid}_{locale}.txt (make-packages.py), which the app decodes. */
    Map<String, Object> verboseAnalysis(Map<String, String> f) {
        // pid keeps only its digits and locale only its lowercase letters, e.g. pid "12a3" with
        // locale "fr-FR" reads 123_fr.txt, so the name can hold no path separator.
        Path file = packages.resolve("sentences").resolve(f.getOrDefault("pid", "0").replaceAll("\\D", "") + "_" + f.getOrDefault("locale", "en").replaceAll("[^a-z]", "") + ".txt");
        if (Files.exists(file)) {
            try {
                // Surrounding whitespace is trimmed; a read error falls through to resultCode 0.
                return Json.obj("resultCode", 1, "content", Files.readString(file, StandardCharsets.UTF_8).trim());
            } catch (IOException ignored) {
            }
        }
        return Json.obj("resultCode", 0, "content", "");
    }

    // ------------------------------------------------------------------ packages and files

    long packageSize(String moduleKey) throws IOException {
        // The key goes through moduleKeys to a folder, which is zipped in full just to measure it;
        // an unknown key or a missing folder gives 0.
        String name = moduleKey == null ? null : moduleKeys.get(moduleKey);
        if (name == null) return 0;
        byte[] zip = zipFolder(packages.resolve(name));
        return zip == null ? 0 : zip.length;
    }

    /** The packages of ModuleCatalog's modules that no licence guards (not locked, no store product in their note). */
    static final java.util.Set<String> FREE_PACKAGES = java.util.Set.of("common");
    /**
     * name_locale_version_rest.zip, where locale is two lowercase letters or the literal {locale}
     * and version is digits, e.g. common_en_3_x.zip gives "common". The lazy first group takes the
     * shortest name that lets the rest match, so my_mod_fr_2_a.zip gives "my_mod".
     */
    static final Pattern PACKAGE_FILE = Pattern.compile("^([a-z0-9_]+?)_(?:[a-z]{2}|\\{locale\\})_\\d+_[^/]*\\.zip$");

    Response modulePackage(String file) throws IOException {
        // The name is URL-decoded before matching, so %7Blocale%7D counts as {locale}.
        Matcher m = PACKAGE_FILE.matcher(URLDecoder.decode(file, StandardCharsets.UTF_8));
        if (!m.matches()) return notFound();
        // only free packages come this way; a licensed one needs downloadgoogle/-member's ticket
        if (!FREE_PACKAGES.contains(m.group(1))) return new Response(403, "text/plain", "no access".getBytes(StandardCharsets.UTF_8));
        return folderZip(m.group(1));
    }

    Response folderZip(String name) throws IOException {
        // Only letters, digits and '_' are accepted, so the name is a single folder directly under
        // packages.
        if (name == null || !name.matches("[A-Za-z0-9_]+")) return notFound();
        byte[] zip = zipFolder(packages.resolve(name));
        if (zip == null) return notFound();
        return new Response(200, "application/zip", zip);
    }

    /** The files under a package folder as a zip, entry names relative to it; null when it does not exist. */
    static byte[] zipFolder(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
            // The walk is sorted by path, and directories get no entry of their own, only their
            // files, with '/' separators on every platform.
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                if (!Files.isRegularFile(p)) continue;
                ZipEntry e = new ZipEntry(dir.relativize(p).toString().replace('\\', '/'));
                // With the times fixed at 0 and the order sorted, zipping an unchanged folder
                // twice gives the same bytes and length.
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        // The whole zip is built in memory before any byte is sent.
        return bytes.toByteArray();
    }

    /**
     * The app sends ("data") one entry per unlocked module: its moduleId and the date of the latest language
     * file installed for it in this locale (latestInstalledFileDate, "" when none). A pack is offered when one
     * of its files is newer than that date for its module: the files are named as the app's install reads
     * them (data.filename.FileNameInfo: index_..._moduleId_locale_yyyyMMdd.ext, the date being what the
     * install records), e.g. 100_lp_100_de_20261201.sql.
     */
    Map<String, Object> checkLanguagePacks(Map<String, String> f) {
        Path dir = packages.resolve("languagepacks");
        // The locale keeps letters and '_' and selects the zips whose names contain "_" + locale +
        // "_", e.g. "de" selects names containing "_de_".
        String locale = f.getOrDefault("locale", "").replaceAll("[^A-Za-z_]", "");
        Map<String, String> installed = new HashMap<>();
        Object sent = Json.tryParse(f.get("data"));
        if (sent instanceof List) {
            for (Object o : (List<Object>) Store.<List<Object>>cast(sent)) {
                if (o instanceof Map) {
                    Map<String, Object> e = Store.cast(o);
                    // moduleId goes through num, so 100 and "100" give the same key "100" and a
                    // non-numeric id gives "0"; a module sent twice keeps its last date.
                    installed.put(String.valueOf(num(e.get("moduleId"))), String.valueOf(e.getOrDefault("latestInstalledFileDate", "")));
                }
            }
        }
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".zip") && n.contains("_" + locale + "_")).sorted().forEach(names::add);
            } catch (IOException ignored) {
            }
        }
        // A pack is kept only when it holds a newer file for a module the app sent; a module that
        // was not sent is never offered.
        names.removeIf(n -> !hasNewerFile(dir.resolve(n), locale, installed));
        if (names.isEmpty()) return Json.obj("count", 0, "message", "no language pack", "file", "", "token", "");
        // Only the last qualifying name in sorted order goes out as file, while count tells how
        // many qualify; token is the current date as yyyyMMdd.
        String last = names.get(names.size() - 1);
        return Json.obj("count", names.size(), "message", "ok", "file", last, "token", new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    /** Whether the pack holds a file of one of the sent modules, in this locale, dated after the installed one. */
    static boolean hasNewerFile(Path pack, String locale, Map<String, String> installed) {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(pack.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                // The entry's file name is split on '_': it needs at least 5 parts and a numeric
                // first part, and from the end come date, locale and module id, e.g.
                // 100_lp_100_de_D.sql gives module 100, locale de and date D.
                String[] p = Paths.get(e.getName()).getFileName().toString().split("_");
                if (p.length < 5 || !p[0].trim().matches("\\d+")) continue;
                String date = p[p.length - 1].split("\\.")[0].trim();
                String have = installed.get(p[p.length - 3].trim());
                // Dates compare as text, which orders yyyyMMdd values correctly; any non-empty
                // date beats an installed "", so a module with no file yet is offered the pack.
                if (have != null && p[p.length - 2].trim().equals(locale) && date.compareTo(have) > 0) return true;
            }
        } catch (IOException ignored) {
        }
        // A file that cannot be opened as a zip throws an IOException and counts as having no
        // newer file.
        return false;
    }

    Response languagePackFile(Map<String, String> seg) throws IOException {
        String name = seg.getOrDefault("f", "");
        // f must be one file name ending in .zip, without any '/'; the file is served as stored,
        // not zipped on request as module packages are.
        if (!name.matches("[A-Za-z0-9_.-]+\\.zip")) return notFound();
        Path p = packages.resolve("languagepacks").resolve(name);
        if (!Files.isRegularFile(p)) return notFound();
        return new Response(200, "application/zip", Files.readAllBytes(p));
    }

    /** A plain placeholder picture, in the format that the path's extension names. */
    Response image(String path) throws IOException {
        String lower = path.toLowerCase();
        // Anything that is not .png is encoded as JPEG; .jpg and .jpeg both pass, and any other
        // extension answers 404.
        String format = lower.endsWith(".png") ? "png" : "jpg";
        if (!(lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) return notFound();
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // The colour comes from the path's hash, so one path always gets the same light tint, with
        // red in 180 to 239, green in 190 to 239 and blue in 200 to 239.
        int h = Math.abs(path.hashCode());
        g.setColor(new Color(180 + h % 60, 190 + (h / 60) % 50, 200 + (h / 3000) % 40));
        g.fillRect(0, 0, 320, 200);
        g.setColor(new Color(120, 120, 130));
        // A 303 by 183 outline from (8, 8) ends at (311, 191), leaving an 8-pixel margin on every
        // side of the 320 by 200 picture.
        g.drawRect(8, 8, 303, 183);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return new Response(200, format.equals("png") ? "image/png" : "image/jpeg", out.toByteArray());
    }

    // ------------------------------------------------------------------ helpers

    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Response json(Map<String, Object> m) {
        return new Response(200, "application/json; charset=utf-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
    }

    static Response text(String s) {
        return new Response(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Response html(String body) {
        String page = "<!doctype html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>Registration</title></head><body>" + body + "</body></html>";
        return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Response notFound() {
        return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, Response r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.type);
        // A length of -1 tells HttpExchange that no body follows, so an empty text("") goes out
        // without one; otherwise the exact length is fixed before the body is written.
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
    }

    /** The url-encoded form of a POST body, and the query string. */
    static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        // The query pairs go in first and the POST fields after them, so a POST field replaces a
        // query field of the same name.
        if (q != null) decodeInto(q, f);
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                // The body is decoded as url-encoded text whatever its Content-Type says.
                decodeInto(new String(in.readAllBytes(), StandardCharsets.UTF_8), f);
            }
        }
        return f;
    }

    static void decodeInto(String s, Map<String, String> f) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            // A pair without '=' gets an empty value, a repeated key keeps its last value, and '+'
            // decodes to a space.
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            f.put(k, v);
        }
    }

    /** The key/value segments of a path after its first {@code skip} segments: a/b/c/k1/v1/k2/v2. */
    static Map<String, String> segments(String path, int skip) {
        String[] parts = path.split("/");
        Map<String, String> m = new HashMap<>();
        // parts[0] is "" (leading slash)
        for (int k = 1 + skip; k + 1 < parts.length; k += 2) {
            // A trailing key without a value is dropped; values are URL-decoded but keys are not.
            m.put(parts[k], URLDecoder.decode(parts[k + 1], StandardCharsets.UTF_8));
        }
        return m;
    }

    static long num(Object o) {
        // Numbers are truncated to long (2.9 gives 2); null, blank or non-numeric text gives 0,
        // e.g. "12" gives 12 and "1.5" gives 0.
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean truthy(Object o) {
        // A Boolean counts as it is; anything else is true when num makes it positive or its text
        // is "true", e.g. "1" is true and "yes" is false.
        return o instanceof Boolean ? (Boolean) o : num(o) > 0 || "true".equals(String.valueOf(o));
    }

    static String now() {
        // A new formatter on each call keeps the request threads from sharing one, since
        // SimpleDateFormat is not thread-safe; the time is the server's local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String esc(String s) {
        // '&' is replaced first so that the entities added by the later replacements are not
        // escaped again; double quotes are left as they are.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
