// Replacement for the chat and praise server that the screens talk to (not to be had here): one
// port for HTTP (POST /lss/ThumbUp, POST /lss/GetMsgHistory, JSON in and out) and the chat
// WebSocket that assets/websocket.html opens (ws://host:port/lss/chat?unionid=&roomid=&nickname=&headimgurl=).
// Everything is kept in memory. Start: mvn -q compile exec:java -Dexec.mainClass=lss.ChatServer -Dexec.classpathScope=compile
package lss;

import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer extends NanoWSD {
    public static final int PORT = 8766;
    private final Map<String, Set<String>> praises = new HashMap<>();
    private final Map<String, List<JSONObject>> history = new HashMap<>();
    private final Map<String, List<Member>> rooms = new HashMap<>();

    public ChatServer(int port) {
        super("127.0.0.1", port);
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        server.start(0, false);
        System.out.println("chat server on http://127.0.0.1:" + server.getListeningPort());
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        try {
            Map<String, String> body = new HashMap<>();
            session.parseBody(body);
            String text = body.containsKey("postData") ? body.get("postData") : "{}";
            JSONObject params = new JSONObject(text);
            JSONObject answer;
            if ("/lss/ThumbUp".equals(session.getUri())) {
                answer = thumbUp(params);
            } else if ("/lss/GetMsgHistory".equals(session.getUri())) {
                answer = history(params);
            } else {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
        } catch (IOException | ResponseException | JSONException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
        }
    }

    /** type 0: the room's praise count; 1: whether this user praised it (1002); 2: praise once. */
    private synchronized JSONObject thumbUp(JSONObject params) throws JSONException {
        String roomid = params.optString("roomid");
        String unionid = params.optString("unionid");
        Set<String> praised = praises.computeIfAbsent(roomid, k -> new HashSet<>());
        JSONObject answer = new JSONObject().put("code", 200);
        switch (params.optInt("type", -1)) {
            case 0:
                return answer.put("count", praised.size());
            case 1:
                return praised.contains(unionid) ? answer.put("code", 1002) : answer;
            case 2:
                if (!praised.add(unionid)) {
                    return answer.put("code", 1002).put("message", "already praised");
                }
                broadcast(roomid, new JSONObject().put("msgCode", 2));
                return answer;
            default:
                return answer.put("code", 400).put("message", "unknown type");
        }
    }

    /** Newest first, num records a page, pages counted from 1. */
    private synchronized JSONObject history(JSONObject params) throws JSONException {
        List<JSONObject> records = history.getOrDefault(params.optString("roomid"), new ArrayList<>());
        int num = Math.max(1, params.optInt("num", 10));
        int page = Math.max(1, params.optInt("page", 1));
        JSONArray data = new JSONArray();
        for (int i = records.size() - 1 - (page - 1) * num; i >= 0 && data.length() < num; i--) {
            data.put(records.get(i));
        }
        return new JSONObject().put("totalPage", (records.size() + num - 1) / num).put("data", data);
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Member(handshake);
    }

    private synchronized void join(Member member, boolean joining) throws JSONException {
        List<Member> room = rooms.computeIfAbsent(member.roomid, k -> new ArrayList<>());
        if (joining) {
            room.add(member);
        } else {
            room.remove(member);
        }
        broadcast(member.roomid, new JSONObject().put("msgCode", 1)
                .put("extend", new JSONObject().put("mess", String.valueOf(room.size()))));
    }

    private synchronized void say(Member member, String text) throws JSONException {
        history.computeIfAbsent(member.roomid, k -> new ArrayList<>()).add(new JSONObject()
                .put("unionid", member.unionid).put("nickname", member.nickname).put("text", text)
                .put("roomid", member.roomid).put("headimgurl", member.headimgurl));
        broadcast(member.roomid, new JSONObject().put("msgCode", 0).put("body", text)
                .put("extend", new JSONObject().put("nick", member.nickname)));
    }

    private void broadcast(String roomid, JSONObject message) {
        for (Member member : new ArrayList<>(rooms.getOrDefault(roomid, new ArrayList<>()))) {
            try {
                member.send(message.toString());
            } catch (IOException e) {
                rooms.get(roomid).remove(member);
            }
        }
    }

    private class Member extends WebSocket {
        final String unionid;
        final String roomid;
        final String nickname;
        final String headimgurl;

        Member(IHTTPSession handshake) {
            super(handshake);
            Map<String, String> query = handshake.getParms();
            unionid = query.getOrDefault("unionid", "");
            roomid = query.getOrDefault("roomid", "");
            nickname = query.getOrDefault("nickname", "");
            headimgurl = query.getOrDefault("headimgurl", "");
        }

        @Override
        protected void onOpen() {
            try {
                join(this, true);
            } catch (JSONException e) {
                onException(new IOException(e));
            }
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            try {
                join(this, false);
            } catch (JSONException e) {
                onException(new IOException(e));
            }
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            try {
                say(this, frame.getTextPayload());
            } catch (JSONException e) {
                onException(new IOException(e));
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            System.err.println("chat socket: " + exception);
        }
    }
}
