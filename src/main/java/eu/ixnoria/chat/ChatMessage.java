package eu.ixnoria.chat;

import java.util.Date;

/**
 * One line of a chat as the list shows it: who wrote it, the text, when, and whether it came from
 * the other side.
 */
public class ChatMessage {
    private String username;
    private String message;
    private Date date;
    private boolean incomingMessage;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }

    public boolean isIncomingMessage() { return incomingMessage; }
    public void setIncomingMessage(boolean incomingMessage) { this.incomingMessage = incomingMessage; }
}
