/*
 * Smoke-tests the app's screens under Robolectric. The picture viewer is checked against a bitmap
 * decoded from the same URL it is given. Every activity in the package manifest is taken through
 * its whole lifecycle with one intent that carries every extra any of them reads. Each dialog and
 * list adapter is built from a table of factory lambdas keyed by class or name. The table loops
 * collect failures in a list instead of throwing, so one broken screen does not hide the others,
 * and each test ends by asserting that list is empty. hasText is the shared check that something
 * readable was rendered.
 */
package com.rallerel.microstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.microstep.adapter.DojoAdapter;
import com.rallerel.microstep.adapter.GuessAdapter;
import com.rallerel.microstep.adapter.MatchScheduleAdapter;
import com.rallerel.microstep.adapter.RankAdapter;
import com.rallerel.microstep.adapter.TextValueAdapter;
import com.rallerel.microstep.dialog.*;
import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.enums.RankType;
import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.enums.TaskType;
import com.rallerel.microstep.main.home.ImageBrowserActivity;
import com.rallerel.microstep.main.mine.AboutUsActivity;
import com.rallerel.microstep.main.mine.adapter.*;
import com.rallerel.microstep.main.mine.model.*;
import com.rallerel.microstep.model.Dojo;
import com.rallerel.microstep.model.Guess;
import com.rallerel.microstep.model.MatchSchedule;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.model.Rank;
import com.rallerel.microstep.model.TaskModel;
import com.rallerel.microstep.util.Const;
import com.umeng.update.UpdateResponse;
import com.valvirix.weibuyundong.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every screen of the manifest starts and shows its layout, every dialog shows, every adapter binds a row
 * (issue 3); and the picture screen written for it does its job (the conversation list is in FriendsChatJobsTest).
 */
public class ScreensTest extends JobTestBase {

