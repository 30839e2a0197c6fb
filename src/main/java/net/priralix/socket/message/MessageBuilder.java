/*
 * Turns raw JSON text from the socket into typed message objects and back again. The class is
 * chosen by a small string scan that reads the msgType value without a full parse. For command and
 * pub, a second attribute, commandId or type, picks the class from a nested Pair table. A shared
 * Jackson mapper that ignores unknown properties then fills the chosen class. A failed parse gives
 * null instead of an exception.
 */
package net.priralix.socket.message;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;

public class MessageBuilder {

    private static final String TAG = MessageBuilder.class.getSimpleName();
    private static final ObjectMapper mapper = new ObjectMapper();
    public static final String SENDMODE_MULTICAT = "m";
    public static final String SENDMODE_UNICAST = "u";
    /**
     * Value terminators for findValue, tried in this order: a comma first, then a closing brace
     * only if no comma follows.
     */
    private static final char[] END_CHAR = new char[]{',','}'};

    static {
        // Lets payloads carry fields a message class lacks without making readValue fail.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Maps a msgType value to either a Class or a Pair holding a second lookup. It must stay
     * declared above the static block that fills it, because static initializers run in text
     * order.
     */
    private static final HashMap<String,Object> map = new HashMap<>();

    static{
        map.put("text",Text.class);
        map.put("gift",Gift.class);
        map.put("enter",Enter.class);
        map.put("follow",FollowDisplayMessage.class);
        map.put("heart",Message.class);
        map.put("close",Close.class);
        map.put("internalnotice", Internal.class);
        map.put("like", LikeMessage.class);
        map.put("dice", DiceDisplayMessage.class);
        map.put("room_manager", RoomManagerDisplayMessage.class);

        // Command classes are keyed by the commandId text. Each request id n has its response
        // under -n, matching the codes the Response subclasses pass to super.
        Pair cmd = new Pair("commandId");
        cmd.addKeyMap("1",Auth.class);
        cmd.addKeyMap("-1",AuthResp.class);
        cmd.addKeyMap("2",QueryUser.class);
        cmd.addKeyMap("-2",QueryUserResp.class);
        cmd.addKeyMap("3",Forbidden.class);
        cmd.addKeyMap("-3",ForbiddenResp.class);
        cmd.addKeyMap("5",FetchLiveUrl.class);
        cmd.addKeyMap("-5",FetchLiveUrlResp.class);
        cmd.addKeyMap("6",QueryGift.class);
        cmd.addKeyMap("-6",QueryGiftResp.class);
        cmd.addKeyMap("7",Broadcast.class);
        cmd.addKeyMap("-7",BroadcastResp.class);
        cmd.addKeyMap("10", FollowCommandMessage.class);
        cmd.addKeyMap("-10",FollowRespMessage.class);
        cmd.addKeyMap("11",DiceGameCommandMessage.class);
        cmd.addKeyMap("-11",DiceGameRespMessage.class);
        cmd.addKeyMap("13",RoomManagerMessage.class);
        cmd.addKeyMap("-13",RoomManagerRespMessage.class);
        map.put("command",cmd);

        Pair publish = new Pair("type");
        publish.addKeyMap("1", UserPublish.class);
        publish.addKeyMap("2", FansPublish.class);
        publish.addKeyMap("5", SuperFansPublish.class);
        map.put("pub",publish);
    }


    /**
     * 创建消息对象
     * @param msg String 原始消息数据
     * @return 消息对象 / null
     */
    public static Message createMessage(String msg){
        // Returns null both when no class matches msgType and when Jackson fails to read the text,
        // so callers must check for null.
        Class<?> classObj = getMessageClass(msg,"msgType");
        Message message;
        if(classObj != null)
            message = (Message) generateObject(msg,classObj);
        else{
            Log.w(TAG,"Can't not find the class info for this message.");
            message = null;
        }
        return  message;
    }

    /**
     * 将消息对象转换为JSON格式的消息字符串
     * @param msg Message 消息对象
     * @return JSON格式的消息字符串
     * @throws IOException
     */
    public static String generateMessageString(Message msg) throws IOException {
        // Serializes through the shared mapper; a Jackson failure surfaces as IOException.
        return mapper.writeValueAsString(msg);
    }

    /**
     * 将json数据转换为指定对象
     * @param json String json格式的数据
     * @param <T> 消息对象类型
     * @return 消息对象 / null
     */
    public static <T> T generateObject(String json, Class<T> classObj){
        Object object;
        try {
            // Any exception, including bad JSON or a class Jackson cannot construct, is logged and
            // turned into null.
            object = mapper.readValue(json,classObj);
        } catch (Exception e) {
            Log.e(TAG,Log.getStackTraceString(e));
            object = null;
        }
        return (T)object;
    }

    private static Class<?> getMessageClass(String msg, String keyAttribute){
        String msgType = getValue(msg,keyAttribute);
        // A null or unknown msgType finds nothing, so null is returned. Example: msgType command
        // yields the Pair, whose name commandId is then read, and a value of -7 selects
        // BroadcastResp.
        Object reult = map.get(msgType);
        if(reult instanceof Pair){
            Pair pair = (Pair) reult;
            String keyAttribute2 = getValue(msg, pair.name);
            reult = pair.map.get(keyAttribute2);
        }
        return (Class) reult;
    }

    private static String getValue(String msg, String name){
        // Uses the first place the name text occurs anywhere in msg, then the next double quote
        // after it, as the start for finding the colon.
        int index1 = msg.indexOf(name);
        if(index1 > -1){
            int iStart = msg.indexOf("\"",index1 + name.length());
            if(iStart > -1){
                String s = findValue(msg, iStart);
                if(s != null){
                    // Quoted values are unwrapped; unquoted ones such as numbers come back as
                    // trimmed text, so commandId -7 becomes the string "-7".
                    if (s.charAt(0) == '"') {
                        s = getDoubleQuotationString(s, 0);
                    }
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * 获取双引号的内容
     */
    private static String getDoubleQuotationString(String msg, int start) {
        int[] result = new int[2];
        int index;
        // Records the index just past each of the first two quotes. For "command" with its quotes,
        // result becomes 1 and 9, and the substring from 1 to 8 is command.
        for (int i = 0; i < result.length; i++) {
            index = msg.indexOf('"', start);
            if (index > -1) {
                result[i] = ++index;
                start = index;
            }
        }
        // With fewer than two quotes result[1] stays 0, so null is returned.
        if (result[1] > result[0]) {
            return msg.substring(result[0], result[1] - 1);
        }
        return null;
    }

    /**
     * 只支持","和"}"
     */
    private static String findValue(String msg, int start){
        int[] index = new int[2];
        // indexOf gives -1 when there is no colon, which makes index[0] zero, and the check below
        // rejects that.
        index[0] = msg.indexOf(':', start) + 1;
        if (index[0] > 0) {
            // A comma after the colon ends the value; only when none is found is the closing brace
            // tried. So for :5} at the end of the text the value is 5.
            for (int i = 0; i < END_CHAR.length; i++) {
                index[1] = msg.indexOf(END_CHAR[i], index[0]);
                if (index[1] > index[0]) {
                    break;
                }
            }
            // No terminator, or an empty span, gives null.
            if (index[1] > index[0]) {
                return msg.substring(index[0], index[1]).trim();
            }
        }
        return null;
    }

}
