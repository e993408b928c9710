// Stand-in for the app's backend server: the in-memory state (users, sessions, SMS codes, daily steps, coin ledger,
// friendships, compares, PKs, guesses, challenge letters, orders) and the start data read from data.json
// (settings, team links, teams, matches as day offsets from today, goods, tasks). Lazy settlement of bets and PKs.
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

    /** A failed action: status 0 (error shown as toast), -1 (logged in elsewhere) or -2 (not logged in). */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static Fail fail(String msg) {
        return new Fail(0, msg);
    }

    static class Day {
        int count, converted, tries;
    }

    static class User {
        int id, sex = 1, gold, zan, teamId;
        long created;
        String mobile = "", password = "", nickname = "", avatar = "", third = "", token;
        String lastUploadDay, x = "";
        final TreeMap<String, Day> days = new TreeMap<>();
        /** Step uploads {epoch s, epoch day, count}, for steps walked inside a PK window. */
        final List<long[]> uploads = new ArrayList<>();
    }

    static class Ledger {
        int id, uid, amount;
        boolean add;
        long time;
        String reason;
    }

    static class Compare {
        int id, uid, opp, change;
        boolean win;
        long time;
    }

    /** state: 0 pending, 1 refused, 2 running, 3 finished, 4 expired. */
    static class Pk {
        int id, sponsor, target, state, winner, change;
        long created, start, end;
    }

    /** A guess (type 0, value = picked ResultType) or a challenge letter (type 1-7). status 0 open, 1 lost, 2 won. */
    static class Bet {
        int id, uid, matchId, type, value, stake, status, change;
        long time;
    }

    static class Order {
        int id, uid, gold;
        long money, time;
        boolean paid;
        String orderid;
    }

    static class Match {
        int id, round, m, s;
        long start;
        String league;
        int[] score, ht;
        JSONObject first, odds;
    }

    /** Minutes a match lasts (result "in progress" meanwhile). */
    static final long MATCH_SECONDS = 105 * 60;

    final JSONObject settings, links;
    final JSONArray teams, goods, tasks;
    final List<Match> matches = new ArrayList<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final List<Ledger> ledger = new ArrayList<>();
    final List<Compare> compares = new ArrayList<>();
    final List<Pk> pks = new ArrayList<>();
    final List<Bet> guesses = new ArrayList<>(), letters = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    /** "a:b" (a < b) → {requester id, status 0 pending / 1 refused / 2 accepted}. */
    final Map<String, int[]> friends = new HashMap<>();
    final Set<String> hidden = new HashSet<>(), likes = new HashSet<>(), claims = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;

    Store(JSONObject data) {
        settings = data.optJSONObject("settings");
        links = data.optJSONObject("teamlink");
        teams = data.optJSONArray("teams");
        goods = data.optJSONArray("goods");
        tasks = data.optJSONArray("tasks");
        LocalDate today = LocalDate.now();
        JSONArray ms = data.optJSONArray("matches");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject o = ms.optJSONObject(i);
            Match m = new Match();
            m.id = o.optInt("id");
            m.league = o.optString("league");
            m.round = o.optInt("round");
            m.m = o.optInt("m");
            m.s = o.optInt("s");
            m.start = today.plusDays(o.optInt("day")).atTime(LocalTime.parse(o.optString("time")))
                    .atZone(ZoneId.systemDefault()).toEpochSecond();
            m.score = pair(o.optJSONArray("score"));
            m.ht = pair(o.optJSONArray("ht"));
            m.first = o.optJSONObject("first");
            m.odds = o.optJSONObject("odds");
            matches.add(m);
        }
    }

    /** Reads the start data from the system property microstep.data or stubs/backend/data.json (working dir). */
    static JSONObject loadData() {
        String path = System.getProperty("microstep.data", "stubs/backend/data.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read backend data " + path, e);
        }
    }

    private static int[] pair(JSONArray a) {
        return a == null ? null : new int[]{a.optInt(0), a.optInt(1)};
    }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject obj(Object... kv) {
        return put(new JSONObject(), kv);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static LocalDate dateOf(long sec) {
        return Instant.ofEpochSecond(sec).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    int nextId() {
        return nextId++;
    }

    int set(String key) {
        return settings.optInt(key);
    }

    // ---------------- users and sessions ----------------

    User newUser(String nickname) {
        User u = new User();
        u.id = users.size() + 1;
        u.created = now();
        u.nickname = nickname.isEmpty() ? "用户" + u.id : nickname;
        users.put(u.id, u);
        gold(u, set("init_gold"), "注册赠送");
        return u;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    User user(String id) {
        try {
            User u = users.get(Integer.parseInt(id.trim()));
            if (u != null) {
                return u;
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw fail("用户不存在");
    }

    /** Issues a new session token; the user's older tokens then answer -1. */
    String issueToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u.id);
        return u.token;
    }

    User auth(String token) {
        Integer id = tokens.get(token);
        if (id == null) {
            throw new Fail(-2, "您还没有登录，请先登录");
        }
        User u = users.get(id);
        if (!token.equals(u.token)) {
            throw new Fail(-1, "当前账号已在其它设备上登录了，请重新登录");
        }
        return u;
    }

    String newCode(String mobile, int type) {
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        codes.put(mobile + "#" + type, new String[]{code, String.valueOf(now() + 600)});
        lastCodes.put(mobile, code);
        System.out.println("[backend] SMS code for " + mobile + " (type " + type + "): " + code);
        return code;
    }

    /** Checks and uses up a code sent to mobile for one of the given AuthType values. */
    void useCode(String mobile, String code, int... types) {
        for (int t : types) {
            String[] c = codes.get(mobile + "#" + t);
            if (c != null && c[0].equals(code) && now() <= Long.parseLong(c[1])) {
                codes.remove(mobile + "#" + t);
                return;
            }
        }
        throw fail("验证码错误或已过期");
    }

    // ---------------- steps, coins, tries ----------------

    Day day(User u, String day) {
        return u.days.computeIfAbsent(day, d -> new Day());
    }

    int steps(User u) {
        Day d = u.days.get(today());
        return d == null ? 0 : d.count;
    }

    int triesLeft(User u) {
        return Math.max(0, set("compare_count") - day(u, today()).tries);
    }

    /** Adds (amount > 0) or takes (amount < 0) coins and writes the ledger row. */
    void gold(User u, int amount, String reason) {
        u.gold += amount;
        Ledger l = new Ledger();
        l.id = nextId();
        l.uid = u.id;
        l.amount = Math.abs(amount);
        l.add = amount >= 0;
        l.reason = reason;
        l.time = now();
        ledger.add(l);
    }

    /** Moves up to amount coins from loser to winner (never below 0); returns the amount moved. */
    int transfer(User winner, User loser, int amount, String winReason, String loseReason) {
        amount = Math.max(0, Math.min(amount, loser.gold));
        gold(loser, -amount, loseReason);
        gold(winner, amount, winReason);
        return amount;
    }

    /** Steps a user uploaded within (start, end]: increments of the day's cumulative count. */
    int windowSteps(User u, long start, long end) {
        Map<Long, Long> prev = new HashMap<>();
        long sum = 0;
        for (long[] up : u.uploads) {
            long p = prev.getOrDefault(up[1], 0L);
            if (up[2] > p) {
                if (up[0] > start && up[0] <= end) {
                    sum += up[2] - p;
                }
                prev.put(up[1], up[2]);
            }
        }
        return (int) sum;
    }

    // ---------------- friends ----------------

    int[] friendship(User a, User b) {
        return friends.get(Math.min(a.id, b.id) + ":" + Math.max(a.id, b.id));
    }

    boolean isFriend(User a, User b) {
        int[] f = friendship(a, b);
        return f != null && f[1] == 2;
    }

    // ---------------- teams and matches ----------------

    JSONObject team(int id) {
        for (int i = 0; i < teams.length(); i++) {
            if (teams.optJSONObject(i).optInt("id") == id) {
                return teams.optJSONObject(i);
            }
        }
        return null;
    }

    String teamName(int id) {
        JSONObject t = team(id);
        return t == null ? "" : t.optString("name");
    }

    /** Relative image path of a team picture: icon, bg (image_d), name (name icon), mascot. */
    static String teamImage(int id, String kind) {
        return id == 0 ? "" : "/images/team/" + id + "_" + kind + ".png";
    }

    Match match(String id) {
        for (Match m : matches) {
            if (String.valueOf(m.id).equals(id.trim())) {
                return m;
            }
        }
        throw fail("比赛不存在");
    }

    /** ResultType now: 0 not started, 4 in progress, 1/2/3 away win/home win/draw, 5 postponed (no result). */
    int result(Match m) {
        long now = now();
        if (now < m.start) {
            return 0;
        }
        if (now < m.start + MATCH_SECONDS) {
            return 4;
        }
        if (m.score == null) {
            return 5;
        }
        return m.score[0] > m.score[1] ? 2 : m.score[0] < m.score[1] ? 1 : 3;
    }

    /** Score shown now: final after the match, half-time score from its second half on, else 0:0. */
    int[] shownScore(Match m) {
        int r = result(m);
        if (r >= 1 && r <= 3) {
            return m.score;
        }
        if (r == 4 && m.ht != null && now() >= m.start + 60 * 60) {
            return m.ht;
        }
        return new int[]{0, 0};
    }

    /** The winning value of a challenge letter of GuessType type (team id / 0, or 1 odd / 0 even). */
    int outcome(Match m, int type) {
        int[] sc = m.score, ht = m.ht == null ? new int[]{0, 0} : m.ht;
        switch (type) {
            case 1:
                return side(m, sc[0], sc[1]);
            case 2:
                return side(m, ht[0], ht[1]);
            case 3:
                return side(m, sc[0] - ht[0], sc[1] - ht[1]);
            case 7:
                return (sc[0] + sc[1]) % 2;
            default:
                String f = m.first == null ? "" : m.first.optString(type == 4 ? "goal" : type == 5 ? "yellow" : "red");
                return "m".equals(f) ? m.m : "s".equals(f) ? m.s : 0;
        }
    }

    private static int side(Match m, int a, int b) {
        return a > b ? m.m : a < b ? m.s : 0;
    }

    // ---------------- settlement ----------------

    /** Settles guesses and letters of finished matches, expires unanswered PKs and decides finished ones. */
    void settle() {
        for (Bet b : guesses) {
            int r = b.status == 0 ? result(matchById(b.matchId)) : 0;
            if (r >= 1 && r <= 3) {
                finish(b, r == b.value, "竞猜");
            }
        }
        for (Bet b : letters) {
            Match m = matchById(b.matchId);
            int r = b.status == 0 ? result(m) : 0;
            if (r >= 1 && r <= 3) {
                finish(b, outcome(m, b.type) == b.value, "道场战书");
            }
        }
        long now = now();
        for (Pk p : pks) {
            if (p.state == 0 && now > p.created + set("challenge_prepare_time") + set("challenge_during_time")) {
                p.state = 4;
            } else if (p.state == 2 && now >= p.end) {
                User s = users.get(p.sponsor), t = users.get(p.target);
                boolean sponsorWins = windowSteps(s, p.start, p.end) > windowSteps(t, p.start, p.end);
                User w = sponsorWins ? s : t, l = sponsorWins ? t : s;
                p.state = 3;
                p.winner = w.id;
                p.change = transfer(w, l, set("pkCostCoin"), "PK战胜" + l.nickname, "PK输给" + w.nickname);
            }
        }
    }

    private Match matchById(int id) {
        return match(String.valueOf(id));
    }

    private void finish(Bet b, boolean won, String what) {
        b.status = won ? 2 : 1;
        b.change = won ? set("guess_addgold") : b.stake;
        if (won) {
            gold(users.get(b.uid), b.stake + b.change, what + "获胜");
        }
    }

    // ---------------- payment ----------------

    /** The payment notice: marks an unpaid order paid and credits its coins. */
    boolean markPaid(String orderid) {
        for (Order o : orders) {
            if (o.orderid.equals(orderid) && !o.paid) {
                o.paid = true;
                o.time = now();
                gold(users.get(o.uid), o.gold, "充值" + o.gold + "金币");
                return true;
            }
        }
        return false;
    }
}