    /**
     * Robolectric's application context, used to build intents and to query the package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opened from a profile picture with the extra "url": shows the picture the server serves there; a tap closes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageBrowserShowsThePictureOfItsUrl() throws Exception {
        // The same URL is decoded here and handed to the screen, so the expected bitmap and the
        // shown one come from one source.
        String url = Const.REQUEST_URL + "/images/team/1_icon.png";
        Bitmap served;
        // try-with-resources closes the stream even if decoding throws; if decodeStream returns
        // null, served.getWidth() below fails the test.
        try (InputStream in = new URL(url).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        ImageBrowserActivity screen = Robolectric.buildActivity(ImageBrowserActivity.class,
                new Intent(app, ImageBrowserActivity.class).putExtra("url", url)).setup().get();
        ImageView image = screen.findViewById(R.id.iv_img);
        // The key is width, height and the top-left pixel joined in one string, so a 120x80 image
        // gives "120x80 " followed by the ARGB int of pixel (0,0). The supplier returns null until
        // the ImageView holds a BitmapDrawable, so a load that finishes later is waited for rather
        // than read once.
        untilEquals(served.getWidth() + "x" + served.getHeight() + " " + served.getPixel(0, 0), () -> {
            Bitmap shown = image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
            return shown == null ? null : shown.getWidth() + "x" + shown.getHeight() + " " + shown.getPixel(0, 0);
        });
        // Tapping the picture must close the screen; isFinishing turns true once finish() has been
        // called.
        image.performClick();
        assertTrue(screen.isFinishing());
    }

    /** Each activity of the manifest, with a logged-in user and the extras its code reads. */
    @Test
    public void everyActivityStartsAndShowsItsLayout() throws Exception {
        loginAs("13800000001");
        // bob's uid fills both the userId extra and the targetId in the data URI below, so the
        // intent names an account that exists.
        String bob = registerUser("13800000002", "secret2").getString("uid");
        // PackageInfo.activities is filled only when GET_ACTIVITIES is requested; without the flag
        // it would be null.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // asSubclass throws ClassCastException for a manifest entry that is not an Activity.
            // That call sits outside the try, so such an entry fails the test outright instead of
            // being collected.
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            // One intent carries every extra any screen reads; a screen simply never looks up the
            // extras it does not use.
            Intent intent = new Intent(app, cls).putExtra("userId", bob).putExtra("title", "T")
                    .putExtra("url", Const.REQUEST_URL + "/images/team/1_icon.png")
                    .setData(Uri.parse("rong://" + app.getPackageName() + "/conversation/private?targetId=" + bob + "&title=Bob"));
            // This screen also needs a parsed Dojo under "data", built from the same MATCH row as
            // the Dojo adapter below.
            if (info.name.endsWith("ChallengeLetterActivity")) {
                intent.putExtra("data", Dojo.parse(row(MATCH)));
            }
            try {
                // setup() runs create, start, post-create, resume and visible in order, so an
                // exception from any of these steps lands in the catch below.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                settle();
                // android.R.id.content is the frame that setContentView fills; zero children means
                // no layout was inflated.
                ViewGroup content = controller.get().findViewById(android.R.id.content);
                // The launcher only routes on and finishes.
                if (!controller.get().isFinishing() && content.getChildCount() == 0) {
                    failed.add(info.name + ": no layout");
                }
                // Each screen is taken through pause, stop and destroy, so its teardown code runs
                // too before the next screen is built.
                controller.pause().stop().destroy();
            } catch (RuntimeException | Error e) {
                failed.add(info.name + ": " + e);
            }
        }
        // Comparing against an empty list makes the failure message print every broken screen at
        // once.
        assertEquals(List.of(), failed);
        // Keeps the loop from passing with nothing checked, for example if the manifest query
        // returned only a few entries; 40 is only a floor.
        assertTrue(activities.length > 40);
    }

    /**
     * Builds and shows one dialog on the given host; the loop then finds it through
     * ShadowDialog.getLatestDialog.
     */
    interface Shows {
        void show(Activity host) throws Exception;
    }

    /**
     * Returns an adapter whose first row the loop binds with getView(0, null, parent).
     */
    interface Binds {
        ListAdapter adapter(Activity host) throws Exception;
    }

    /**
     * A match row in lenient JSON (unquoted keys, single quotes), which org.json's tokener
     * accepts. starttime is now in seconds plus 86400, one day ahead, so the match is still
     * upcoming when it is parsed.
     */
    private static final String MATCH = "{id:1,scheduleid:1,matchname:'中超 第1轮',team_mid:1,team_sid:2,team_m:'甲',"
            + "team_s:'乙',team_m_logo:'/images/team/1_icon.png',team_s_logo:'/images/team/2_icon.png',starttime:"
            + (System.currentTimeMillis() / 1000 + 86400) + ",result:0,myresult:0,hasguess:0,gold:0,changegold:0,"
            + "score_m:0,score_s:0,letter_num:1,live_url:''}";
    /**
     * Friend row shared by the friend dialog and the four friend adapters below.
     */
    private static final String FRIEND = "{userid:2,nickname:'Bob',name_ch:'B',sex:1,avatar:'',gold:100,isFriend:true,kf:0}";
    /**
     * Current time in whole seconds as a string, spliced into the rows' time fields; it is
     * computed once when the class loads.
     */
    private static final String NOW = "" + System.currentTimeMillis() / 1000;

    /**
     * Wraps the checked JSONException so row() can be called inside lambdas; a malformed literal
     * then fails the test as an AssertionError.
     */
    private static JSONObject row(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * List.of is immutable, so it is copied into an ArrayList; an adapter that adds or removes
     * items then works on a mutable list.
     */
    private static <T> List<T> one(T item) {
        return new ArrayList<>(List.of(item));
    }

    /** Each dialog shows with its texts; each adapter binds a row shaped as the backend stand-in answers. */
    @Test
    public void everyDialogShowsAndEveryAdapterBindsARow() throws Exception {
        // AbuseFourDialog drops icons for as long as it lives; with frames moving the clock, idling would not end.
        ShadowChoreographer.setPaused(true);
        loginAs("13800000001");
        // AboutUsActivity is used only as a live host Activity for the dialogs and adapters.
        Activity host = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // One player shared by every dialog; its last argument is a time one minute ahead, in
        // milliseconds.
        Player p = new Player(2, "Bob", Const.REQUEST_URL + "/images/team/1_icon.png", 100, System.currentTimeMillis() + 60000);
        // LinkedHashMap keeps insertion order, so dialogs are shown and reported in the order
        // listed.
        Map<Class<?>, Shows> dialogs = new LinkedHashMap<>();
        dialogs.put(AbuseFirstDialog.class, h -> new AbuseFirstDialog(h).showDialog());
        dialogs.put(AbuseSecondDialog.class, h -> new AbuseSecondDialog(h).showDialog(new ArrayList<>(List.of(p, p, p))));
        dialogs.put(AbuseThirdDialog.class, h -> new AbuseThirdDialog(h, f -> { }).showDialog(p));
        dialogs.put(AbuseFourDialog.class, h -> new AbuseFourDialog(h).showDialog(p, false, true));
        dialogs.put(ChallengeDialog.class, h -> new ChallengeDialog(h).showDialog(p));
        dialogs.put(ContactListDialog.class, h -> new ContactListDialog(h).showDialog(List.of("13800000003"), (i, t) -> { }));
        // CustomDialog is reached through createReLoginDialog rather than its own constructor; the
        // class check below confirms that this is what that call returns.
        dialogs.put(CustomDialog.class, h -> global().createReLoginDialog(h).show());
        dialogs.put(DeleteContactDialog.class, h -> new DeleteContactDialog(h, (i, t) -> { }).showDialog("2"));
        dialogs.put(DojoRuleDialog.class, h -> new DojoRuleDialog(h).showDialog());
        dialogs.put(ExchangeFirstDialog.class, h -> new ExchangeFirstDialog(h, f -> { }).showDialog(1000, 1, 3000, 1000));
        dialogs.put(ExchangeSecondDialog.class, h -> new ExchangeSecondDialog(h).showDialog(3, 3000));
        dialogs.put(ForceClosedDialog.class, h -> new ForceClosedDialog(h).showDialog());
        dialogs.put(ForceFirstDialog.class, h -> new ForceFirstDialog(h).showDialog());
        dialogs.put(ForceSecondDialog.class, h -> new ForceSecondDialog(h).showDialog(new ArrayList<>(List.of(p, p, p))));
        dialogs.put(ForceThirdDialog.class, h -> new ForceThirdDialog(h, f -> { }).showDialog(p, true));
        dialogs.put(ForceFourDialog.class, h -> new ForceFourDialog(h).showDialog(p, false, false));
        dialogs.put(GameDialog.class, h -> new GameDialog(h).showDialog());
        dialogs.put(GuessFirstDialog.class, h -> new GuessFirstDialog(h).showDialog(Guess.parseForGuess(row(MATCH), global())));
        dialogs.put(GuessResultDialog.class, h -> new GuessResultDialog(h).showDialog(Guess.parseForGuess(row(MATCH), global())));
        dialogs.put(GuessSecondDialog.class, h -> new GuessSecondDialog(h, f -> { }).showDialog(10, 90, ResultType.SUCCESS, "1"));
        dialogs.put(GuessThirdDialog.class, h -> new GuessThirdDialog(h).showDialog());
        // ListDialog writes the picked row into a TextView, so a fresh unattached one is enough
        // here.
        dialogs.put(ListDialog.class, h -> new ListDialog(h).showDialog(h, GenderType.getList(), new TextView(h)));
        dialogs.put(LoadingDialog.class, h -> new LoadingDialog(h).showDialog());
        dialogs.put(NewFriendDialog.class, h -> new NewFriendDialog(h).showDialog(FriendModel.parse(row(FRIEND)), f -> { }));
        dialogs.put(OperationListDialog.class, h -> new OperationListDialog(h).showDialog((i, t) -> { }));
        dialogs.put(PKFirstDialog.class, h -> new PKFirstDialog(h, f -> { }).showDialog());
        dialogs.put(PKInfoDialog.class, h -> new PKInfoDialog(h, f -> { }).showDialog(p, 1));
        dialogs.put(PKWaitOrIngDialog.class, h -> new PKWaitOrIngDialog(h).showDialog(p, true));
        dialogs.put(StoreDialog.class, h -> new StoreDialog(h, (i, t) -> { }).showDialog());
        dialogs.put(UpgradeDialog.class, h -> new UpgradeDialog(h).showDialog("2.0", "更新说明", false, new UpdateResponse()));
        List<String> failed = new ArrayList<>();
        for (Map.Entry<Class<?>, Shows> e : dialogs.entrySet()) {
            try {
                e.getValue().show(host);
                // If a factory shows nothing, this is still the dialog from the previous round;
                // the class comparison below catches that.
                Dialog dialog = ShadowDialog.getLatestDialog();
                idleFor(100);
                // Three conditions must all hold: exactly the keyed class (a subclass fails),
                // still showing after idling, and some visible text in the decor view.
                if (dialog.getClass() != e.getKey() || !dialog.isShowing() || !hasText(dialog.getWindow().getDecorView())) {
                    failed.add(e.getKey().getSimpleName() + ": not shown");
                }
                // Each dialog is dismissed before the next factory runs, so only one is open at a
                // time.
                dialog.dismiss();
                idleFor(200);
            } catch (Exception | Error x) {
                failed.add(e.getKey().getSimpleName() + ": " + x);
            }
        }
        // Rows for the record adapters. compare is shared by MyAbuse and MyForceRecord, and gold
        // by MyCoin and MyCoinRecord.
        String week = "{id:20000,count:3000,daytime:'2026-01-01',updatetime:" + NOW + "}";
        String compare = "{id:5,nickname:'Bob',avatar:'',gold:10,result:2,isadd:1,from:2,daytime:'2026-01-01',updatetime:"
                + NOW + ",reason:'挑战Bob'}";
        String gold = "{id:5,daytime:'2026-01-01',reason:'步数兑换金币',gold:3,isadd:1,updatetime:" + NOW + ",count:3000}";
        // The pk row carries both spellings of several keys (userid/uid, issponsor/isSponsor,
        // status/pkStatus), so whichever name a parser reads is present. Fields ending in _time
        // append "000" to seconds, which turns them into milliseconds.
        String pk = "{id:5,cid:5,userid:2,uid:2,targetid:2,targetId:2,nickname:'Bob',player_name:'Bob',avatar:'',status:0,"
                + "pkStatus:0,issponsor:1,isSponsor:true,gold:10,coin_count:10,updatetime:" + NOW + ",starttime:" + NOW
                + ",endtime:" + NOW + ",occurred_time:" + NOW + "000,pk_start_time:" + NOW + "000,pk_end_time:" + NOW + "000}";
        Map<String, Binds> adapters = new LinkedHashMap<>();
        adapters.put("Dojo", h -> new DojoAdapter(h, one(Dojo.parse(row(MATCH)))));
        adapters.put("Guess", h -> new GuessAdapter(h, one(Guess.parseForGuess(row(MATCH), global()))));
        adapters.put("MatchSchedule", h -> new MatchScheduleAdapter(h, one(MatchSchedule.parse(row("{roundname:'第1轮',"
                + "team_m:'甲',team_s:'乙',team_m_icon:'',team_s_icon:'',score_m:1,score_s:0,result:2,matchtime:" + NOW
                + ",week:'星期一'}")))));
        adapters.put("Rank", h -> new RankAdapter(h, one(Rank.parseForFriend(row("{userid:2,nickname:'Bob',avatar:'',"
                + "sex:1,teamname:'甲',teamicon:'',rank:1,count:500}"), RankType.FRIEND_RANK)), RankType.FRIEND_RANK));
        adapters.put("TextValue", h -> new TextValueAdapter(h, GenderType.getList()));
        adapters.put("MyAbuse", h -> new MyAbuseAdapter(h, one(MyAbuse.parse(row(compare), global()))));
        adapters.put("MyCoin", h -> new MyCoinAdapter(h, one(MyCoin.parse(row(gold)))));
        adapters.put("MyCoinRecord", h -> new MyCoinRecordAdapter(h, one(CoinRecord.parse(row(gold)))));
        adapters.put("MyDojoRecord", h -> new MyDojoRecordAdapter(h, one(DojoRecord.parse(row("{id:5,team_m:'甲',"
                + "team_s:'乙',status:2,type:1,result:2,gold:10,changegold:10,avatar:'',daytime:'2026-01-01',updatetime:"
                + NOW + "}")))));
        adapters.put("MyForceRecord", h -> new MyForceRecordAdapter(h, one(FroceRecord.parse(row(compare)))));
        adapters.put("MyFriend", h -> new MyFriendAdapter(h, one(FriendModel.parse(row(FRIEND))), (i, t) -> { }));
        adapters.put("MyGuess", h -> new MyGuessAdapter(h, one(MyGuess.parse(row("{id:5,team_m:'甲',team_s:'乙',"
                + "updatetime:" + NOW + ",status:2,result:2,gold:10,changegold:10}")))));
        adapters.put("MyPK", h -> new MyPKAdapter(h, one(MyPK.parse(row(pk))), (s, w, i) -> { }, m -> { }));
        adapters.put("MyStep", h -> new MyStepAdapter(h, one(MyStep.parse(row(week)))));
        adapters.put("MyTrade", h -> new MyTradeAdapter(h, one(MyTrade.parse(row("{id:5,updatetime:" + NOW
                + ",money:6.0,gold:60}")))));
        adapters.put("RecommendFriend", h -> new RecommendFriendAdapter(h, one(FriendModel.parse(row(FRIEND))), (i, t) -> { }));
        adapters.put("SearchFriend", h -> new SearchFriendAdapter(h, one(FriendModel.parse(row(FRIEND))), (i, t) -> { }));
        // Task rows are bound in day-task mode; the two no-op lambdas fill the click callbacks the
        // adapter requires.
        adapters.put("Task", h -> new TaskAdapter(h, one(TaskModel.parse(row("{id:1,icon:'',type:1,name:'走',step:'5000步',count:5000,isover:0}"))), (i, m) -> { }, TaskType.DAY_TASK));
        // TeamListActivity fills each group up to four with empty slots.
        adapters.put("Team", h -> new TeamAdapter(h, new ArrayList<>(Arrays.asList(Team.parse(row("{teamid:1,teamname:'甲',"
                + "groupname:'A组',teamicon:'',image_d:''}")), Team.empty("A组"), Team.empty("A组"), Team.empty("A组"))),
                (i, t) -> { }));
        adapters.put("WeiboFriend", h -> new WeiboFriendAdapter(h, one(FriendModel.parseForWeibo(row("{id:1,"
                + "screen_name:'Weibo',avatar_large:'',gender:'m'}"))), (i, t) -> { }));
        for (Map.Entry<String, Binds> e : adapters.entrySet()) {
            try {
                // A null convertView forces a fresh row to be inflated, and the ListView parent
                // supplies its layout params. Only position 0 is bound.
                View row = e.getValue().adapter(host).getView(0, null, new ListView(host));
                // A row fails when hasText finds no visible TextView with text in it.
                if (!hasText(row)) {
                    failed.add(e.getKey() + "Adapter: empty row");
                }
            } catch (Exception | Error x) {
                failed.add(e.getKey() + "Adapter: " + x);
            }
        }
        assertEquals(List.of(), failed);
    }

    /** Whether a visible TextView under view shows some text. */
    private static boolean hasText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
