/*
 * Exercises the club talk screen as Main's web page opens it through a route. The tests cover
 * listing with date rows, paging in older comments, the empty view, the post screen and its draft,
 * translation, long-press menus, profile links and closing. Comments are posted to GameServer
 * through say() with an account's credentials, before or while the screen is open. The tests then
 * poll the visible rows or the screen's items until they change. The activities the tests start
 * are collected in opened, so tearDown can unregister them from EventBus once the main looper has
 * run out of work.
 */
package com.velvitro.prod.apollo.scenes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.velvitro.prod.apollo.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;
import testsupport.Harness;
import testsupport.MainPage;

/** Club talk as Main opens it, against the stand-in server: one test a job. */
@RunWith(RobolectricTestRunner.class)
public class GuildTalkActivityTest {

    /**
     * Activities the test started, checked in tearDown.
     */
    private final List<Activity> opened = new ArrayList<>();
    private GameServer.Account me;
    private GameServer.Account bea;

    @Before
    public void setUp() throws IOException {
        Harness.reset();
        bea = MainPage.register("Bea");
        me = MainPage.register("Me"); // the account this device stores
    }

    @After
    public void tearDown() {
        // lets ButterKnife take clicks again in the next test
        shadowOf(Looper.getMainLooper()).idle();
        // An activity still registered with the default bus would keep receiving its events in
        // later tests.
        for (Activity a : opened) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
    }

    @Test
    public void listInOrderWithDateRowsOwnApartAndPullToRefresh() throws Exception {
        say(bea, "yesterday");
        // Moves the first comment back one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        backdate(0, 24L * 60 * 60 * 1000);
        say(bea, "hello");
        say(me, "mine");
        GuildTalkActivity talk = open("app-api://clubBoard").get();
        assertTrue(Harness.pump(() -> row(talk, "mine") != null, 8000));
        // The header expected above today's comments is the date of comment 1, hello, in MM/dd
        // form.
        String today = DateFormat.format("MM/dd", GameServer.comments().get(1).createDate).toString();
        List<String> shown = new ArrayList<>();
        // Rows are built from the adapter, so the order covers every item and not only those on
        // screen. Only the four expected texts are kept.
        for (int i = 0; i < talk.adapter.getCount(); i++) {
            for (String text : Harness.texts(talk.adapter.getView(i, null, talk.listView))) {
                if (Arrays.asList("yesterday", today, "hello", "mine").contains(text)) {
                    shown.add(text);
                }
            }
        }
        // Yesterday's comment comes first, then today's date row, then today's comments with the
        // oldest first.
        assertEquals(Arrays.asList("yesterday", today, "hello", "mine"), shown);
        // own comments have the picture on the right, others' on the left
        assertEquals(R.id.frame, ((ViewGroup) row(talk, "mine")).getChildAt(0).getId());
        assertEquals(R.id.imageViewSelfy, ((ViewGroup) row(talk, "hello")).getChildAt(0).getId());

        say(bea, "again");
        // The spinner is set on first, as a pull would set it, so the test can see onRefresh clear
        // it.
        talk.refreshLayout.setRefreshing(true);
        talk.onRefresh();
        assertTrue(Harness.pump(() -> row(talk, "again") != null && !talk.refreshLayout.isRefreshing(), 8000));
        // a refresh that fails stops the spinner, so the list can be pulled again
        GameServer.stop();
        talk.refreshLayout.setRefreshing(true);
        talk.onRefresh();
        assertTrue(Harness.pump(() -> Harness.dialog(talk, "errorDialog") != null, 8000));
        assertFalse(talk.refreshLayout.isRefreshing());
    }

