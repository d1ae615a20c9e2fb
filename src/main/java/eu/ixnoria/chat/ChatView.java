/*
 * Chat panel that inflates its layout into itself, shows messages through the controller's adapter
 * and passes typed text to the controller's sendText.
 */
package eu.ixnoria.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.tjesgamesfrysk.R;

public class ChatView extends AbsoluteLayout {
    public ChatController chatController;
    private ListView listMessages;
    private EditText inputChatMessage;
    private Button buttonChatSend;
    
    public ChatView(Context c, ChatController cc) {
        super(c);
        chatController = cc;
        
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chat_view, this, true);
        
        listMessages = (ListView) findViewById(R.id.list_chat);
        
        inputChatMessage = (EditText) findViewById(R.id.input_chat_message);
        inputChatMessage.clearFocus();
        
        buttonChatSend = (Button) findViewById(R.id.button_chat_send);
        buttonChatSend.setText(MNKit.getString(R.string.kLoc_APPLE_Send));
        buttonChatSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = inputChatMessage.getText().toString();
                // Empty input is ignored; otherwise the field is cleared right after the text is
                // handed to the controller, whatever the send's later outcome.
                if (text.length() > 0) {
                    chatController.sendText(text);
                    inputChatMessage.setText("");
                }
            }
        });
        
        // The adapter is read once here, so chatController.adapterMessages must already be
        // assigned when this view is constructed.
        listMessages.setAdapter(chatController.adapterMessages);
        // Always-scroll transcript mode together with stacking from the bottom keeps the newest
        // message in view as items are added.
        listMessages.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listMessages.setStackFromBottom(true);
    }
}
