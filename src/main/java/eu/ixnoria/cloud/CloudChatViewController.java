package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import eu.ixnoria.chat.ChatView;
import eu.ixnoria.chat.MessagesAdapter;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgamesfrysk.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen chat of the current cloud game, pushed by the board. The board's poll stops while
 * this screen is on top, so it polls the game itself and reloads the chat when the server's chat
 * counter is ahead of ours.
 */
public class CloudChatViewController extends UIViewController {
  public static CloudChatController static_chatController;

  private static final int POLL_INTERVAL = 5000;

  private CloudChatController chatController;
  private Activity boardActivity;
  private boolean active;

  private final Handler mHandler = new Handler();
  private final Runnable pollRunnable = new Runnable() {
    @Override
    public void run() {
      poll();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    view.setBackgroundColor(Color.rgb(221, 221, 221));
    setContentView();

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setSubtitle(R.string.kLoc_Chat);

    chatController = static_chatController;
    static_chatController = null;
    // After the screen is recreated the board's controller is gone; a fresh one is made.
    if (chatController == null) {
      chatController = new CloudChatController(this);
      chatController.adapterMessages = new MessagesAdapter(this);
    }
    // Sending hides the keyboard of, and shows alerts on, the controller's activity.
    boardActivity = chatController.activity;
    chatController.activity = this;

    ChatView chatView = new ChatView(this, chatController);
    view.addView(chatView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    // The portrait board never fills the chat: show what the session holds, then ask the server.
    if (chatController.chatArray == null) {
      String chat = CloudSession.sharedInstance().chat();
      chatController.setString(chat != null ? chat : "[]");
      loadChat();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    active = true;
    schedulePoll();
  }

  @Override
  protected void onPause() {
    super.onPause();
    active = false;
    mHandler.removeCallbacks(pollRunnable);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (boardActivity != null) {
      chatController.activity = boardActivity;
    }
  }

  private void schedulePoll() {
    mHandler.removeCallbacks(pollRunnable);
    if (active) {
      mHandler.postDelayed(pollRunnable, POLL_INTERVAL);
    }
  }

  private void poll() {
    TGWS tgws = TGWS.sharedInstance();
    String url = tgws.urlWithAction("poll&spel=4&id=" + CloudSession.sharedInstance().game_id);
    tgws.doit(uivc_this, url, new TGWS.Callback() {
      @Override
      public void onResult(boolean success, String response) {
        JSONObject obj = success ? MNJSON.objectFromString(response) : null;
        if (obj != null && MNJSON.intForKey(obj, "cx") > CloudSession.sharedInstance().chat_cntr()) {
          loadChat();
        } else {
          schedulePoll();
        }
      }
    });
  }

  private void loadChat() {
    TGWS tgws = TGWS.sharedInstance();
    String url = tgws.urlWithAction("get_chat&spel=4&id=" + CloudSession.sharedInstance().game_id + "&side=" + chatController.ourColor);
    tgws.doit(uivc_this, url, new TGWS.Callback() {
      @Override
      public void onResult(boolean success, String response) {
        JSONArray arr = success ? MNJSON.arrayFromString(response) : null;
        JSONObject obj = arr != null ? MNJSON.objectAtIndex(arr, 0) : null;
        String chat = obj != null ? MNJSON.stringForKey(obj, "chat") : null;
        if (chat != null && MNJSON.arrayFromString(chat) != null) {
          CloudSession.sharedInstance().tgws_chat_cntr(chat, MNJSON.intForKey(obj, "cx"));
          chatController.setString(chat);
        }
        schedulePoll();
      }
    });
  }
}
