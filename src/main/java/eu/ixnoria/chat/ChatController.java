/*
 * Base for chat back ends: holds the hosting activity, view, message adapter and the players'
 * identities, and each subclass decides how sendText delivers text.
 */
package eu.ixnoria.chat;

import android.app.Activity;

public abstract class ChatController {
    public Activity activity;
    public ChatView chatView;
    public MessagesAdapter adapterMessages;
    
    public int ourColor;
    public String username;
    public String opponent;
    public String player1;
    public String player2;
    
    public ChatController(Activity a) {
        activity = a;
    }
    
    abstract public void sendText(String text);
}