    @Test
    public void reachingTheTopPagesInOlderCommentsUntilNoneAreLeft() throws Exception {
        GuildTalkActivity talk = openOnTwentyFiveComments();
        // With 25 comments the first page holds the newest 20, c6 to c25.
        assertEquals("c6", bodies(talk).get(0));
        assertEquals("c25", bodies(talk).get(19));
        // the list opens at the newest comment, the older-comments row above
        assertTrue(talk.listView.getFirstVisiblePosition() > 0);
        assertTrue(talk.items.get(0) instanceof GuildTalkActivity.LoadItem);

        // Scrolling to the top reaches the older-comments row, which loads the remaining five
        // above.
        talk.listView.setSelection(0);
        assertTrue(Harness.pump(() -> bodies(talk).size() == 25, 8000));
        assertEquals("c1", bodies(talk).get(0));
        assertEquals("c6", bodies(talk).get(5));
        // no more on the server: the older-comments row is gone and the top asks no more
        assertTrue(talk.items.stream().noneMatch(i -> i instanceof GuildTalkActivity.LoadItem));
        talk.listView.setSelection(0);
        // Waits the full 500 ms on a condition that never holds, which gives any further request
        // time to reach the server.
        Harness.pump(() -> false, 500);
        // Two list requests were made: the opening page and the one page of older comments.
        assertEquals(2, GameServer.paths().stream().filter(p -> p.equals("guild/talk/listJson")).count());
    }

    @Test
    public void aFailedLoadOfOlderCommentsLeavesTheirRowReadyForAnotherTap() throws Exception {
        GuildTalkActivity talk = openOnTwentyFiveComments();
        // With the server stopped, the older-comments load fails and shows the error dialog.
        GameServer.stop();
        talk.listView.setSelection(0);
        assertTrue(Harness.pump(() -> Harness.dialog(talk, "errorDialog") != null, 8000));
        // Tapping the row retries. Its progress shows at once, then hides when the attempt ends.
        talk.listView.getChildAt(0).findViewById(R.id.outer).performClick();
        assertEquals(View.VISIBLE, talk.listView.getChildAt(0).findViewById(R.id.progress).getVisibility());
        assertTrue(Harness.pump(() -> talk.listView.getChildAt(0).findViewById(R.id.progress).getVisibility() != View.VISIBLE, 8000));
    }

    @Test
    public void emptyListShowsTheEmptyViewAndItsReloadLoads() throws Exception {
        GuildTalkActivity talk = open("app-api://clubBoard").get();
        View empty = talk.findViewById(R.id.empty_view);
        // With no comments the empty view shows.
        assertTrue(Harness.pump(() -> empty.getVisibility() == View.VISIBLE, 8000));
        say(bea, "first");
        talk.findViewById(R.id.btn_reload).performClick();
        assertTrue(Harness.pump(() -> row(talk, "first") != null, 8000));
        // Once a comment loads, the empty view is gone.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void postScreenCountsKeepsTheDraftAndPostsToTheList() throws Exception {
        ActivityController<GuildTalkActivity> c = open("app-api://clubBoard");
        GuildTalkActivity talk = c.get();
        MsgBoardPostActivity post = openPost(c);
        EditText edit = post.findViewById(R.id.edit);
        TextView count = post.findViewById(R.id.textTextCount);
        View send = post.findViewById(R.id.btnPost);
        // 201 characters disable posting and 200 enable it, so 200 is the limit.
        edit.setText(repeat(201));
        assertFalse(send.isEnabled());
        edit.setText(repeat(200));
        assertTrue(send.isEnabled());
        edit.setText("a draft");
        // The counter shows the room left: 200 minus the 7 characters of "a draft" gives 193.
        assertEquals("193/200", count.getText().toString());
        // Closing without posting keeps the draft for the next time the post screen opens.
        post.findViewById(R.id.btnClose).performClick();
        assertTrue(post.isFinishing());
        returnTo(c, post);

        post = openPost(c);
        edit = post.findViewById(R.id.edit);
        assertEquals("a draft", edit.getText().toString());
        edit.setText("hi all");
        post.findViewById(R.id.btnPost).performClick();
        assertTrue(post.isFinishing());
        returnTo(c, post);
        assertTrue(Harness.pump(() -> row(talk, "hi all") != null, 8000));
        // The server holds the posted text as its only comment.
        assertEquals("hi all", GameServer.comments().get(0).body);
    }

