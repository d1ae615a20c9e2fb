/*
 * Builds each chat row in code rather than from a layout resource: a vertical layout holding a
 * small grey header line and a text bubble. Views are made once per recycled row and rebound on
 * every getView call. The sender, date, text and incoming flag of each ChatMessage decide the
 * header, the bubble colour and which side the row sits on.
 */
package eu.ixnoria.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of the chat list. Our messages sit on the right in a blue bubble, the opponent's on the
 * left in a white one; above each bubble stand the writer and the time.
 */
public class MessagesAdapter extends ArrayAdapter<ChatMessage> {

    public MessagesAdapter(Context c) {
        // Resource id 0 is passed because getView is overridden and builds its own views, so the
        // adapter never inflates a resource.
        super(c, 0);
    }

    /**
     * Holds a row's views and is stored as the layout's tag, so a recycled row is rebound without
     * searching its children again.
     */
    private static class Row {
        LinearLayout layout;
        TextView header;
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        if (convertView == null) {
            // The parent's context is used because the list may live in another screen than the
            // one that made this adapter.
            Context c = parent.getContext();
            // Converts dp to pixels: at density 2.0, the 8 dp side padding becomes 16 px.
            float dp = c.getResources().getDisplayMetrics().density;
            row = new Row();
            row.layout = new LinearLayout(c);
            row.layout.setOrientation(LinearLayout.VERTICAL);
            row.layout.setPadding((int) (8 * dp), (int) (4 * dp), (int) (8 * dp), (int) (4 * dp));
            row.layout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            row.header = new TextView(c);
            row.header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            row.header.setTextColor(Color.GRAY);
            row.text = new TextView(c);
            row.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.text.setTextColor(Color.BLACK);
            row.text.setPadding((int) (10 * dp), (int) (6 * dp), (int) (10 * dp), (int) (6 * dp));
            row.layout.addView(row.header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.layout.addView(row.text, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.layout.setTag(row);
        } else {
            // Any convertView handed back was built by this adapter, so its tag is always a Row.
            row = (Row) convertView.getTag();
        }

        ChatMessage message = getItem(position);
        boolean incoming = message.isIncomingMessage();
        // A message without a date shows only the writer, followed by two spaces.
        String when = message.getDate() == null ? ""
            : DateFormat.getTimeFormat(getContext()).format(message.getDate());
        String who = message.getUsername() == null ? "" : message.getUsername();
        row.header.setText(who + "  " + when);
        row.text.setText(message.getMessage());

        // A fresh drawable is made on each bind because a recycled row may change from incoming to
        // outgoing and so needs the other colour.
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(12 * row.layout.getResources().getDisplayMetrics().density);
        bubble.setColor(incoming ? Color.WHITE : Color.rgb(205, 239, 252));
        row.text.setBackground(bubble);
        // Gravity aligns both the header and the bubble, because both are wrap-content children of
        // this layout.
        row.layout.setGravity(incoming ? Gravity.LEFT : Gravity.RIGHT);
        return row.layout;
    }
}
