// Stand-in for WeChat's and Weibo's open API hosts (api.weixin.qq.com, api.weibo.com), which can't be reached
// here: an HTTPS server (JDK com.sun.net.httpserver) on port 443 at the address that those names resolve to,
// serving the three paths that the app calls. Its certificate (openapi.p12 beside it, which the test JVM also
// trusts) names both hosts. A run sets up WeChat's users with the codes issued for them, and Weibo's users with
// their tokens and friends; stop() forgets them.
package openapi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.BackendServer;

public class OpenApiServer {

    private static final String[] HOSTS = {"api.weixin.qq.com", "api.weibo.com"};
    private static final String KEYSTORE = "stubs/openapi/openapi.p12";
    private static final char[] PASSWORD = "openapi".toCharArray();

    private static final List<HttpsServer> servers = new ArrayList<>();
    /** WeChat: issued code → WeChat user, the codes already used, and each WeChat user's {openid, unionid}. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final Set<String> usedCodes = new HashSet<>();
    private static final Map<String, String[]> wechatIds = new HashMap<>();
    /** Weibo: users by uid. */
    private static final Map<Long, WeiboUser> weibo = new HashMap<>();

    private static class WeiboUser {
        long uid;
        String screenName, gender, avatar, token;
        long[] friends;
        final List<String> statuses = new ArrayList<>();
    }

    /** Starts the stand-in with no users (stopping a running one). */
    public static synchronized void start() {
        stop();
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            // The default provider's TLS: under Robolectric that is Conscrypt, whose server engine takes these keys.
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            Set<InetAddress> addresses = new LinkedHashSet<>();
            for (String host : HOSTS) {
                addresses.add(InetAddress.getByName(host));
            }
            for (InetAddress address : addresses) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                https.createContext("/", OpenApiServer::handle);
                https.start();
                servers.add(https);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot start the open API stand-in", e);
        }
    }

    public static synchronized void stop() {
        for (HttpsServer https : servers) {
            https.stop(0);
        }
        servers.clear();
        codes.clear();
        usedCodes.clear();
        wechatIds.clear();
        weibo.clear();
    }

    /** WeChat issues code for its user wechatUser, as it does when that user agrees to sign in to the app. */
    public static synchronized void issueWechatCode(String code, String wechatUser) {
        codes.put(code, wechatUser);
    }

    /** A Weibo user, the token that the user signed in with, and the user's friends (uids of other such users). */
    public static synchronized void addWeiboUser(long uid, String screenName, String gender, String avatar,
                                                 String token, long... friends) {
        WeiboUser u = new WeiboUser();
        u.uid = uid;
        u.screenName = screenName;
        u.gender = gender;
        u.avatar = avatar;
        u.token = token;
        u.friends = friends;
        weibo.put(uid, u);
    }

    /** The statuses that the Weibo user has posted, oldest first. */
    public static synchronized List<String> weiboStatuses(long uid) {
        return new ArrayList<>(weibo.get(uid).statuses);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = BackendServer.params(ex, new HashMap<>());
        String path = ex.getRequestURI().getPath();
        int code = 200;
        JSONObject answer;
        synchronized (OpenApiServer.class) {
            try {
                if (path.equals("/sns/oauth2/access_token")) {
                    // WeChat also requires appid, secret and grant_type on this call; here only
                    // the code is checked and the other parameters are ignored.
                    answer = wechatToken(p.getOrDefault("code", ""));
                } else {
                    WeiboUser u = null;
                    for (WeiboUser x : weibo.values()) {
                        // Only the access_token parameter is read; a token sent in an
                        // Authorization header, which Weibo also accepts, gets
                        // invalid_access_token here.
                        u = x.token.equals(p.get("access_token")) ? x : u;
                    }
                    if (u == null || (path.equals("/2/friendships/friends.json") && !("" + u.uid).equals(p.get("uid")))) {
                        code = 400;
                        answer = new JSONObject().put("error", "invalid_access_token").put("error_code", 21332)
                                .put("request", path);
                    } else if (path.equals("/2/friendships/friends.json")) {
                        answer = friends(u);
                    } else if (path.equals("/2/statuses/upload.json")) {
                        // Weibo's statuses/upload also needs a pic; here no picture is checked or
                        // kept, and the returned id is just the count of this user's statuses.
                        u.statuses.add(p.getOrDefault("status", ""));
                        answer = new JSONObject().put("id", u.statuses.size()).put("text", p.getOrDefault("status", ""))
                                .put("user", new JSONObject().put("id", u.uid).put("screen_name", u.screenName));
                    } else {
                        code = 404;
                        answer = new JSONObject().put("error", "Request Api not found!").put("error_code", 10014)
                                .put("request", path);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        BackendServer.send(ex, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The token for an issued code, once; the openid and unionid stay the same for the code's WeChat user. */
    private static JSONObject wechatToken(String code) throws JSONException {
        String user = codes.remove(code);
        if (user == null) {
            return usedCodes.contains(code) ? new JSONObject().put("errcode", 40163).put("errmsg", "code been used")
                    : new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        }
        usedCodes.add(code);
        String[] ids = wechatIds.computeIfAbsent(user, k -> new String[]{"o" + random(), "u" + random()});
        // unionid is always returned here; WeChat includes it only when the app is bound to an
        // open platform account.
        return new JSONObject().put("access_token", random()).put("expires_in", 7200).put("refresh_token", random())
                .put("openid", ids[0]).put("scope", "snsapi_userinfo").put("unionid", ids[1]);
    }

    private static JSONObject friends(WeiboUser u) throws JSONException {
        JSONArray users = new JSONArray();
        for (long id : u.friends) {
            WeiboUser f = weibo.get(id);
            users.put(new JSONObject().put("id", f.uid).put("screen_name", f.screenName).put("gender", f.gender)
                    .put("avatar_large", f.avatar));
        }
        // Weibo's answer also carries next_cursor and previous_cursor for paging and many more
        // user fields; here all friends come in one page with four fields each.
        return new JSONObject().put("users", users).put("total_number", users.length());
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