    @Test
    public void translateShowsTheServersTranslationUnderTheComment() throws Exception {
        say(bea, "bonjour");
        GuildTalkActivity talk = open("app-api://clubBoard").get();
        assertTrue(Harness.pump(() -> row(talk, "bonjour") != null, 8000));
        row(talk, "bonjour").findViewById(R.id.btnTranslate).performClick();
        assertTrue(Harness.pump(() -> {
            TextView t = row(talk, "bonjour").findViewById(R.id.textTranslateBody);
            // The translated text shown must equal the comment here, and the translate path must
            // have been requested.
            return t.isShown() && t.getText().toString().equals("bonjour");
        }, 8000));
        assertTrue(GameServer.paths().contains("guild/talk/translateJson"));
    }

    @Test
    public void longPressDeletesWhereTheBoardAllowsIt() throws Exception {
        say(bea, "hers");
        say(me, "mine");
        // Opens the other account's message board rather than the club board.
        GuildTalkActivity talk = open("app-api://msgBoard?accountId=" + bea.id + "&nickname=Bea").get();
        assertTrue(Harness.pump(() -> row(talk, "mine") != null, 8000));
        // on another's board only one's own comments can go
        row(talk, "hers").performLongClick();
        // On another account's comment the menu holds one item only.
        assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        row(talk, "mine").performLongClick();
        // Item 1 of the menu on one's own comment deletes it, once the confirm dialog's positive
        // button is pressed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Harness.pump(() -> row(talk, "mine") == null, 8000));
        assertTrue(GameServer.paths().contains("guild/talk/removeCommentJson"));
        // Only the other account's comment is left, on the server and in the list.
        assertEquals(1, GameServer.comments().size());
        assertTrue(row(talk, "hers") != null);
    }

    @Test
    public void longPressCopiesTheTextAndOnTheBlankRowBelowDoesNothing() throws Exception {
        say(bea, "copy me");
        GuildTalkActivity talk = open("app-api://clubBoard").get();
        assertTrue(Harness.pump(() -> row(talk, "copy me") != null, 8000));
        row(talk, "copy me").performLongClick();
        // Item 0 copies the body to the clipboard and shows the copied toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clip = (ClipboardManager) talk.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(talk.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        // The last child is the blank row below the comments, at the list's last position; a long
        // press on it is not handled.
        View footer = talk.listView.getChildAt(talk.listView.getChildCount() - 1);
        assertEquals(talk.listView.getCount() - 1, talk.listView.getPositionForView(footer));
        assertFalse(footer.performLongClick());
    }

