/*
 * Connects the chat view to the game server for the current cloud game. setString rebuilds the
 * message list from a JSON array of objects holding from and text, passing each through
 * processMessage, which decides direction by comparing from with our color and decodes the hex
 * text. sendText hex-encodes the text and posts one such object with add_chat, and only after the
 * server reports success does it append the object locally, hide the keyboard and notify the
 * opponent.
 */
package eu.ixnoria.cloud;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import eu.ixnoria.chat.ChatController;
import eu.ixnoria.chat.ChatMessage;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNJSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudChatController extends ChatController {
    /**
     * Local copy of the chat history: setString sets it and a successful sendText appends to it,
     * so setString must run before any send.
     */
    public JSONArray chatArray;
    
    public CloudChatController(Activity a) {
        super(a);
        // Color and names are read from the CloudSession singleton at construction, so the session
        // must already describe the game.
        ourColor = CloudSession.sharedInstance().ourColor();
        username = CloudSession.sharedInstance().username;
        opponent = CloudSession.sharedInstance().opponent;
    }
    
    public void setString(String chat_string) {
        chatArray = MNJSON.arrayFromString(chat_string);
        // adapterMessages must be assigned before this call; clearing first makes repeated calls
        // replace the list rather than extend it.
        adapterMessages.clear();
        for (int i = 0; i < chatArray.length(); i++) {
            try {
                JSONObject obj = (JSONObject) chatArray.get(i);
                processMessage(obj);
            } catch (JSONException e) {
            }
        }
    }
    
    public void processMessage(JSONObject obj) {
        try {
            // A message is ours when from equals ourColor; for example, with ourColor 0 an object
            // with from 1 shows as incoming under the opponent's name.
            boolean isIncoming = (obj.getInt("from") != ourColor);
            String text = obj.getString("text");
            text = NSString.hexToClearText(text);
            
            ChatMessage message = new ChatMessage();
            message.setUsername(isIncoming ? opponent : username);
            message.setMessage(text);
            // The timestamp is the moment of display, not a value taken from the message.
            message.setDate(new Date());
            message.setIncomingMessage(isIncoming);
            
            // Objects missing from or text raise JSONException before this point and are skipped
            // without being added.
            adapterMessages.add(message);
        
        } catch (JSONException e) {
        }
    }
    
    @Override
    public void sendText(String text) {
        // Text travels hex-encoded inside the JSON, the reverse of the decoding in processMessage.
        text = NSString.clearTextToHex(text);
        
        final JSONObject obj = new JSONObject();
        MNJSON.addKeyValue(obj, "text", text);
        MNJSON.addKeyValue(obj, "from", ourColor);
        String chatLine;
        chatLine = obj.toString();
            
        try {
            // The whole JSON line is URL-encoded because it is sent as the object query parameter.
            chatLine = URLEncoder.encode(chatLine, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        
        int id = CloudSession.sharedInstance().game_id;
        TGWS tgws = TGWS.sharedInstance();
        String urlstring = tgws.urlWithAction("add_chat" +
            "&spel=4" +
            "&id=" + id +
            "&side=" + ourColor +
            "&object=" + chatLine
            );
        tgws.doit(activity, urlstring, new TGWS.Callback() {
            @Override
            public void onResult(boolean success, String result) {
                if (success) {
                    JSONObject json = MNJSON.objectFromString(result);
                    int retval = MNJSON.intForKey(json, "retval");
                    switch (retval) {
                        case TGWS.RES_SUCCESS: // gestuurd
                            
                            // Local state changes only after the server confirms: the session is
                            // told, the object joins chatArray, and processMessage shows it as
                            // outgoing because from equals ourColor.
                            CloudSession.sharedInstance().tgws_chat_sent(obj);
                            
                            chatArray.put(obj);
                            
                            processMessage(obj);
                            
                            // Hide keyboard
                            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            View v = activity.getCurrentFocus();
                            // getCurrentFocus returns null when no view has focus, so the keyboard
                            // is hidden only when a focused view supplies a window token.
                            if (v != null) {
                                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            
                            // The opponent is read again from the session here, not taken from the
                            // field set at construction.
                            String opponent = CloudSession.sharedInstance().opponent;
                            CloudSession.sharedInstance().sendChatNotificationToUser(opponent);
                            break;
                    }
                }
            }
        });
    }
}
