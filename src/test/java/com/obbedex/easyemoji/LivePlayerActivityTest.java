/*
 * Opens the live player screen through Screens.open with a beginLive call and checks what reaches
 * it: player events, chat socket messages, taps on its bars and boxes, the emoji panel and the
 * back dialog. playerAt builds the beginLive JSON by joining strings, so userInfo goes in raw,
 * whether it is an object or a plain JSON string. player fills userInfo from Screens.userInfo and
 * uses a local RTMP URL named after the room. Screens.startServer runs once per class, and the
 * praise test relies on the server keeping counts per room across screens.
 */
package com.obbedex.easyemoji;

import static com.obravo.Screens.resId;
import static com.obravo.Screens.text;
import static com.obravo.Screens.toast;
import static com.obravo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obravo.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {
    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    static Activity playerAt(String playUrl, String userInfo) throws Exception {
        return Screens.open("beginLive", "{\"playUrl\":\"" + playUrl + "\",\"userInfo\":" + userInfo + "}");
    }

    static Activity player(String unionid, String roomid) throws Exception {
        return playerAt("rtmp://127.0.0.1/live/" + roomid, Screens.userInfo(unionid, roomid));
    }

    @Test
    public void playBeginConnectsTheChatPageWithTheUserInfo() throws Exception {
        Activity screen = player("u1", "play-room");
        // The chat page is connected by loading a javascript: URL that carries the user info, and
        // waitFor polls until that URL appears. The unionid is matched in escaped form because the
        // info is passed as a quoted JSON string inside the call.
        waitFor(() -> String.valueOf(Screens.lastUrl(screen)).startsWith("javascript:beginConnect("));
        assertTrue(Screens.lastUrl(screen).contains("\\\"unionid\\\":\\\"u1\\\""));
        assertEquals("视频连接成功", toast());
    }

    @Test
    public void aPlayErrorStopsThePlayer() throws Exception {
        // An empty play URL makes the player report an error; the screen shows the closed toast
        // but is not finished.
        Activity screen = playerAt("", Screens.userInfo("u1", "error-room"));
        waitFor(() -> "直播关闭".equals(toast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theVideoIsFittedToTheDisplayAndPlaybackEndAsksToQuit() throws Exception {
        Activity screen = player("u1", "fit-room");
        // Event 1104 with the video size resizes the view to the display width and scales the
        // height by 720/1280, so a 480-pixel display gives a height of 270.
        Screens.playerEvent(1104, "1280x720");
        waitFor(() -> true);
        int width = screen.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams video = screen.findViewById(R.id.live_paly_view).getLayoutParams();
        assertEquals(width, video.width);
        assertEquals(width * 720 / 1280, video.height);
        // Event 1103 opens the quit dialog, titled with the same text as the closed toast.
        Screens.playerEvent(1103, "");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("直播关闭", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aPraiseIsSentOnceAndCountedThroughTheServer() throws Exception {
        // All three screens share this room, so the server keeps both the praise count and who
        // praised across them.
        String room = Screens.room("player-praise");
        Activity first = player("fan", room);
        ImageView praise = first.findViewById(R.id.zan_button);
        // The first tap sends the praise and switches the icon to zan1 once the server answers; a
        // second tap is refused locally with a toast.
        praise.performClick();
        waitFor(() -> resId(praise.getDrawable()) == R.drawable.zan1);
        praise.performClick();
        assertEquals("您已经点赞", toast());

        // Another user in the room reads a count of 1 but keeps the zan2 icon, since only the user
        // who praised sees zan1.
        Activity other = player("guest", room);
        waitFor(() -> "1".equals(text(other.getWindow().getDecorView(), R.id.tv_zannum)));
        assertEquals(R.drawable.zan2, resId(((ImageView) other.findViewById(R.id.zan_button)).getDrawable()));

        // Reopening as the same user learns from the server that the praise was already given, so
        // the icon starts as zan1 and a tap is refused.
        Activity again = player("fan", room);
        ImageView praised = again.findViewById(R.id.zan_button);
        waitFor(() -> resId(praised.getDrawable()) == R.drawable.zan1);
        praised.performClick();
        assertEquals("您已经点赞", toast());
    }

    @Test
    public void socketMessagesReachTheScreen() throws Exception {
        Activity screen = player("u1", "socket-room");
        ListView danmu = screen.findViewById(R.id.chat_record_list);
        ViewGroup bubbles = screen.findViewById(R.id.praise_anim);
        // Code 0 adds a chat row whose body is shown as sent, code 1 sets the viewer count from
        // extend.mess, and code 2 adds one floating praise bubble.
        Screens.socket(screen, "{\"msgCode\":0,\"body\":\"hi [d_aini]\",\"extend\":{\"nick\":\"ann\"}}");
        Screens.socket(screen, "{\"msgCode\":1,\"extend\":{\"mess\":\"7\"}}");
        Screens.socket(screen, "{\"msgCode\":2}");
        // The bubble is added at once and removed later, which is why the test waits for the child
        // count to reach zero.
        assertEquals(1, bubbles.getChildCount());
        waitFor(() -> bubbles.getChildCount() == 0);
        assertEquals(1, danmu.getAdapter().getCount());
        View row = danmu.getAdapter().getView(0, null, danmu);
        assertEquals("ann:", text(row, R.id.chat_person));
        assertEquals("hi [d_aini]", text(row, R.id.chat_content));
        assertEquals("7", text(screen.getWindow().getDecorView(), R.id.tv_person_num));
        // Codes 3 and 4 report the chat room connecting and failing through toasts.
        Screens.socket(screen, "{\"msgCode\":3}");
        waitFor(() -> "聊天室连接成功".equals(toast()));
        Screens.socket(screen, "{\"msgCode\":4}");
        waitFor(() -> "聊天室连接失败".equals(toast()));
    }

    @Test
    public void theBarsBoxesHideTheDanmuTurnTheScreenAndToggleTheBar() throws Exception {
        Activity screen = player("u1", "box-room");
        ((CheckBox) screen.findViewById(R.id.danmu_check)).setChecked(false);
        // Unchecking the danmu box hides both the bubble area and the chat list, and shows a
        // toast.
        assertEquals(View.GONE, screen.findViewById(R.id.praise_anim).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.chat_record_list).getVisibility());
        assertEquals("弹幕已关闭", toast());
        ImageView turn = screen.findViewById(R.id.screen_switch);
        // The turn button requests landscape and swaps its own icon to screen_switch2.
        turn.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(R.drawable.screen_switch2, resId(turn.getDrawable()));
        View video = screen.findViewById(R.id.live_paly_layout);
        // A touch down on the video area hides the bottom bar.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.chat_bottom).getVisibility());
        // on the danmu list, a drag either way leaves the bar and a tap toggles it
        ((CheckBox) screen.findViewById(R.id.danmu_check)).setChecked(true);
        View danmu = screen.findViewById(R.id.chat_record_list);
        Screens.pull(danmu, 400, 5);
        assertEquals(View.GONE, screen.findViewById(R.id.chat_bottom).getVisibility());
        Screens.pull(danmu, 100, 100);
        // The bar was already hidden by the touch on the video, so only the tap shows it again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chat_bottom).getVisibility());
    }

    @Test
    public void theEmojiPanelSwapsWithTheKeyboardAndFillsTheInput() throws Exception {
        Activity screen = player("u1", "emoji-room");
        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText input = screen.findViewById(R.id.et_input_container);
        View panel = screen.findViewById(R.id.ll_face_container);
        // Tapping the chat text opens the input view; checking the smile box then shows the emoji
        // panel in place of the keyboard, and its pager fills its pages afterwards.
        screen.findViewById(R.id.chat_tv).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.input_view).getVisibility());
        ((CheckBox) screen.findViewById(R.id.cb_smile)).setChecked(true);
        waitFor(() -> ((ViewPager) screen.findViewById(R.id.viewPager)).getChildCount() > 0);
        assertTrue(panel.isShown());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        GridView grid = ((ViewPager) screen.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.eg_gridView);
        // Each page holds 21 cells. Cell 0 inserts [d_aini] as text with one image span, and the
        // last cell, 20, deletes that whole token rather than one character.
        assertEquals(21, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("[d_aini]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        grid.performItemClick(null, 20, 20);
        assertEquals("", input.getText().toString());
        // Text typed before an emoji is kept, so the message becomes "hi " followed by the token
        // of cell 1.
        input.append("hi ");
        grid.performItemClick(null, 1, 1);

        // Sending passes the raw text, tokens included, to sendMess in the page and closes the
        // input view.
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals("javascript:sendMess(\"hi [d_aoteman]\")", Screens.lastUrl(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.input_view).getVisibility());

        // back with the panel open asks to quit; yes closes the panel and the screen
        screen.findViewById(R.id.chat_tv).performClick();
        ((CheckBox) screen.findViewById(R.id.cb_smile)).setChecked(true);
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出", shadowOf(dialog).getTitle());
        // The dialog leaves the panel shown until it is answered.
        assertTrue(panel.isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !panel.isShown());
        waitFor(screen::isFinishing);
    }

    @Test
    public void uncheckingTheSmileBoxBringsTheKeyboardBack() throws Exception {
        Activity screen = player("u1", "emoji-room");
        CheckBox smile = screen.findViewById(R.id.cb_smile);
        screen.findViewById(R.id.chat_tv).performClick();
        smile.setChecked(true);
        // Unchecking the box after checking it hides the panel and shows the soft keyboard again.
        smile.setChecked(false);
        assertFalse(screen.findViewById(R.id.ll_face_container).isShown());
        assertTrue(shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void backThenConfirmStopsThePlayerAndCloses() throws Exception {
        Activity screen = player("u1", "quit-room");
        // Waits for the connected toast so the player is running before the quit.
        waitFor(() -> "视频连接成功".equals(toast()));
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming finishes the screen and stops the player, which then reports the closed
        // toast.
        waitFor(screen::isFinishing);
        waitFor(() -> "直播关闭".equals(toast()));
    }

    @Test
    public void userInfoThatIsNotJsonLeavesTheScreenOpen() throws Exception {
        // A user info that is a JSON string rather than an object still lets the video play, but
        // no javascript call is loaded and the screen stays open.
        Activity screen = playerAt("rtmp://127.0.0.1/live/x", "\"not json\"");
        waitFor(() -> "视频连接成功".equals(toast()));
        assertFalse(screen.isFinishing());
        assertNull(Screens.lastUrl(screen));
    }
}
