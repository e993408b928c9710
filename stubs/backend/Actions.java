// Stand-in for the app's backend server: the actions answered at /app/<action>, each
// computed from the request and the in-memory Store. Returns the envelope's data (object or array) or throws Fail.
package backend;

import static backend.Store.fail;
import static backend.Store.now;
import static backend.Store.obj;
import static backend.Store.put;
import static backend.Store.today;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Store.Bet;
import backend.Store.Compare;
import backend.Store.Day;
import backend.Store.Ledger;
import backend.Store.Match;
import backend.Store.Order;
import backend.Store.Pk;
import backend.Store.User;

class Actions {

    /** One request: its merged parameters (query, form or multipart), uploaded files, and the server's own base URL. */
    static final class Req {
        final Map<String, String> p;
        final Map<String, byte[]> files;
        final String base;
        User user;

        Req(Map<String, String> p, Map<String, byte[]> files, String base) {
            this.p = p;
            this.files = files;
            this.base = base;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** Actions answered without a session (a valid token is still used when sent). */
    private static final Set<String> PUBLIC = Set.of("chapta", "register", "login", "reset_password", "logout",
            "setting", "shop", "team_list", "team_round", "matchlist", "arena", "guessinfo");

    private final Store st;

    Actions(Store st) {
        this.st = st;
    }

    Object run(String action, Req r) {
        st.settle();
        if (PUBLIC.contains(action)) {
            Integer id = st.tokens.get(r.s("token"));
            User u = id == null ? null : st.users.get(id);
            r.user = u != null && r.s("token").equals(u.token) ? u : null;
        } else {
            r.user = st.auth(r.s("token"));
        }
        switch (action) {
            case "chapta": return chapta(r);
            case "register": return register(r);
            case "login": return login(r);
            case "reset_password": return resetPassword(r);
            case "modifydetail": return modifyDetail(r);
            case "logout": return logout(r);
            case "info": return info(r.user);
            case "get_rqtoken": return rqToken(r.user);
            case "position_update": return positionUpdate(r);
            case "setting": return setting();
            case "myteam": return myTeam(r.user);
            case "teamlink": return teamLink(r);
            case "shop": return st.goods;
            case "team_list": return teamList();
            case "fav_team": return favTeam(r);
            case "team_round": return teamRound(r);
            case "person": return person(r);
            case "sportlog": return r.i("page", 1) <= 0 ? new JSONArray() : week(r.user, r.i("page", 1) - 1);
            case "zan": return zan(r);
            case "add_friend": return addFriend(r);
            case "accept_friend": return acceptFriend(r);
            case "del_friend": return delFriend(r);
            case "get_friend": return getFriend(r);
            case "get_avatar": return getAvatar(r);
            case "search_friend": return searchFriend(r);
            case "recommend_friend": return recommendFriend(r);
            case "freshuser": return freshUser(r.user);
            case "compare": return compare(r);
            case "comparelog": return compareLog(r);
            case "challenge": return challenge(r);
            case "accept": return accept(r);
            case "getchallenge": return getChallenge(r);
            case "score": return score(r);
            case "dellog": st.hidden.add(r.user.id + ":" + r.i("type", 0) + ":" + r.s("id")); return obj();
            case "createorder": return createOrder(r);
            case "dui8_login": return obj("url", r.base + "/mall?uid=" + r.user.id);
            case "mygold": return myGold(r);
            case "buylog": return buyLog(r);
            case "gold": return exchange(r);
            case "mission": return mission(r);
            case "domission": return doMission(r);
            case "matchlist": return matchList(r);
            case "guessinfo": return guessInfo(r);
            case "guess": return guess(r);
            case "guesslist": return guessList(r);
            case "arena": return arena(r);
            case "arena_letter": return arenaLetter(r);
            case "myarena": return myArena(r);
            case "rank_friend": return rankFriend(r);
            case "rank_sport": return rank(r, new ArrayList<>(st.users.values()), "count", st::steps);
            case "rank_pk": return rank(r, new ArrayList<>(st.users.values()), "num", u -> pkStats(u)[0]);
            case "rank_arena": return rank(r, new ArrayList<>(st.users.values()), "num", u -> arenaStats(u)[0]);
            case "rank_gold": return rank(r, new ArrayList<>(st.users.values()), "gold", u -> u.gold);
            case "add_advice": return addAdvice(r);
            default: throw fail("未知接口：" + action);
        }
    }

    /** The flat settings of data.json plus the server clock (s). */
    private JSONObject setting() {
        JSONObject o = obj("systemtime", now());
        for (java.util.Iterator<String> k = st.settings.keys(); k.hasNext(); ) {
            String key = k.next();
            put(o, key, st.settings.opt(key));
        }
        return o;
    }

    // ---------------- shared helpers ----------------

    /** One page of rows: page (1-based; ≤ 0 gives []) and pagesize (default 10). */
    static JSONArray page(List<JSONObject> rows, Req r) {
        int page = r.i("page", 1);
        int size = r.i("pagesize", 10);
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); page > 0 && i < Math.min(rows.size(), page * size); i++) {
            a.put(rows.get(i));
        }
        return a;
    }

    private static <T> List<T> newest(List<T> list) {
        List<T> l = new ArrayList<>(list);
        Collections.reverse(l);
        return l;
    }

