/*
 * Robolectric tests of the chat-history dialog that the live and record screens open from their
 * record icon, and of the list adapter's avatar loading. Before any test, history() fills this
 * run's room with 25 alternating messages from members me and them through the real chat server,
 * so GetMsgHistory has pages of 10, 10 and 5. openHistory launches a screen through the module as
 * user me in that room and clicks the icon. The tests then drive the dialog's SimpleListView by
 * scrolling and pulling, read rows through its adapter, and use waitFor so that background
 * requests can land.
 */
package com.view;

import static com.obravo.Screens.text;
import static com.obravo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.com.liveplayer.adapter.ListViewAdapter;
import com.com.liveplayer.bean.Record;
import com.obbedex.easyemoji.R;
import com.obravo.Screens;
import com.obravo.Screens.Member;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatRecordViewTest {
    /**
     * Unique to this run, so the 25 messages below are the only ones the server holds for this
     * room.
     */
    private static final String ROOM = Screens.room("history");

    @BeforeClass
    public static void history() throws Exception {
        // The members connect over real sockets, so the server must be up first.
        Screens.startServer();
        Member me = new Member("me", ROOM);
        Member them = new Member("them", ROOM);
        for (int i = 1; i <= 25; i++) {
            // Odd numbers come from them and even numbers from me: m25, the newest, is theirs and
            // m24 is mine.
            Member speaker = i % 2 == 0 ? me : them;
            speaker.say("m" + i);
            // Each text echoes back to its own sender as msgCode 0. Waiting for that echo before
            // the next say means the server stores m1..m25 in order, even though they arrive on
            // two connections. The other member's earlier texts and the join notices (msgCode 1)
            // pile up in this member's queue and are skipped here.
            while (!speaker.next(0).getString("body").equals("m" + i)) {
                // the other member's texts come first
            }
        }
        // The history stays on the server after both members leave.
        me.close();
        them.close();
    }

    static Dialog openHistory(String method) throws Exception {
        // Both URLs point at loopback; the screen's user is me in ROOM, and the tests below expect
        // me's rows on the right.
        Activity screen = Screens.open(method, "{\"playUrl\":\"rtmp://127.0.0.1/live/h\",\"pubUrl\":\"rtmp://127.0.0.1/live/h\","
                + "\"userInfo\":" + Screens.userInfo("me", ROOM) + "}");
        screen.findViewById(R.id.record_icon).performClick();
        // Null when the click showed no dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Drags the list to its end (1) or its top (-1). */
    static void scroll(SimpleListView list, int direction) throws Exception {
        // Thirty scrolls of a full list height are enough to pass either end of up to 25 loaded
        // rows.
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(direction * list.getHeight());
        }
        // Runs one 20 ms slice of the main looper so that whatever the scrolling posted is
        // handled.
        waitFor(() -> true);
    }

    @Test
    public void theHistoryIsPagedOnScrollingAndRefreshedOnPulling() throws Exception {
        Dialog dialog = openHistory("beginLive");
        SimpleListView list = dialog.findViewById(R.id.simplelist_view);
        // The first page, newest first and 10 records long.
        waitFor(() -> list.getCount() == 10);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("m25", text(newest, R.id.text));
        assertEquals("them", text(newest, R.id.nickName));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.icon_left).getVisibility());
        // INVISIBLE keeps the right avatar's space in the layout, unlike GONE.
        assertEquals(View.INVISIBLE, newest.findViewById(R.id.icon_right).getVisibility());
        View own = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, own.findViewById(R.id.icon_right).getVisibility());
        // Only the horizontal part of the gravity is compared.
        assertEquals(Gravity.RIGHT, ((TextView) own.findViewById(R.id.text)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        scroll(list, 1);
        // Page 2 starts at index 24 - 10 = 14 of the stored list, which is m15 down to m6.
        waitFor(() -> list.getCount() == 20);
        scroll(list, 1);
        // Page 3 starts at index 4 and holds only m5..m1; totalPage is (25 + 9) / 10 = 3.
        waitFor(() -> list.getCount() == 25);
        // Position 24, the last row, holds the oldest message.
        assertEquals("m1", text(list.getAdapter().getView(24, null, list), R.id.text));
        scroll(list, 1);
        waitFor(() -> true);
        // Past the last page nothing more is appended.
        assertEquals(25, list.getCount());

        scroll(list, -1);
        // A 395-pixel downward drag starting at the top of the list.
        Screens.pull(list, 5, 400);
        list.scrollListBy(list.getHeight() / 2);
        // After the pull, the list holds only the first page again, starting with m25.
        waitFor(() -> list.getCount() == 10);
        assertEquals("m25", text(list.getAdapter().getView(0, null, list), R.id.text));
    }

    @Test
    public void closeDismissesTheHistoryOfEitherScreen() throws Exception {
        // Both the live screen and the record screen must open the same dialog.
        for (String method : new String[] {"beginLive", "beginRecord"}) {
            Dialog dialog = openHistory(method);
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.close_record).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Sets only the two fields this adapter test reads; the rest keep their defaults.
     */
    static Record record(String text, String headimgurl) {
        Record record = new Record();
        record.text = text;
        record.headimgurl = headimgurl;
        return record;
    }

    @Test
    public void anAvatarThatComesLateStaysOffARecycledRow() throws Exception {
        // This socket on a free port accepts the first record's avatar request but answers only
        // when the test does, so that load finishes after the row has been reused.
        try (ServerSocket slow = new ServerSocket(0)) {
            // Resolved against the working directory, which must be the project root.
            File picture = new File("src/main/res/drawable/personicon.png");
            List<Record> records = List.of(record("first", "http://127.0.0.1:" + slow.getLocalPort() + "/first.png"),
                    record("second", picture.toURI().toString()));
            ListViewAdapter adapter = new ListViewAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(records), "me");
            // One row view is bound to record 0, then recycled for record 1, as a list does while
            // scrolling.
            View row = adapter.getView(0, null, null);
            adapter.getView(1, row, null);
            ImageView avatar = row.findViewById(R.id.icon_left);
            // The second record's file avatar is the one that arrives first.
            waitFor(() -> avatar.getDrawable() != null);
            Drawable second = avatar.getDrawable();
            // accept has no timeout, so it blocks until the adapter has requested first.png.
            try (Socket first = slow.accept()) {
                // A single read of up to 8 KB takes in the request; its content is not checked.
                first.getInputStream().read(new byte[8192]);
                // HTTP/1.0 with no Content-Length: the body ends when the socket closes at the end
                // of this try block.
                first.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                first.getOutputStream().write(Files.readAllBytes(picture.toPath()));
            }
            // Waits up to about 5 s of real time for the late picture's result to be posted to the
            // main looper; if nothing is posted, the checks still run afterwards.
            for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(10);
            }
            // Runs what was posted, so a late write to the row would be visible before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            // The row must still show the second record's avatar and text, so the late answer for
            // first did not overwrite them.
            assertSame(second, avatar.getDrawable());
            assertEquals("second", text(row, R.id.text));
        }
    }
}
