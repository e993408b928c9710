/*
 * Tests friend requests, friend lists, invitations and private chat by pairing the app's logged-in
 * user with other users. Those users act only through backend calls (as) and their own
 * RongIMClient instances (phone, lastNotice). A test creates users with user and me, sets up
 * friendships or messages on the servers, and calls connect to fire the login event that joins the
 * app to the IM. It then opens the screen under test with open and reads rows through adapters.
 * Friend notices are checked from the other side by connecting a fresh client and reading the last
 * text it gets from the app's user.
 */
package com.rallerel.microstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rallerel.microstep.dialog.ContactListDialog;
import com.rallerel.microstep.dialog.DeleteContactDialog;
import com.rallerel.microstep.dialog.NewFriendDialog;
import com.rallerel.microstep.dialog.OperationListDialog;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.main.home.HtmlNormalActivity;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.main.mine.AddFriendActivity;
import com.rallerel.microstep.main.mine.ConversationActivity;
import com.rallerel.microstep.main.mine.ConversationListActivity;
import com.rallerel.microstep.main.mine.FriendListActivity;
import com.rallerel.microstep.main.mine.SearchFriendActivity;
import com.rallerel.microstep.main.mine.WeiboFriendActivity;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.ImServerStandIn;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import openapi.OpenApiServer;

/**
 * Friends and chat (jobs 25, 27, 28, 30, 33-36, 57, 59) as two users see them: the other user acts through
 * the backend and a second IM client (its phone); the app's user through the app's screens.
 */
public class FriendsChatJobsTest extends JobTestBase {

    /**
     * System services, the clipboard and notifications are read from this application. Activities
     * started outside a screen are found on its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A user acting through the backend, with a nickname. */
    private JSONObject user(String mobile, String nickname) throws Exception {
        JSONObject u = registerUser(mobile, "secret1");
        // Set as that user through the backend, since the lists and notices show the nickname.
        as(u, "modifydetail", "nickname", nickname);
        return u;
    }

    /** The app's logged-in user, "Me". */
    private JSONObject me() throws Exception {
        // Every test's own user has the same mobile and the nickname Me, which the other users'
        // lists show.
        JSONObject u = loginAs("13900000000");
        as(u, "modifydetail", "nickname", "Me");
        return u;
    }

    /** The app connects to the IM as after a login (USER_LOGIN). */
    private void connect() {
        // Posts the same event the app's login posts. The wait ends once the app's IM client
        // returns a conversation list.
        EventBus.getDefault().post(new UpdateTypeModel(false, UpdateType.USER_LOGIN));
        until(() -> RongIM.getInstance().getRongIMClient().getConversationList() != null);
    }

    /** A backend call as user u. */
    private JSONObject as(JSONObject u, String action, Object... kv) throws Exception {
        Map<String, Object> p = new HashMap<>();
        // The token goes in first, then the alternating name/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        p.put("token", u.optString("token"));
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return call(action, p);
    }

    private static String id(JSONObject u) {
        return u.optString("uid");
    }

    private void befriend(JSONObject a, JSONObject b) throws Exception {
        as(a, "add_friend", "friendid", id(b));
        // b answers a's request with status 2, and the reply's status must be 1.
        assertEquals(1, as(b, "accept_friend", "friendid", id(a), "status", 2).optInt("status"));
    }

    /** Nicknames in u's get_friend list of this status (2 friends, 0 requests to answer). */
    private String friendsOf(JSONObject u, int status) throws Exception {
        JSONArray a = as(u, "get_friend", "status", status).getJSONArray("data");
        // Each nickname ends with a comma, so one friend reads "Me," and none reads as the empty
        // string.
        String names = "";
        for (int i = 0; i < a.length(); i++) {
            names += a.getJSONObject(i).optString("nickname") + ",";
        }
        return names;
    }

    /** The other user's phone: a second IM client connected with its own token. */
    private RongIMClient phone(JSONObject u) throws Exception {
        RongIMClient client = new RongIMClient();
        // The token comes from get_rqtoken as user u; 50 ms of idling lets the connection settle
        // before the caller sends.
        client.connect(as(u, "get_rqtoken").getJSONObject("data").optString("token"), null);
        idleFor(50);
        return client;
    }