    @Test
    public void posterPictureOpensTheirProfileInMain() throws Exception {
        say(bea, "hello");
        GuildTalkActivity talk = open("app-api://clubBoard").get();
        assertTrue(Harness.pump(() -> row(talk, "hello") != null, 8000));
        row(talk, "hello").findViewById(R.id.imageViewSelfy).performClick();
        // The picture starts Main again, aimed at the poster's profile page.
        Intent profile = Harness.awaitStarted(2000);
        assertEquals(MainActivity.class.getName(), profile.getComponent().getClassName());
        MainActivity main = Harness.launch(profile);
        // Added so that tearDown unregisters this Main too.
        opened.add(main);
        String url = shadowOf((WebView) main.findViewById(R.id.content_web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("/show/other/index?") && url.endsWith("accountId=" + bea.id));
    }

    @Test
    public void closeAndBackReturnToMain() {
        GuildTalkActivity talk = open("app-api://clubBoard").get();
        talk.findViewById(R.id.btn_back).performClick();
        assertTrue(talk.isFinishing());
        GuildTalkActivity again = open("app-api://clubBoard").get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // Neither way out starts another screen.
        assertNull(Harness.nextStarted());
    }

    /** Main opens the route as its web page asks; the screen it starts is launched through its start. */
    private ActivityController<GuildTalkActivity> open(String route) {
        // A fresh Main is launched each time, and its web view client is handed the route as if
        // the page navigated to it.
        MainActivity main = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        opened.add(main);
        WebView web = main.findViewById(R.id.content_web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, route);
        // Waits up to 2000 ms for the started intent. The talk screen is then built from that
        // intent and given window focus.
        Intent started = Harness.awaitStarted(2000);
        assertEquals(GuildTalkActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<GuildTalkActivity> c =
                Robolectric.buildActivity(GuildTalkActivity.class, started).setup().windowFocusChanged(true);
        opened.add(c.get());
        return c;
    }

    /** 25 comments on the server; the list opens showing the newest 20. */
    private GuildTalkActivity openOnTwentyFiveComments() throws IOException {
        for (int i = 1; i <= 25; i++) {
            say(bea, "c" + i);
        }
        GuildTalkActivity talk = open("app-api://clubBoard").get();
        assertTrue(Harness.pump(() -> bodies(talk).size() == 20, 8000));
        return talk;
    }

    /** The comment area opens the post screen; the list waits behind it. */
    private MsgBoardPostActivity openPost(ActivityController<GuildTalkActivity> c) {
        c.get().findViewById(R.id.commentArea).performClick();
        Intent started = Harness.awaitStarted(2000);
        assertEquals(MsgBoardPostActivity.class.getName(), started.getComponent().getClassName());
        // The list is paused before the post screen launches, as when another screen covers it.
        c.pause();
        MsgBoardPostActivity post = Harness.launch(started);
        opened.add(post);
        return post;
    }

    /** The finished post screen hands its result back and the list comes to the front again. */
    private static void returnTo(ActivityController<GuildTalkActivity> c, Activity post) {
        // The post's start intent, result code and result intent go to the list's receiveResult.
        shadowOf(c.get()).receiveResult(post.getIntent(), shadowOf(post).getResultCode(),
                shadowOf(post).getResultIntent());
        c.resume();
        // Runs the queued main-thread work, so the list has reacted to the result by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row that shows the comment, or null. */
    private static View row(GuildTalkActivity talk, String body) {
        ListView list = talk.listView;
        // Only children on screen are checked, so a comment scrolled out of view also gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textBody);
            if (t != null && t.getText().toString().equals(body)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The comments the list holds, top to bottom. */
    private static List<String> bodies(GuildTalkActivity talk) {
        List<String> out = new ArrayList<>();
        for (GuildTalkActivity.ListItem item : talk.items) {
            // Load rows and other item kinds are skipped.
            if (item instanceof GuildTalkActivity.CommentItem) {
                out.add(((GuildTalkActivity.CommentItem) item).body);
            }
        }
        return out;
    }

    private static String repeat(int n) {
        // A new char array holds n zero characters, and each is replaced by 'a'; repeat(3) gives
        // "aaa".
        return new String(new char[n]).replace('\0', 'a');
    }

    /** Moves a comment's date back (the stand-in server dates comments when they come). */
    private static void backdate(int index, long ms) throws ReflectiveOperationException {
        GameServer.Comment comment = GameServer.comments().get(index);
        // The index counts comments in posting order. The field is set by reflection, and its
        // value is reduced by ms.
        Field date = GameServer.Comment.class.getField("createDate");
        date.setAccessible(true);
        date.setLong(comment, comment.createDate - ms);
    }

    /** Another device (or this one before the screen opens) posts a comment. */
    private static void say(GameServer.Account a, String body) throws IOException {
        // Posts as the given account by sending its uuid and cert with the request; the body is
        // URL-encoded as UTF-8.
        MainPage.post("guild/talk/registCommentJson", "body=" + URLEncoder.encode(body, "UTF-8"),
                "android_uuid=" + a.uuid + ";android_cert=" + a.cert);
    }
}