    private boolean hidden(User u, int delType, int id) {
        return st.hidden.contains(u.id + ":" + delType + ":" + id);
    }

    private static String daytime(long sec) {
        return Store.dateOf(sec).toString();
    }

    private static int rate(int[] winsTotal) {
        return winsTotal[1] == 0 ? 0 : winsTotal[0] * 100 / winsTotal[1];
    }

    private JSONObject session(User u) {
        st.issueToken(u);
        return obj("uid", u.id, "nickname", u.nickname, "sex", u.sex, "avatar", u.avatar, "token", u.token);
    }

    // ---------------- account ----------------

    private JSONObject chapta(Req r) {
        String mobile = r.s("mobile");
        int type = r.i("type", 0);
        if (!mobile.matches("\\d{11}")) {
            throw fail("请输入有效的手机号码");
        }
        if (type < 1 || type > 3) {
            throw fail("验证码类型错误");
        }
        if (type == 1 && st.byMobile(mobile) != null) {
            throw fail("该手机号已注册，请直接登录");
        }
        if (type == 2 && st.byMobile(mobile) == null) {
            throw fail("该手机号还没有注册");
        }
        st.newCode(mobile, type);
        return obj();
    }

    /** Registration (code type 1) or SMS quick login (type 3): creates the user or logs the known one in. */
    private JSONObject register(Req r) {
        String mobile = r.s("mobile");
        st.useCode(mobile, r.s("auth_code"), 1, 3);
        User u = st.byMobile(mobile);
        if (u == null) {
            if (r.s("password").isEmpty()) {
                throw fail("密码不能为空");
            }
            u = st.newUser("用户" + mobile.substring(7));
            u.mobile = mobile;
            u.password = r.s("password");
        }
        return session(u);
    }

    /** type = LoginType title: MOBILE (mobile, password) or WECHAT/QQ/WEIBO (openid, access_token, nickname, avatar). */
    private JSONObject login(Req r) {
        String type = r.s("type").toUpperCase();
        User u;
        if (type.equals("MOBILE")) {
            u = st.byMobile(r.s("mobile"));
            if (u == null || !u.password.equals(r.s("password"))) {
                throw fail("手机号或密码错误");
            }
        } else if (type.equals("WECHAT") || type.equals("QQ") || type.equals("WEIBO")) {
            if (r.s("openid").isEmpty()) {
                throw fail("授权失败，请重试");
            }
            String key = type + ":" + r.s("openid");
            u = null;
            for (User x : st.users.values()) {
                if (x.third.equals(key)) {
                    u = x;
                }
            }
            if (u == null) {
                u = st.newUser(r.s("nickname"));
                u.third = key;
                u.avatar = r.s("avatar").startsWith("/") ? r.s("avatar") : "";
            }
        } else {
            throw fail("不支持的登录方式");
        }
        return session(u);
    }

    private JSONObject resetPassword(Req r) {
        st.useCode(r.s("mobile"), r.s("auth_code"), 2);
        User u = st.byMobile(r.s("mobile"));
        if (u == null || r.s("password").isEmpty()) {
            throw fail(u == null ? "该手机号还没有注册" : "密码不能为空");
        }
        u.password = r.s("password");
        u.token = null;
        st.tokens.values().removeIf(id -> id == u.id);
        return obj();
    }

    private JSONObject modifyDetail(Req r) {
        User u = r.user;
        if (!r.s("nickname").isEmpty()) {
            u.nickname = r.s("nickname");
        }
        u.sex = r.i("sex", u.sex);
        byte[] avatar = r.files.get("avatar");
        if (avatar != null && avatar.length > 0) {
            u.avatar = "/uploads/avatar/" + u.id + ".jpg";
            st.files.put(u.avatar, avatar);
        }
        return obj("nickname", u.nickname, "sex", u.sex, "avatar", u.avatar);
    }

    private JSONObject logout(Req r) {
        if (r.user != null) {
            st.tokens.remove(r.user.token);
            r.user.token = null;
        }
        return obj();
    }

    private JSONObject info(User u) {
        // clear = 1: the user's last step upload was on an earlier day, so the client's count is stale.
        boolean clear = u.lastUploadDay != null && u.lastUploadDay.compareTo(today()) < 0;
        if (clear) {
            u.lastUploadDay = today();
        }
        List<User> all = sorted(new ArrayList<>(st.users.values()), st::steps);
        return obj("userid", u.id, "nickname", u.nickname, "sex", u.sex, "avatar", u.avatar,
                "rank", all.indexOf(u) + 1, "gold", u.gold, "compare_count", st.triesLeft(u),
                "walk_count", st.steps(u), "clear", clear ? 1 : 0);
    }

    private JSONObject rqToken(User u) {
        return obj("token", u.id + ":" + Long.toHexString(Double.doubleToLongBits(Math.random())));
    }

    // ---------------- steps ----------------

