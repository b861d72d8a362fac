package lss;

import static org.junit.Assert.assertEquals;

import com.obravo.Screens;
import com.obravo.Screens.Member;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {
    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    @Test
    public void aTextReachesTheRoomAndItsHistoryAndJoinsAreCounted() throws Exception {
        String room = Screens.room("server");
        Member ann = new Member("ann", room);
        assertEquals("1", ann.next(1).getJSONObject("extend").getString("mess"));
        Member bob = new Member("bob", room);
        assertEquals("2", ann.next(1).getJSONObject("extend").getString("mess"));
        Member other = new Member("eve", "other-room");
        bob.say("hello [d_aini]");
        JSONObject heard = ann.next(0);
        assertEquals("hello [d_aini]", heard.getString("body"));
        assertEquals("bob", heard.getJSONObject("extend").getString("nick"));
        bob.next(0);
        bob.close();
        assertEquals("1", ann.next(1).getJSONObject("extend").getString("mess"));
        other.say("elsewhere");
        other.next(0);
        JSONObject history = new JSONObject(Screens.post(Screens.SERVER + "/lss/GetMsgHistory", "{\"num\":10,\"page\":1,\"roomid\":\"" + room + "\"}"));
        assertEquals(1, history.getInt("totalPage"));
        JSONObject record = history.getJSONArray("data").getJSONObject(0);
        assertEquals("bob", record.getString("unionid"));
        assertEquals("hello [d_aini]", record.getString("text"));
        assertEquals(1, history.getJSONArray("data").length());
        ann.close();
        other.close();
    }

    @Test
    public void historyIsPagedNewestFirst() throws Exception {
        String room = Screens.room("paged");
        Member ann = new Member("ann", room);
        for (int i = 1; i <= 5; i++) {
            ann.say("m" + i);
            ann.next(0);
        }
        JSONObject first = new JSONObject(Screens.post(Screens.SERVER + "/lss/GetMsgHistory", "{\"num\":2,\"page\":1,\"roomid\":\"" + room + "\"}"));
        JSONObject last = new JSONObject(Screens.post(Screens.SERVER + "/lss/GetMsgHistory", "{\"num\":2,\"page\":3,\"roomid\":\"" + room + "\"}"));
        assertEquals(3, first.getInt("totalPage"));
        JSONArray data = first.getJSONArray("data");
        assertEquals("m5", data.getJSONObject(0).getString("text"));
        assertEquals("m4", data.getJSONObject(1).getString("text"));
        assertEquals(1, last.getJSONArray("data").length());
        assertEquals("m1", last.getJSONArray("data").getJSONObject(0).getString("text"));
        ann.close();
    }

    @Test
    public void aPraiseIsCountedOnceAndSentToTheRoom() throws Exception {
        String room = Screens.room("server-praise");
        Member watcher = new Member("w", room);
        String praise = "{\"openid\":\"p\",\"unionid\":\"p\",\"roomid\":\"" + room + "\",\"type\":";
        assertEquals(200, new JSONObject(Screens.post(Screens.SERVER + "/lss/ThumbUp", praise + "1}")).getInt("code"));
        assertEquals(200, new JSONObject(Screens.post(Screens.SERVER + "/lss/ThumbUp", praise + "2}")).getInt("code"));
        watcher.next(2);
        assertEquals(1002, new JSONObject(Screens.post(Screens.SERVER + "/lss/ThumbUp", praise + "1}")).getInt("code"));
        assertEquals(1002, new JSONObject(Screens.post(Screens.SERVER + "/lss/ThumbUp", praise + "2}")).getInt("code"));
        assertEquals(1, new JSONObject(Screens.post(Screens.SERVER + "/lss/ThumbUp", praise + "0}")).getInt("count"));
        watcher.close();
    }
}