    /** The friend notice type (1000-1003) of the last message owner's phone gets from other on connecting. */
    private int lastNotice(JSONObject owner, JSONObject other) throws Exception {
        // Starts as {} so the parsed type is 0 when other sent nothing. Each text message from
        // other replaces it, so the latest wins; a request accepted and later deleted ends at
        // 1003.
        String[] last = {"{}"};
        RongIMClient client = new RongIMClient();
        client.setOnReceiveMessageListener((m, left) -> {
            // Messages from other senders keep the old value, and the TextMessage cast in text
            // runs only for messages from other.
            last[0] = id(other).equals(m.getSenderUserId()) ? text(m) : last[0];
            return true;
        });
        // A new client on each call receives what is waiting for owner when it connects; 50 ms is
        // the time allowed for it.
        client.connect(as(owner, "get_rqtoken").getJSONObject("data").optString("token"), null);
        idleFor(50);
        return new JSONObject(last[0]).optInt("type");
    }

    private static String text(Message m) {
        return ((TextMessage) m.getContent()).getContent();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // A null intent gives the activity a default one.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View row(ListAdapter adapter, int position, ViewGroup parent) {
        // A fresh view on every call, with no convertView, so a row built again after a change
        // shows the adapter's current data.
        return adapter.getView(position, null, parent);
    }