    /** Stores the day's count as the max of uploads; clear = 1 when the day changed since the last upload and
     *  the client's count still goes on from that day (not reset at midnight): it then belongs to the earlier day. */
    private JSONObject positionUpdate(Req r) {
        User u = r.user;
        String today = today();
        int count = Math.max(0, r.i("count", 0));
        boolean clear = u.lastUploadDay != null && u.lastUploadDay.compareTo(today) < 0
                && count >= st.day(u, u.lastUploadDay).count;
        String dayKey = clear ? u.lastUploadDay : today;
        Day d = st.day(u, dayKey);
        d.count = Math.max(d.count, count);
        u.uploads.add(new long[]{now(), LocalDate.parse(dayKey).toEpochDay(), count});
        u.lastUploadDay = today;
        if (!r.s("x").isEmpty()) {
            u.x = r.s("x");
        }
        return obj("clear", clear ? 1 : 0, "count", st.steps(u));
    }

    /** Week k back from the current one (Monday-Sunday), 7 MyStep rows newest first; [] before the user existed. */
    private JSONArray week(User u, int k) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(k);
        JSONArray a = new JSONArray();
        if (monday.plusDays(6).isBefore(Store.dateOf(u.created))) {
            return a;
        }
        for (int i = 6; i >= 0; i--) {
            LocalDate d = monday.plusDays(i);
            Day day = u.days.get(d.toString());
            a.put(obj("id", d.toEpochDay(), "count", day == null ? 0 : day.count, "daytime", d.toString(),
                    "updatetime", d.atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond()));
        }
        return a;
    }

    // ---------------- teams ----------------

    private JSONObject myTeam(User u) {
        JSONObject o = obj("teamid", u.teamId, "image_d", Store.teamImage(u.teamId, "bg"));
        // The team's first match not yet over, else its last one.
        Match m = null;
        List<Match> list = new ArrayList<>(st.matches);
        list.sort(Comparator.comparingLong(x -> x.start));
        for (Match x : list) {
            if (x.m == u.teamId || x.s == u.teamId) {
                m = x;
                if (x.start + Store.MATCH_SECONDS > now()) {
                    break;
                }
            }
        }
        if (m != null) {
            int[] sc = st.shownScore(m);
            put(o, "team_m", m.m, "team_s", m.s, "name_m", st.teamName(m.m), "name_s", st.teamName(m.s),
                    "team_m_icon", Store.teamImage(m.m, "icon"), "team_s_icon", Store.teamImage(m.s, "icon"),
                    "team_m_nameicon", Store.teamImage(m.m, "name"), "team_s_nameicon", Store.teamImage(m.s, "name"),
                    "team_m_mascot", Store.teamImage(m.m, "mascot"), "team_s_mascot", Store.teamImage(m.s, "mascot"),
                    "starttime", m.start, "score_m", sc[0], "score_s", sc[1], "result", st.result(m));
        }
        return o;
    }

    private JSONObject teamLink(Req r) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"shop", "website", "ladder", "match", "news"}) {
            put(o, k, r.user.teamId == 0 ? "" : r.base + st.links.optString(k).replace("{id}", "" + r.user.teamId));
        }
        return o;
    }

    private JSONObject teamRow(JSONObject t) {
        int id = t.optInt("id");
        return obj("teamid", id, "teamname", t.optString("name"), "groupname", t.optString("group"),
                "teamicon", Store.teamImage(id, "icon"), "image_d", Store.teamImage(id, "bg"));
    }

    private JSONArray teamList() {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (int i = 0; i < st.teams.length(); i++) {
            JSONObject t = st.teams.optJSONObject(i);
            groups.computeIfAbsent(t.optString("group"), g -> new JSONArray()).put(teamRow(t));
        }
        JSONArray a = new JSONArray();
        groups.forEach((g, teams) -> a.put(obj("group", g, "data", teams)));
        return a;
    }

    private JSONObject favTeam(Req r) {
        if (st.team(r.i("teamid", 0)) == null) {
            throw fail("球队不存在");
        }
        r.user.teamId = r.i("teamid", 0);
        return obj("teamid", r.user.teamId);
    }

    /** Fixtures in kickoff order: the user's team's matches, or all when no team is chosen. */
    private JSONArray teamRound(Req r) {
        int team = r.user == null ? 0 : r.user.teamId;
        List<Match> list = new ArrayList<>(st.matches);
        list.sort(Comparator.comparingLong(m -> m.start));
        JSONArray a = new JSONArray();
        for (Match m : list) {
            if (team == 0 || m.m == team || m.s == team) {
                int[] sc = st.shownScore(m);
                a.put(obj("roundname", "第" + m.round + "轮", "team_m", st.teamName(m.m), "team_s", st.teamName(m.s),
                        "team_m_icon", Store.teamImage(m.m, "icon"), "team_s_icon", Store.teamImage(m.s, "icon"),
                        "score_m", sc[0], "score_s", sc[1], "result", st.result(m), "matchtime", m.start,
                        "week", "星期" + "一二三四五六日".charAt(Store.dateOf(m.start).getDayOfWeek().getValue() - 1)));
            }
        }
        return a;
    }

    // ---------------- profile and friends ----------------

    /** {wins, total} of compares and finished PKs. */
    private int[] pkStats(User u) {
        int wins = 0, total = 0;
        for (Compare c : st.compares) {
            if (c.uid == u.id || c.opp == u.id) {
                total++;
                wins += (c.uid == u.id) == c.win ? 1 : 0;
            }
        }
        for (Pk p : st.pks) {
            if (p.state == 3 && (p.sponsor == u.id || p.target == u.id)) {
                total++;
                wins += p.winner == u.id ? 1 : 0;
            }
        }
        return new int[]{wins, total};
    }

    /** {wins, settled} of the user's challenge letters. */
    private int[] arenaStats(User u) {
        int wins = 0, total = 0;
        for (Bet b : st.letters) {
            if (b.uid == u.id && b.status != 0) {
                total++;
                wins += b.status == 2 ? 1 : 0;
            }
        }
        return new int[]{wins, total};
    }

    private JSONObject person(Req r) {
        User t = st.user(r.s("targetid")), me = r.user;
        int max = 0, total = 0, days = 0;
        for (Day d : t.days.values()) {
            max = Math.max(max, d.count);
            total += d.count;
            days += d.count > 0 ? 1 : 0;
        }
        // pkCount: compares between the two today plus their open PKs (hides the challenge button).
        int pkCount = 0;
        for (Compare c : st.compares) {
            boolean pair = c.uid == me.id && c.opp == t.id || c.uid == t.id && c.opp == me.id;
            pkCount += pair && daytime(c.time).equals(today()) ? 1 : 0;
        }
        for (Pk p : st.pks) {
            boolean pair = p.sponsor == me.id && p.target == t.id || p.sponsor == t.id && p.target == me.id;
            pkCount += pair && (p.state == 0 || p.state == 2) ? 1 : 0;
        }
        return obj("userid", t.id, "nickname", t.nickname, "sex", t.sex, "avatar", t.avatar, "gold", t.gold,
                "isfriend", st.isFriend(me, t) ? 1 : 0, "pkCount", pkCount, "teamicon", Store.teamImage(t.teamId, "icon"),
                "teamname", st.teamName(t.teamId), "pk_rate", rate(pkStats(t)), "arena_rate", rate(arenaStats(t)),
                "maxcount", max, "totalcount", total, "allday", days, "zan", t.zan, "data", week(t, 0));
    }

    private JSONObject zan(Req r) {
        User t = st.user(r.s("targetid"));
        if (t == r.user) {
            throw fail("您不能给自己点赞");
        }
        if (!st.likes.add(r.user.id + ":" + t.id + ":" + today())) {
            throw fail("今天已经赞过了");
        }
        t.zan++;
        return obj("zan", t.zan);
    }

    private static final android.icu.text.AlphabeticIndex.ImmutableIndex<Object> INDEX =
            new android.icu.text.AlphabeticIndex<Object>(java.util.Locale.CHINESE).buildImmutableIndex();

    /** Index letter of a nickname: its (pinyin) initial A-Z, a leading digit as such (the app's "#" section
     *  finds digits), else "#". */
    static String nameCh(String nickname) {
        if (nickname.isEmpty() || Character.isDigit(nickname.charAt(0))) {
            return nickname.isEmpty() ? "#" : nickname.substring(0, 1);
        }
        String label = INDEX.getBucket(INDEX.getBucketIndex(nickname)).getLabel();
        return label.matches("[A-Z]") ? label : "#";
    }

    private JSONObject friendRow(User u, User me) {
        return obj("userid", u.id, "nickname", u.nickname, "name_ch", nameCh(u.nickname),
                "sex", u.sex, "avatar", u.avatar, "gold", u.gold, "isFriend", st.isFriend(u, me), "kf", 0);
    }

    /** Tells the other user, as the app's server does through the IM server: a notice (no chat message) of JSON
     *  {type (MessageType 1000-1003), userid, nickname, sex, avatar} about the sender. */
    private static void push(User from, User to, int type) {
        io.rong.imlib.ImServerStandIn.notice(String.valueOf(from.id), String.valueOf(to.id), obj("type", type,
                "userid", from.id, "nickname", from.nickname, "sex", from.sex, "avatar", from.avatar).toString());
    }

    private JSONObject addFriend(Req r) {
        User f = st.user(r.s("friendid")), me = r.user;
        if (f == me) {
            throw fail("不能添加自己为好友");
        }
        int[] fs = st.friendship(me, f);
        if (fs != null && fs[1] == 2) {
            throw fail("你们已经是好友了");
        }
        if (fs != null && fs[1] == 0 && fs[0] == me.id) {
            throw fail("已经发送过好友请求，请等待对方同意");
        }
        // A request while the other side's request is pending makes the two friends.
        int status = fs != null && fs[1] == 0 ? 2 : 0;
        st.friends.put(Math.min(me.id, f.id) + ":" + Math.max(me.id, f.id), new int[]{me.id, status});
        push(me, f, status == 2 ? 1002 : 1000);
        return obj();
    }

    private JSONObject acceptFriend(Req r) {
        User f = st.user(r.s("friendid"));
        int[] fs = st.friendship(r.user, f);
        int answer = r.i("status", 0);
        if (fs == null || fs[1] != 0 || fs[0] != f.id || (answer != 1 && answer != 2)) {
            throw fail("没有待处理的好友请求");
        }
        fs[1] = answer;
        push(r.user, f, answer == 2 ? 1002 : 1001);
        return obj();
    }

    private JSONObject delFriend(Req r) {
        User f = st.user(r.s("friendid"));
        if (!st.isFriend(r.user, f)) {
            throw fail("对方不是你的好友");
        }
        st.friends.remove(Math.min(r.user.id, f.id) + ":" + Math.max(r.user.id, f.id));
        push(r.user, f, 1003);
        return obj();
    }

    /** status 2: my friends; 0: requests waiting for my answer; 1: refused requests. Sorted by index letter. */
    private JSONArray getFriend(Req r) {
        int status = r.i("status", 2);
        List<JSONObject> rows = new ArrayList<>();
        for (User u : st.users.values()) {
            int[] fs = u == r.user ? null : st.friendship(u, r.user);
            if (fs != null && fs[1] == status && (status == 2 || fs[0] == u.id)) {
                rows.add(friendRow(u, r.user));
            }
        }
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("name_ch"))
                .thenComparing(o -> o.optString("nickname")));
        return new JSONArray(rows);
    }

    private JSONArray getAvatar(Req r) {
        JSONArray a = new JSONArray();
        for (String id : new java.util.LinkedHashSet<>(List.of(r.s("userid").split(",")))) {
            try {
                User u = st.user(id);
                a.put(obj("userid", u.id, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex));
            } catch (Store.Fail e) {
                // unknown id: skipped
            }
        }
        return a;
    }

    private JSONArray searchFriend(Req r) {
        String key = r.s("keyword");
        List<JSONObject> rows = new ArrayList<>();
        for (User u : newest(new ArrayList<>(st.users.values()))) {
            if (!key.isEmpty() && u != r.user && (u.nickname.contains(key) || u.mobile.equals(key))) {
                rows.add(friendRow(u, r.user));
            }
        }
        return page(rows, r);
    }

    private JSONArray recommendFriend(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (User u : newest(new ArrayList<>(st.users.values()))) {
            if (u != r.user && !st.isFriend(u, r.user)) {
                rows.add(friendRow(u, r.user));
            }
        }
        return page(rows, r);
    }

    // ---------------- compare and PK ----------------

    private JSONArray freshUser(User me) {
        List<User> others = new ArrayList<>(st.users.values());
        others.remove(me);
        Collections.shuffle(others);
        JSONArray a = new JSONArray();
        for (User u : others.subList(0, Math.min(6, others.size()))) {
            a.put(obj("userid", u.id, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex, "count", st.steps(u)));
        }
        return a;
    }

    /** Winner = more steps today; compare_addgold (win) / compare_lostgold (loss) moves between the two. */
    private JSONObject compare(Req r) {
        User me = r.user, o = st.user(r.s("uid"));
        int hour = LocalTime.now().getHour();
        if (o == me) {
            throw fail("不能和自己比");
        }
        if (hour < st.set("compare_starttime") || hour >= st.set("compare_endtime")) {
            throw fail("大家都休息啦，" + st.set("compare_starttime") + "点以后再来吧。");
        }
        if (st.triesLeft(me) < 1) {
            throw fail("你今天的pk次数已经用完了，明天再来吧。");
        }
        if (me.gold < st.set("compare_addgold")) {
            throw fail("金币不足" + st.set("compare_addgold") + "金币，请充值");
        }
        boolean win = st.steps(me) > st.steps(o);
        int change = win ? st.transfer(me, o, st.set("compare_addgold"), "武馆挑战" + o.nickname + "获胜", "被" + me.nickname + "挑战")
                : st.transfer(o, me, st.set("compare_lostgold"), "武馆应战" + me.nickname + "获胜", "武馆挑战" + o.nickname + "失败");
        st.day(me, today()).tries++;
        Compare c = new Compare();
        c.id = st.nextId();
        c.uid = me.id;
        c.opp = o.id;
        c.win = win;
        c.change = change;
        c.time = now();
        st.compares.add(c);
        return obj("compare_count", st.triesLeft(me), "gold", me.gold, "iswin", win ? 1 : 0, "change", change);
    }

    /** Object form (MyForceRecordActivity, reachable); the unreferenced MyAbuseActivity sends the same request
     *  and would want an array. */
    private JSONObject compareLog(Req r) {
        User me = r.user;
        List<JSONObject> rows = new ArrayList<>();
        int wins = 0, total = 0;
        for (Compare c : newest(st.compares)) {
            if (c.uid != me.id && c.opp != me.id) {
                continue;
            }
            boolean mine = c.uid == me.id, won = mine == c.win;
            User other = st.users.get(mine ? c.opp : c.uid);
            total++;
            wins += won ? 1 : 0;
            rows.add(obj("nickname", other.nickname, "avatar", other.avatar, "gold", c.change,
                    "result", won ? 2 : 1, "from", other.id, "daytime", daytime(c.time),
                    "updatetime", c.time, "reason", mine ? "挑战" + other.nickname : "被" + other.nickname + "挑战"));
        }
        return obj("win_rate", total == 0 ? 0 : wins * 100 / total, "win_num", wins, "total", total, "data", page(rows, r));
    }

    private JSONObject challenge(Req r) {
        User me = r.user, t = st.user(r.s("targetid"));
        if (t == me) {
            throw fail("不能挑战自己");
        }
        for (Pk p : st.pks) {
            boolean pair = p.sponsor == me.id && p.target == t.id || p.sponsor == t.id && p.target == me.id;
            if (pair && (p.state == 0 || p.state == 2)) {
                throw fail("你们之间已有未结束的挑战");
            }
        }
        if (me.gold < st.set("pkCostCoin")) {
            throw fail("金币不足" + st.set("pkCostCoin") + "金币，请充值");
        }
        Pk p = new Pk();
        p.id = st.nextId();
        p.sponsor = me.id;
        p.target = t.id;
        p.created = now();
        st.pks.add(p);
        return obj("cid", p.id);
    }

    /** status 2 accepts (running from now + challenge_prepare_time for challenge_during_time), 1 refuses. */
    private JSONObject accept(Req r) {
        int answer = r.i("status", 0);
        for (Pk p : st.pks) {
            if (String.valueOf(p.id).equals(r.s("cid")) && p.target == r.user.id && p.state == 0 && (answer == 1 || answer == 2)) {
                p.state = answer == 2 ? 2 : 1;
                p.start = now() + st.set("challenge_prepare_time");
                p.end = p.start + st.set("challenge_during_time");
                return obj();
            }
        }
        throw fail("挑战不存在或已处理");
    }

    /** MyPK rows, in the keys MyPK.parse reads (times in s, status relative to the viewer). */
    private JSONArray getChallenge(Req r) {
        User me = r.user;
        List<JSONObject> rows = new ArrayList<>();
        for (Pk p : newest(st.pks)) {
            boolean sponsor = p.sponsor == me.id;
            if ((!sponsor && p.target != me.id) || hidden(me, 4, p.id)) {
                continue;
            }
            User o = st.users.get(sponsor ? p.target : p.sponsor);
            int status = p.state == 0 ? (sponsor ? 0 : 4) : p.state == 1 ? (sponsor ? 2 : 3) : p.state == 2 ? 5
                    : p.state == 3 ? (p.winner == me.id ? 6 : 7) : 8;
            long start = p.state == 0 || p.state == 4 ? p.created + st.set("challenge_prepare_time") : p.start;
            long end = p.state == 0 || p.state == 4 ? start + st.set("challenge_during_time") : p.end;
            int coins = p.state == 3 ? p.change : st.set("pkCostCoin");
            rows.add(obj("id", p.id, "cid", p.id, "userid", o.id, "nickname", o.nickname, "avatar", o.avatar,
                    "status", status, "issponsor", sponsor ? 1 : 0, "gold", coins, "updatetime", p.created,
                    "starttime", start, "endtime", end));
        }
        return page(rows, r);
    }

    /** The other user's steps inside the latest running/finished PK window between us, else today's steps. */
    private JSONObject score(Req r) {
        User o = st.user(r.s("uid")), me = r.user;
        for (Pk p : newest(st.pks)) {
            boolean pair = p.sponsor == me.id && p.target == o.id || p.sponsor == o.id && p.target == me.id;
            if (pair && (p.state == 2 || p.state == 3)) {
                return obj("count", st.windowSteps(o, p.start, Math.min(p.end, now())));
            }
        }
        return obj("count", st.steps(o));
    }

    // ---------------- coins ----------------

    private JSONObject createOrder(Req r) {
        for (int i = 0; i < st.goods.length(); i++) {
            JSONObject g = st.goods.optJSONObject(i);
            if (g.optString("id").equals(r.s("id"))) {
                Order o = new Order();
                o.id = st.nextId();
                o.uid = r.user.id;
                o.gold = g.optInt("gold");
                o.money = Math.round(g.optDouble("price") * 100);
                o.time = now();
                o.orderid = "MS" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(java.time.LocalDateTime.now()) + o.id;
                st.orders.add(o);
                return obj("orderid", o.orderid, "money", o.money, "name", o.gold + "金币",
                        "url", r.base + "/pay/notify?orderid=" + o.orderid);
            }
        }
        throw fail("商品不存在");
    }

    /** Object form (MyCoinRecordActivity, reachable); the unreferenced MyCoinActivity sends the same request and
     *  would want an array. */
    private JSONObject myGold(Req r) {
        int total = 0, used = 0;
        List<JSONObject> rows = new ArrayList<>();
        for (Ledger l : newest(st.ledger)) {
            if (l.uid != r.user.id) {
                continue;
            }
            total += l.add ? l.amount : 0;
            used += l.add ? 0 : l.amount;
            rows.add(obj("daytime", daytime(l.time), "reason", l.reason, "gold", l.amount,
                    "isadd", l.add ? 1 : 0, "updatetime", l.time));
        }
        return obj("gold", r.user.gold, "total", total, "used", used, "data", page(rows, r));
    }

    private JSONArray buyLog(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Order o : newest(st.orders)) {
            if (o.uid == r.user.id && o.paid) {
                rows.add(obj("id", o.id, "updatetime", o.time, "money", o.money / 100.0, "gold", o.gold));
            }
        }
        return page(rows, r);
    }

    /** Converts count of today's not yet converted steps into coins at gain_rate steps per coin. */
    private JSONObject exchange(Req r) {
        int count = r.i("count", 0), rate = st.set("gain_rate");
        Day d = st.day(r.user, today());
        if (count < rate || count > d.count - d.converted) {
            throw fail("剩余步数不够对换金币");
        }
        int coins = count / rate;
        d.converted += coins * rate;
        st.gold(r.user, coins, "步数兑换金币");
        return obj("gold", r.user.gold, "change", coins);
    }

    // ---------------- tasks ----------------

    /** Progress by task type: 1 today's steps, 2 all-time steps, 10 app versionCode reaches param (0/1). */
    private int progress(User u, JSONObject t, Req r) {
        switch (t.optInt("type")) {
            case 1:
                return st.steps(u);
            case 2:
                return u.days.values().stream().mapToInt(d -> d.count).sum();
            case 10:
                return r.i("versionCode", 0) >= t.optInt("param") ? 1 : 0;
            default:
                return 0;
        }
    }

    private String claimKey(User u, JSONObject t) {
        return u.id + ":" + t.optInt("id") + ":" + (t.optInt("tab") == 0 ? today() : "once");
    }

    private JSONArray mission(Req r) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < st.tasks.length(); i++) {
            JSONObject t = st.tasks.optJSONObject(i);
            if (t.optInt("tab") != r.i("type", 0)) {
                continue;
            }
            int cur = progress(r.user, t, r);
            boolean claimed = st.claims.contains(claimKey(r.user, t));
            boolean over = t.optInt("tab") == 0 ? claimed : claimed || cur < t.optInt("count");
            a.put(obj("id", t.optInt("id"), "icon", "/images/task/" + t.optInt("id") + ".png", "type", t.optInt("type"),
                    "name", t.optString("name"), "step", t.optString("step"), "info", t.optString("info"),
                    "title", t.optString("title"), "current_count", cur, "count", t.optInt("count"),
                    "param", t.optInt("param"), "isover", over ? 1 : 0));
        }
        return a;
    }

    /** Daily tasks are named by (type, count), special ones by id. */
    private JSONObject doMission(Req r) {
        for (int i = 0; i < st.tasks.length(); i++) {
            JSONObject t = st.tasks.optJSONObject(i);
            boolean daily = t.optInt("tab") == 0;
            boolean named = !r.s("id").isEmpty() && !daily ? t.optString("id").equals(r.s("id"))
                    : daily && r.s("id").isEmpty() && t.optInt("type") == r.i("type", -1) && t.optInt("count") == r.i("count", -1);
            if (!named) {
                continue;
            }
            if (progress(r.user, t, r) < t.optInt("count")) {
                throw fail("任务还没有完成");
            }
            if (!st.claims.add(claimKey(r.user, t))) {
                throw fail("奖励已经领取过了");
            }
            st.gold(r.user, t.optInt("gold"), "完成任务：" + (t.optInt("type") == 10 ? t.optString("info")
                    : t.optString("name") + t.optString("step")));
            return obj("gold", r.user.gold);
        }
        throw fail("任务不存在");
    }

    // ---------------- football ----------------

    /** date as yyyy-MM-dd; missing → today. Matches in kickoff order. */
    private List<Match> matchesOn(Req r) {
        String s = r.s("date");
        LocalDate d;
        if (s.isEmpty()) {
            d = LocalDate.now();
        } else {
            try {
                d = LocalDate.parse(s);
            } catch (RuntimeException e) {
                throw fail("日期格式错误");
            }
        }
        List<Match> list = new ArrayList<>();
        for (Match m : st.matches) {
            if (Store.dateOf(m.start).equals(d)) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingLong(m -> m.start));
        return list;
    }

    private JSONObject matchRow(Match m) {
        return obj("id", m.id, "scheduleid", m.round, "matchname", m.league + " 第" + m.round + "轮",
                "team_mid", m.m, "team_sid", m.s, "team_m", st.teamName(m.m), "team_s", st.teamName(m.s),
                "team_m_logo", Store.teamImage(m.m, "icon"), "team_s_logo", Store.teamImage(m.s, "icon"),
                "starttime", m.start, "result", st.result(m));
    }

    private JSONArray matchList(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Match m : matchesOn(r)) {
            Bet g = null;
            for (Bet b : st.guesses) {
                g = r.user != null && b.uid == r.user.id && b.matchId == m.id ? b : g;
            }
            int[] sc = st.shownScore(m);
            rows.add(put(matchRow(m), "myresult", g == null ? 0 : g.value, "hasguess", g == null ? 0 : 1,
                    "gold", g == null ? 0 : g.stake, "changegold", g == null ? 0 : g.change,
                    "score_m", sc[0], "score_s", sc[1]));
        }
        return page(rows, r);
    }

    /** Share of users' picks per ResultType ("1" away, "2" home, "3" draw); the data's odds before any pick. */
    private JSONObject guessInfo(Req r) {
        Match m = st.match(r.s("matchid"));
        int[] n = new int[4];
        for (Bet b : st.guesses) {
            n[b.matchId == m.id ? b.value : 0]++;
        }
        int total = n[1] + n[2] + n[3];
        JSONObject o = new JSONObject();
        for (int k = 1; k <= 3; k++) {
            String base = m.odds == null ? "33%" : m.odds.optString("" + k, "33%");
            put(o, "" + k, total == 0 ? base : Math.round(n[k] * 100.0 / total) + "%");
        }
        return o;
    }

    private JSONObject guess(Req r) {
        Match m = st.match(r.s("matchid"));
        User me = r.user;
        int pick = r.i("result", 0), stake = st.set("guess_gold");
        if (pick < 1 || pick > 3) {
            throw fail("请选择竞猜结果");
        }
        if (now() >= m.start - st.set("guess_limittime") * 60L) {
            throw fail("已经过了竞猜截止时间，不能参加竞猜");
        }
        for (Bet b : st.guesses) {
            if (b.uid == me.id && b.matchId == m.id) {
                throw fail("您已经参与过本场竞猜");
            }
        }
        if (st.triesLeft(me) < 1) {
            throw fail("您今天已经没有竞猜机会了，明天再来吧");
        }
        if (me.gold < Math.max(stake, st.set("guess_count"))) {
            throw fail("您剩余的当前金币不足");
        }
        st.day(me, today()).tries++;
        st.guesses.add(bet(me, m, 0, pick, stake));
        st.gold(me, -stake, "竞猜" + st.teamName(m.m) + "VS" + st.teamName(m.s));
        return obj("gold", me.gold);
    }

    private Bet bet(User u, Match m, int type, int value, int stake) {
        Bet b = new Bet();
        b.id = st.nextId();
        b.uid = u.id;
        b.matchId = m.id;
        b.type = type;
        b.value = value;
        b.stake = stake;
        b.time = now();
        return b;
    }

    private JSONArray guessList(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Bet b : newest(st.guesses)) {
            if (b.uid == r.user.id) {
                Match m = st.match("" + b.matchId);
                rows.add(obj("id", b.id, "team_m", st.teamName(m.m), "team_s", st.teamName(m.s), "updatetime", b.time,
                        "status", b.status, "result", b.value, "gold", b.stake, "changegold", b.change));
            }
        }
        return page(rows, r);
    }

    private JSONArray arena(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Match m : matchesOn(r)) {
            int letters = 0, mine = 0, stake = 0;
            for (Bet b : st.letters) {
                if (b.matchId == m.id) {
                    letters++;
                    boolean own = r.user != null && b.uid == r.user.id;
                    mine += own ? 1 : 0;
                    stake += own ? b.stake : 0;
                }
            }
            int res = st.result(m);
            JSONObject o = put(matchRow(m), "hasguess", mine > 0 ? 1 : 0, "gold", stake, "letter_num", letters,
                    "live_url", res == 4 ? r.base + "/web/live?match=" + m.id : "");
            if (res >= 1 && res <= 4) {
                put(o, "score_m", st.shownScore(m)[0], "score_s", st.shownScore(m)[1]);
            }
            rows.add(o);
        }
        return page(rows, r);
    }

    private JSONObject arenaLetter(Req r) {
        Match m = st.match(r.s("matchid"));
        User me = r.user;
        int type = r.i("type", 0), stake = st.set("guess_gold");
        if (st.result(m) != 0) {
            throw fail("比赛已经开始，不能下战书");
        }
        if (type < 1 || type > 7) {
            throw fail("战书类型错误");
        }
        for (Bet b : st.letters) {
            if (b.uid == me.id && b.matchId == m.id && b.type == type) {
                throw fail("这一项您已经下过战书了");
            }
        }
        if (me.gold < stake) {
            throw fail("您剩余的当前金币不足");
        }
        st.letters.add(bet(me, m, type, r.i("value", 0), stake));
        st.gold(me, -stake, "道场战书" + st.teamName(m.m) + "VS" + st.teamName(m.s));
        return obj("gold", me.gold);
    }

    private JSONObject myArena(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Bet b : newest(st.letters)) {
            if (b.uid != r.user.id) {
                continue;
            }
            Match m = st.match("" + b.matchId);
            // The pick as ResultType: home side 2, away side 1, 0 (draw/none) 3; odd/even (type 7) has none (0).
            int pick = b.type == 7 ? 0 : b.value == m.m ? 2 : b.value == m.s ? 1 : 3;
            rows.add(obj("id", b.id, "team_m", st.teamName(m.m), "team_s", st.teamName(m.s), "status", b.status,
                    "type", b.type, "result", pick, "gold", b.stake, "changegold", b.change, "avatar", r.user.avatar,
                    "daytime", daytime(b.time), "updatetime", b.time));
        }
        int[] s = arenaStats(r.user);
        return obj("win_rate", rate(s), "win_num", s[0], "total", s[1], "data", page(rows, r));
    }

    // ---------------- ranks and feedback ----------------

    private static List<User> sorted(List<User> list, ToIntFunction<User> score) {
        list.sort(Comparator.comparingInt(score).reversed().thenComparingInt(u -> u.id));
        return list;
    }

    private JSONArray rank(Req r, List<User> list, String key, ToIntFunction<User> score) {
        List<JSONObject> rows = new ArrayList<>();
        for (User u : sorted(list, score)) {
            rows.add(obj("userid", u.id, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex,
                    "teamname", st.teamName(u.teamId), "teamicon", Store.teamImage(u.teamId, "icon"),
                    "rank", rows.size() + 1, key, score.applyAsInt(u)));
        }
        return page(rows, r);
    }

    /** Me and my friends by today's steps; empty when I have no friends. */
    private JSONArray rankFriend(Req r) {
        List<User> list = new ArrayList<>();
        for (User u : st.users.values()) {
            if (u == r.user || st.isFriend(u, r.user)) {
                list.add(u);
            }
        }
        return rank(r, list.size() > 1 ? list : new ArrayList<User>(), "count", st::steps);
    }

    private JSONObject addAdvice(Req r) {
        if (r.s("content").isEmpty()) {
            throw fail("亲，你还没有填写意见呢");
        }
        st.feedback.add(obj("userid", r.user.id, "content", r.s("content"), "contact", r.s("contact"),
                "info", r.s("info"), "time", now()));
        return obj();
    }
}
