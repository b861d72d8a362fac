/*
 * Opens the publishing screen through a beginRecord call and checks its buttons, chat socket
 * messages, boxes and back dialog against the LivePublisher fields that Screens.stubField reads.
 * publisher joins the JSON by hand, so pubUrl, direction and userInfo go in raw. The two-argument
 * form publishes in direction 1 to a local RTMP URL named after the room. background reads the
 * resource id of a view's background, and that is how each button's state is checked.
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
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import cn.nodemedia.LivePublisher;

import com.obravo.Screens;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LivePublicActivityTest {
    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    static Activity publisher(String pubUrl, int direction, String userInfo) throws Exception {
        return Screens.open("beginRecord", "{\"pubUrl\":\"" + pubUrl + "\",\"videoDirection\":" + direction
                + ",\"title\":\"t\",\"userInfo\":" + userInfo + "}");
    }

    static Activity publisher(String unionid, String roomid) throws Exception {
        return publisher("rtmp://127.0.0.1/live/" + roomid, 1, Screens.userInfo(unionid, roomid));
    }

    static int background(Activity screen, int id) {
        return resId(screen.findViewById(id).getBackground());
    }

    @Test
    public void theVideoButtonStartsAndStopsPublishingAndConnectsTheChat() throws Exception {
        Activity screen = publisher("host", "pub-room");
        // Direction 1 configures a 360-wide video, while direction 0 gives 640, as the next test
        // checks.
        assertEquals(360, Screens.stubField(LivePublisher.class, "width"));
        // Starting to publish connects the chat at once, while the stop icon and the publish URL
        // appear only later.
        screen.findViewById(R.id.button_video).performClick();
        assertTrue(Screens.lastUrl(screen).startsWith("javascript:beginConnect("));
        waitFor(() -> background(screen, R.id.button_video) == R.drawable.ic_video_stop);
        assertEquals("rtmp://127.0.0.1/live/pub-room", Screens.stubField(LivePublisher.class, "url"));
        screen.findViewById(R.id.button_video).performClick();
        // A second tap stops publishing, restores the start icon and shows the end toast.
        waitFor(() -> background(screen, R.id.button_video) == R.drawable.ic_video_start);
        assertEquals("视频发布结束", toast());
    }

    @Test
    public void nowhereToPublishIsReportedAndLandscapeIsTheDefault() throws Exception {
        // With an empty pubUrl the start fails with a toast, and the button keeps its start icon.
        Activity screen = publisher("", 0, Screens.userInfo("host", "pub-room"));
        assertEquals(640, Screens.stubField(LivePublisher.class, "width"));
        screen.findViewById(R.id.button_video).performClick();
        waitFor(() -> "视频发布失败".equals(toast()));
        assertEquals(R.drawable.ic_video_start, background(screen, R.id.button_video));
    }

    @Test
    public void theDeviceButtonsFollowTheStandIn() throws Exception {
        Activity screen = publisher("host", "device-room");
        screen.findViewById(R.id.button_mic).performClick();
        waitFor(() -> background(screen, R.id.button_mic) == R.drawable.ic_mic_off);
        // Muting sets micOn to false, and the seek bar passes its progress straight through as the
        // smoothing level.
        assertEquals(false, Screens.stubField(LivePublisher.class, "micOn"));
        assertEquals("麦克风静音", toast());
        ((SeekBar) screen.findViewById(R.id.pub_level_seekBar)).setProgress(3);
        assertEquals(3, Screens.stubField(LivePublisher.class, "smoothSkinLevel"));

        assertEquals(R.drawable.ic_flash_off, background(screen, R.id.button_flash));
        screen.findViewById(R.id.button_flash).performClick();
        assertEquals(R.drawable.ic_flash_on, background(screen, R.id.button_flash));
        assertEquals(true, Screens.stubField(LivePublisher.class, "flashOn"));
        // Switching the camera turns the flash back off, both in the icon and in flashOn.
        screen.findViewById(R.id.button_sw).performClick();
        assertEquals(R.drawable.ic_flash_off, background(screen, R.id.button_flash));
        assertEquals(false, Screens.stubField(LivePublisher.class, "flashOn"));

        // While nothing is being published, the camera button toggles off and on.
        screen.findViewById(R.id.button_cam).performClick();
        waitFor(() -> background(screen, R.id.button_cam) == R.drawable.ic_cam_off);
        screen.findViewById(R.id.button_cam).performClick();
        waitFor(() -> background(screen, R.id.button_cam) == R.drawable.ic_cam_on);
        screen.findViewById(R.id.button_video).performClick();
        waitFor(() -> background(screen, R.id.button_video) == R.drawable.ic_video_stop);
        // While publishing, the same tap leaves the camera on, with camOn still true.
        screen.findViewById(R.id.button_cam).performClick();
        waitFor(() -> true);
        assertEquals(R.drawable.ic_cam_on, background(screen, R.id.button_cam));
        assertEquals(true, Screens.stubField(LivePublisher.class, "camOn"));
    }

    @Test
    public void aCaptureIsWrittenToItsFile() throws Exception {
        Activity screen = publisher("host", "capture-room");
        File capture = new File(Environment.getExternalStorageDirectory(), "pub_cap.jpg");
        // The file is deleted first, so a nonzero length proves that this capture wrote it.
        capture.delete();
        screen.findViewById(R.id.pub_cap_button).performClick();
        waitFor(() -> "截图保存成功".equals(toast()));
        assertTrue(capture.length() > 0);
    }

    @Test
    public void socketMessagesReachTheScreenAndAPraiseRecountsThem() throws Exception {
        String room = Screens.room("publisher-praise");
        Activity screen = publisher("host", room);
        ListView danmu = screen.findViewById(R.id.chat_record_list);
        ViewGroup bubbles = screen.findViewById(R.id.praise_anim);
        Screens.socketFromBridgeThread(screen, "{\"msgCode\":0,\"body\":\"hi\",\"extend\":{\"nick\":\"ann\"}}");
        // the row is added on the UI thread, not on the bridge's
        assertEquals(0, danmu.getAdapter().getCount());
        Screens.socket(screen, "{\"msgCode\":1,\"extend\":{\"mess\":\"3\"}}");
        // The row posted from the bridge thread shows up only later, so the test waits for it
        // after the count update.
        waitFor(() -> danmu.getAdapter().getCount() == 1);
        assertEquals("3", text(screen.getWindow().getDecorView(), R.id.tv_person_num));
        // A praise is posted to the server directly as another user; code 2 then adds a bubble,
        // and the screen fetches the new count of 1.
        Screens.post(Screens.SERVER + "/lss/ThumbUp", "{\"unionid\":\"fan\",\"roomid\":\"" + room + "\",\"type\":2}");
        Screens.socket(screen, "{\"msgCode\":2}");
        assertEquals(1, bubbles.getChildCount());
        waitFor(() -> "1".equals(text(screen.getWindow().getDecorView(), R.id.tv_zannum)));
        Screens.socket(screen, "{\"msgCode\":3}");
        assertEquals("聊天室连接成功", toast());
        Screens.socket(screen, "{\"msgCode\":4}");
        assertEquals("聊天室连接失败", toast());
    }

    @Test
    public void theDanmuAndScreenBoxes() throws Exception {
        Activity screen = publisher("host", "box-room");
        ((CheckBox) screen.findViewById(R.id.danmu_check)).setChecked(false);
        assertEquals(View.GONE, screen.findViewById(R.id.praise_anim).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.chat_record_list).getVisibility());
        ((CheckBox) screen.findViewById(R.id.screen_check)).setChecked(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }

    @Test
    public void backThenConfirmStopsPublishingAndCloses() throws Exception {
        Activity screen = publisher("host", "quit-room");
        screen.findViewById(R.id.button_video).performClick();
        // Waits until publishing has set the URL, so the quit stops a running publisher.
        waitFor(() -> Screens.stubField(LivePublisher.class, "url") != null);
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        // The URL is cleared once the screen finishes, which shows that publishing was stopped.
        assertNull(Screens.stubField(LivePublisher.class, "url"));
    }

    @Test
    public void userInfoThatIsNotJsonLeavesTheScreenOpen() throws Exception {
        // A JSON string as userInfo still lets publishing start and leaves the screen open.
        Activity screen = publisher("rtmp://127.0.0.1/live/x", 1, "\"not json\"");
        screen.findViewById(R.id.button_video).performClick();
        waitFor(() -> background(screen, R.id.button_video) == R.drawable.ic_video_stop);
        assertFalse(screen.isFinishing());
    }
}