    /** The class the activity started last, or null. */
    private static String next(ContextWrapper from) {
        // Consumes the intent, so a second call returns the next start or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String label(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** AddFriendActivity's header (search and invitations). */
    private static View header(AddFriendActivity screen) {
        // The header is row 0, so data rows start at position 1.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.refresh_list)).getRefreshableView();
        return row(list.getAdapter(), 0, list);
    }

    /** Job 59: after login the app gets its IM token, connects, and caches friends and recent contacts; a friend
     *  among the recent contacts stays a friend. */
    @Test
    public void job59_imConnectionCachesFriendsAndRecentContacts() throws Exception {
        JSONObject bob = user("13900000001", "Bob");
        JSONObject carol = user("13900000002", "Carol");
        JSONObject me = loginAs("13900000000");
        befriend(bob, me);
        // Both messages wait on ImServerStandIn before the app connects; only Bob is a friend.
        ImServerStandIn.deliver(id(carol), id(me), "hello");
        ImServerStandIn.deliver(id(bob), id(me), "hi");

        connect();
        // Bob is both a friend and a recent contact and must stay marked a friend. Carol is only a
        // recent contact.
        until(() -> global().msgFriends().size() == 3);
        settle();

        assertTrue(global().yunToken().startsWith(id(me) + ":"));
        assertEquals("Bob", global().msgFriends().get(id(bob)).nickname);
        assertTrue(global().msgFriends().get(id(bob)).isFriend);
        assertFalse(global().msgFriends().get(id(carol)).isFriend);
        assertEquals("Carol", global().msgFriends().get(id(carol)).nickname);
        // RongCloudEvent's listeners: the unread messages are behind the home red dot.
        assertTrue(global().hasNewMsg());
    }

    /** Job 25: a friend request sent before the login reaches the home page as NewFriendDialog after it (no
     *  unread message); accepting makes both friends. */
    @Test
    public void job25_friendRequestAcceptedMakesBothFriends() throws Exception {
        JSONObject bob = user("13900000001", "Bob");
        JSONObject me = me();
        // The request is sent before home opens and before the IM connects, so the dialog must
        // come from what the app fetches on connecting.
        as(bob, "add_friend", "friendid", id(me));
        MainActivity main = open(MainActivity.class, null);
        connect();
        until(() -> dialog() instanceof NewFriendDialog);

        // A request is not a chat message, so the red dot on home stays hidden.
        assertFalse(main.findViewById(R.id.iv_point).isShown());
        Dialog dialog = dialog();
        assertTrue(dialog instanceof NewFriendDialog && dialog.isShowing());
        assertEquals("Bob", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.tv_agree).performClick();
        until(() -> !dialog.isShowing());

        assertEquals("已同意", toast());
        assertFalse(dialog.isShowing());
        // Both sides end as friends: Bob's list shows Me, the app's cache marks Bob, and Bob's
        // phone got notice 1002.
        assertEquals("Me,", friendsOf(bob, 2));
        assertTrue(global().msgFriends().get(id(bob)).isFriend);
        assertEquals(1002, lastNotice(bob, me));
    }

    /** Job 25's other answer: refused through the dialog, the request leaves neither a friend. */
    @Test
    public void friendRequestRefused() throws Exception {
        JSONObject bob = user("13900000001", "Bob");
        JSONObject me = me();
        // Here the app is connected and home is open before the request arrives.
        connect();
        open(MainActivity.class, null);
        as(bob, "add_friend", "friendid", id(me));
        until(() -> dialog() instanceof NewFriendDialog);

        Dialog dialog = dialog();
        dialog.findViewById(R.id.tv_refuse).performClick();
        until(() -> !dialog.isShowing());
        assertEquals("已拒绝", toast());
        // Refusal sends Bob notice 1001 and leaves both friend lists empty.
        assertEquals(1001, lastNotice(bob, me));
        assertTrue(friendsOf(bob, 2).isEmpty() && friendsOf(me, 2).isEmpty());
    }

    /** Job 27: the friend list opens chats and profiles; long press deletes a friend and the chat with him. */
    @Test
    public void job27_friendListDeleteRemovesFriendAndConversation() throws Exception {
        JSONObject bob = user("13900000001", "Bob");
        JSONObject carol = user("13900000002", "Carol");
        JSONObject me = me();
        befriend(bob, me);
        befriend(carol, me);
        // A message from Bob creates a conversation, which deleting him must also clear on the
        // server.
        ImServerStandIn.deliver(id(bob), id(me), "hi");
        connect();

        FriendListActivity screen = open(FriendListActivity.class, null);
        ListView list = screen.findViewById(R.id.refresh_list);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        View bobRow = row(list.getAdapter(), 0, list);
        // Bob sorts ahead of Carol, so row 0 is his.
        assertEquals("Bob", label(bobRow, R.id.tv_name));

        // The info area starts a chat whose data URI carries targetId and title. The picture opens
        // the profile with a userId extra, and the top-right icon opens AddFriendActivity.
        bobRow.findViewById(R.id.view_info).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(id(bob), chat.getData().getQueryParameter("targetId"));
        assertEquals("Bob", chat.getData().getQueryParameter("title"));
        bobRow.findViewById(R.id.iv_img).performClick();
        assertEquals(id(bob), shadowOf(screen).getNextStartedActivity().getStringExtra("userId"));
        screen.findViewById(R.id.iv_right).performClick();
        assertEquals(AddFriendActivity.class.getName(), next(screen));

        bobRow.findViewById(R.id.view_info).performLongClick();
        Dialog dialog = dialog();
        assertTrue(dialog instanceof DeleteContactDialog);
        ((ViewGroup) dialog.findViewById(R.id.linear_layout)).getChildAt(0).performClick();
        // The delete dialog's first option removes Bob. The list drops to one, the friendship and
        // the chat are gone on the servers, and Bob's phone gets notice 1003.
        until(() -> list.getAdapter().getCount() == 1);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Carol,", friendsOf(me, 2));
        assertEquals("", friendsOf(bob, 2));
        assertTrue(ImServerStandIn.messages(id(me), id(bob)).isEmpty());
        assertEquals(1003, lastNotice(bob, me));
    }

    /** Index letters: digits first under "#", then initials A-Z (pinyin for Chinese names); a letter without
     *  friends leads to the one before it. */
    @Test
    public void friendListIndexLetters() throws Exception {
        JSONObject me = me();
        String[] names = {"张三", "bob", "9号", "Amy"};
        for (int i = 0; i < names.length; i++) {
            // The mobiles end in 1 to 4, one per name.
            befriend(user("1390000000" + (i + 1), names[i]), me);
        }
        FriendListActivity screen = open(FriendListActivity.class, null);
        ListView list = screen.findViewById(R.id.refresh_list);
        until(() -> list.getAdapter().getCount() == 4);
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        String order = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            order += ((TextView) row(list.getAdapter(), i, list).findViewById(R.id.tv_name)).getText() + ",";
        }
        // The digit name comes first, then the names ordered by initial letter, with the Chinese
        // name last under its pinyin initial Z.
        assertEquals("9号,Amy,bob,张三,", order);
        // Section indexes follow the string #A..Z: # is 0, B is 2, C is 3 and Z is 26.
        assertEquals(0, index.getPositionForSection(0));
        assertEquals(2, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('B')));
        // No friend starts with C, so C's section points at Bob's row 2, the row of the B section
        // before it.
        assertEquals(2, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('C')));
        assertEquals(3, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('Z')));
    }

    /** Job 28: recommended users come a page at a time; invite turns the row to "friend requested". */
    @Test
    public void job28_recommendedUsersPagedAndInvited() throws Exception {
        List<JSONObject> others = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Twelve users with mobiles ending 00 to 11 and nicknames U0 to U11.
            others.add(user(String.format("139000001%02d", i), "U" + i));
        }
        me();
        AddFriendActivity screen = open(AddFriendActivity.class, null);
        PullToRefreshListView refresh = screen.findViewById(R.id.refresh_list);
        ListAdapter adapter = refresh.getRefreshableView().getAdapter();
        // One header plus a page of 10. Pulling up loads the other 2, making 13 rows.
        until(() -> adapter.getCount() == 1 + 10);
        assertEquals(1 + 10, adapter.getCount());
        screen.onPullUpToRefresh(refresh);
        until(() -> adapter.getCount() == 1 + 12);
        assertEquals(1 + 12, adapter.getCount());

        View first = row(adapter, 1, refresh.getRefreshableView());
        // Row 1 is the first data row and holds U11, the user registered last.
        assertEquals("U11", label(first, R.id.tv_name));
        first.findViewById(R.id.iv_invite).performClick();
        until(() -> toast() != null);
        assertEquals("已成功发送好友请求", toast());
        // The row is built again to read the changed state: the requested label shown and the
        // invite button gone.
        View again = row(adapter, 1, refresh.getRefreshableView());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_isFriend).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.iv_invite).getVisibility());
        // U11's pending requests (status 0) now list Me.
        assertEquals("Me,", friendsOf(others.get(11), 0));
        again.performClick();
        assertEquals(id(others.get(11)), shadowOf(screen).getNextStartedActivity().getStringExtra("userId"));
    }

    /** Job 30: search by nickname, invite from the result, open a profile. */
    @Test
    public void job30_searchFriendByNickname() throws Exception {
        JSONObject bob = user("13900000001", "Bob");
        user("13900000002", "Carol");
        JSONObject me = me();
        SearchFriendActivity screen = open(SearchFriendActivity.class, null);
        settle();
        screen.findViewById(R.id.tv_search).performClick();
        assertEquals("昵称不能为空", toast());

        ((EditText) screen.findViewById(R.id.et_nick_name)).setText("Bo");
        // "Bo" matches Bob but not Carol, giving one result.
        screen.findViewById(R.id.tv_search).performClick();
        PullToRefreshListView refresh = screen.findViewById(R.id.refresh_list);
        ListAdapter adapter = refresh.getRefreshableView().getAdapter();
        until(() -> adapter.getCount() == 1);
        assertEquals(1, adapter.getCount());
        View bobRow = row(adapter, 0, refresh.getRefreshableView());
        bobRow.findViewById(R.id.iv_invite).performClick();
        until(() -> toast() != null && toast().startsWith("已成功"));
        assertEquals("已成功发送好友请求", toast());
        // Bob's phone gets notice 1000 for the new request.
        assertEquals(1000, lastNotice(bob, me));
        bobRow.performClick();
        assertEquals(id(bob), shadowOf(screen).getNextStartedActivity().getStringExtra("userId"));
    }

    /** Job 34: a phone contact with several mobile numbers is asked which one, then an SMS invitation; one with a
     *  single mobile number gets it there, one with no number leaves the recipient to the SMS app. */
    @Test
    public void job34_inviteContactBySms() throws Exception {
        me();
        // Registers the nested Contacts provider under the contacts authority, so the app's
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AddFriendActivity screen = open(AddFriendActivity.class, null);

        View header = header(screen);
        header.findViewById(R.id.tv_phone_contact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The phone-contact entry starts a pick, which the test answers with contact URIs.
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        Dialog dialog = dialog();
        assertTrue(dialog instanceof ContactListDialog);
        // Only the mobile numbers are listed, so contact 7's home number is left out.
        ViewGroup numbers = dialog.findViewById(R.id.linear_layout);
        assertEquals(2, numbers.getChildCount());
        numbers.getChildAt(1).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:13911112222", sms.getDataString());
        // The body starts with the invitation template.
        assertTrue(sms.getStringExtra("sms_body").startsWith(screen.getString(R.string.msg_template)));
        // The same pick is answered again for contacts 8 and 9.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
        assertEquals("smsto:13933333333", shadowOf(screen).getNextStartedActivity().getDataString());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "9")));
        assertEquals("smsto:", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /** Job 35: WeChat and QQ invitations go through their SDKs (QQ's expiry kept in milliseconds); with no WeChat
     *  the app says so. */
    @Test
    public void job35_inviteThroughWechatAndQq() throws Exception {
        me();
        AddFriendActivity screen = open(AddFriendActivity.class, null);
        View header = header(screen);
        header.findViewById(R.id.tv_wechat_friend).performClick();
        assertEquals("您还未安装微信客户端", toast());
        header.findViewById(R.id.tv_qq).performClick();
        Intent result = new Intent().putExtra(com.tencent.connect.common.Constants.KEY_RESPONSE,
                "{\"openid\":\"q1\",\"access_token\":\"t1\",\"expires_in\":60}");
        // The QQ result goes in through onActivityResult with REQUEST_API.
        screen.onActivityResult(com.tencent.connect.common.Constants.REQUEST_API, Activity.RESULT_OK, result);
        assertEquals("q1", SharePreManager.getString("QQ_openId", ""));
        // expires_in of 60 s is kept as an absolute time in milliseconds, at most now plus 60000.
        assertTrue(Long.parseLong(SharePreManager.getString("QQ_expires_in", "")) <= System.currentTimeMillis() + 60000);
    }

    /**
     * Job 36: Weibo friends need a Weibo sign-in first; with a token the screen opens at once. It lists the Weibo
     * user's friends from Weibo's host and, without the Weibo app, invites one in a status posted there; a token
     * that isn't the user's shows the error and lists nobody.
     */
    @Test
    public void job36_weiboFriendsAfterAuthorisation() throws Exception {
        // User 42 holds token wt and lists users 43 and 44, named X and Y.
        OpenApiServer.addWeiboUser(42, "W", "m", "", "wt", 43, 44);
        OpenApiServer.addWeiboUser(43, "X", "f", "", "xt");
        OpenApiServer.addWeiboUser(44, "Y", "m", "", "yt");
        me();
        AddFriendActivity screen = open(AddFriendActivity.class, null);
        View header = header(screen);
        header.findViewById(R.id.tv_weibo).performClick();
        assertNull(next(screen));

        // The sign-in result stores the token and opens the Weibo friends screen. The second tap
        // then opens it at once.
        screen.onActivityResult(SsoHandler.REQUEST_CODE_SSO_AUTH, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "wt").putExtra("uid", "42").putExtra("expires_in", "3600"));
        assertEquals(WeiboFriendActivity.class.getName(), next(screen));
        assertEquals("wt", SharePreManager.getString("weibo_token", null));
        header.findViewById(R.id.tv_weibo).performClick();
        assertEquals(WeiboFriendActivity.class.getName(), next(screen));

        WeiboFriendActivity friends = open(WeiboFriendActivity.class, null);
        PullToRefreshListView refresh = friends.findViewById(R.id.refresh_list);
        ListAdapter adapter = refresh.getRefreshableView().getAdapter();
        until(() -> adapter.getCount() == 2);
        assertEquals("X", label(row(adapter, 0, refresh.getRefreshableView()), R.id.tv_name));
        assertEquals("Y", label(row(adapter, 1, refresh.getRefreshableView()), R.id.tv_name));
        // Inviting X asks for confirmation, then posts a status on account 42 that starts with @X.
        row(adapter, 0, refresh.getRefreshableView()).findViewById(R.id.iv_invite).performClick();
        dialog().findViewById(R.id.tv_confirm).performClick();
        untilEquals("邀请成功", JobTestBase::toast);
        assertTrue(OpenApiServer.weiboStatuses(42).get(0).startsWith("@X "));

        SharePreManager.setString("weibo_token", "old");
        friends = open(WeiboFriendActivity.class, null);
        settle();
        assertEquals("Bad Request :400", toast());
        assertEquals(0, ((PullToRefreshListView) friends.findViewById(R.id.refresh_list)).getRefreshableView()
                .getAdapter().getCount());
    }

    /** Job 33: a private chat between the app's user and a friend's phone: title, messages both ways, portrait,
     *  link, copy and delete; copying a picture copies nothing. */
    @Test
    public void job33_privateChat() throws Exception {
        JSONObject bob = user("13900000001", "Bob");
        JSONObject me = me();
        befriend(bob, me);
        connect();
        // Bob must be cached before the chat opens, since its title and sender label show his
        // name.
        until(() -> global().msgFriends().containsKey(id(bob)));
        RongIMClient bobPhone = phone(bob);

        // startPrivateChat starts from the application, so the intent is read from the
        // application's shadow.
        RongIM.getInstance().startPrivateChat(app, id(bob), "Bob");
        Intent start = shadowOf(app).getNextStartedActivity();
        ConversationActivity screen = open(ConversationActivity.class, start);
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The fragment's view holds the message list at child 0 and the input row at child 1. In
        // the input row, child 0 is the text field and child 1 the send button.
        ViewGroup chat = (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.frag_conversation).getView();
        ListView messages = (ListView) chat.getChildAt(0);
        ViewGroup input = (ViewGroup) chat.getChildAt(1);
        ((EditText) input.getChildAt(0)).setText("see https://example.org/run");
        input.getChildAt(1).performClick();
        bobPhone.sendMessage(PRIVATE, id(me), TextMessage.obtain("ok"));
        until(() -> messages.getAdapter().getCount() == 2);

        // The server keeps both messages under this pair, with the app's sent text first.
        assertEquals("see https://example.org/run", text(ImServerStandIn.messages(id(bob), id(me)).get(0)));
        assertEquals(2, messages.getAdapter().getCount());
        ViewGroup mine = (ViewGroup) row(messages.getAdapter(), 0, messages);
        ViewGroup his = (ViewGroup) row(messages.getAdapter(), 1, messages);
        assertEquals("Bob: ", ((TextView) his.getChildAt(0)).getText().toString());

        // In Bob's row child 0 is the sender label, which opens his profile. In the app user's row
        // child 1 is the message, whose link opens HtmlNormalActivity with that URL.
        his.getChildAt(0).performClick();
        assertEquals(id(bob), shadowOf(screen).getNextStartedActivity().getStringExtra("userId"));
        mine.getChildAt(1).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(HtmlNormalActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/run", web.getStringExtra("url"));

        // The first option copies the text. The second removes the message from the screen only,
        // while the server still holds 2.
        his.getChildAt(1).performLongClick();
        Dialog dialog = dialog();
        assertTrue(dialog instanceof OperationListDialog);
        ((ViewGroup) dialog.findViewById(R.id.linear_layout)).getChildAt(0).performClick();
        assertEquals("ok", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString());
        his.getChildAt(1).performLongClick();
        ((ViewGroup) dialog().findViewById(R.id.linear_layout)).getChildAt(1).performClick();
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals(2, ImServerStandIn.messages(id(bob), id(me)).size());

        // A content that is not text: copying it leaves the clipboard at the earlier text.
        bobPhone.sendMessage(PRIVATE, id(me), new MessageContent() { });  // a picture: nothing to copy
        until(() -> messages.getAdapter().getCount() == 2);
        ((ViewGroup) row(messages.getAdapter(), 1, messages)).getChildAt(1).performLongClick();
        ((ViewGroup) dialog().findViewById(R.id.linear_layout)).getChildAt(0).performClick();
        assertEquals("ok", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString());
    }

    /** The conversation list: only the user's own conversations, the latest first under the senders' names; a row
     *  opens its chat, and each chat shows only its own messages. */
    @Test
    public void conversationListShowsOnlyTheUsersOwnConversations() throws Exception {
        JSONObject bob = user("13900000001", "Bob");
        JSONObject carol = user("13900000002", "Carol");
        JSONObject me = me();
        ImServerStandIn.deliver(id(bob), id(me), "for me only");
        // A message between two other users, which the app's user must not see.
        ImServerStandIn.deliver(id(carol), id(bob), "not for me");
        ImServerStandIn.deliver(id(carol), id(me), "hi from carol");
        connect();
        settle();

        ConversationListActivity screen = open(ConversationListActivity.class, null);
        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.frag_conversation_list).getView();
        assertEquals(2, list.getAdapter().getCount());
        // Each item is the sender's name, a newline and the last text. Carol wrote last, so she
        // comes first.
        assertEquals("Carol\nhi from carol", list.getAdapter().getItem(0));
        assertEquals("Bob\nfor me only", list.getAdapter().getItem(1));

        // Position 1 opens Bob's chat. Carol's chat then shows only her one message.
        list.performItemClick(list, 1, 1);
        assertEquals(id(bob), shadowOf(screen).getNextStartedActivity().getData().getQueryParameter("targetId"));
        RongIM.getInstance().startPrivateChat(screen, id(carol), "Carol");
        ConversationActivity chat = open(ConversationActivity.class, shadowOf(screen).getNextStartedActivity());
        ViewGroup view = (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.frag_conversation).getView();
        assertEquals(1, ((ListView) view.getChildAt(0)).getAdapter().getCount());
    }

    /** Job 57 (with the home message icon): a chat message raises the red dot and a notification; its tap opens
     *  the conversation list while home is in front, and home when it is gone. */
    @Test
    public void job57_messageNotificationOpensConversations() throws Exception {
        JSONObject bob = user("13900000001", "Bob");
        JSONObject me = me();
        connect();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The controller is kept so home can later be paused, stopped and destroyed.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        phone(bob).sendMessage(PRIVATE, id(me), TextMessage.obtain("walk?"));
        until(() -> main.findViewById(R.id.iv_point).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_point).getVisibility());
        main.findViewById(R.id.iv_msg).performClick();
        assertEquals(ConversationListActivity.class.getName(), next(main));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = null;
        // Keeps the last notification whose text is the message.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            notice = "walk?".equals(n.extras.getString(Notification.EXTRA_TEXT)) ? n : notice;
        }
        assertNotNull(notice);

        // With home in front, the start is recorded on home's shadow, and opening the list turns
        // the red dot invisible.
        notice.contentIntent.send();
        idleFor(200);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationListActivity.class.getName(), next.getComponent().getClassName());
        open(ConversationListActivity.class, next);
        idleFor(100);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_point).getVisibility());

        // The paused home starts nothing on the tap. Once it is destroyed, the start is recorded
        // on the application instead.
        home.pause();
        notice.contentIntent.send();
        idleFor(200);
        assertNull(next(main));
        home.stop().destroy();
        notice.contentIntent.send();
        idleFor(200);
        assertEquals(MainActivity.class.getName(), next(app));
    }

    /** The phone's contacts (a device provider): contact 7 has two mobile numbers and a home one, contact 8 one
     *  mobile number and a home one, any other none. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A contact URI returns one row whose id is its last path segment. Every other query
            // is treated as a phone query.
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                c.addRow(new Object[]{uri.getLastPathSegment()});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{Phone.TYPE, Phone.NUMBER});
            // The selection must match the exact text CONTACT_ID = 7 or 8. Any other selection,
            // including one with ? arguments, gets an empty cursor.
            if ((Phone.CONTACT_ID + " = 7").equals(selection)) {
                c.addRow(new Object[]{Phone.TYPE_MOBILE, "13911111111"});
                c.addRow(new Object[]{Phone.TYPE_MOBILE, "13911112222"});
                c.addRow(new Object[]{Phone.TYPE_HOME, "01011113333"});
            } else if ((Phone.CONTACT_ID + " = 8").equals(selection)) {
                c.addRow(new Object[]{Phone.TYPE_MOBILE, "13933333333"});
                c.addRow(new Object[]{Phone.TYPE_HOME, "01033334444"});
            }
            return c;
        }

        /**
         * Type lookups and writes are not supported: they return null or 0 and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
