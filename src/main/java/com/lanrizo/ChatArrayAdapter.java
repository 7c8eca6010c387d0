/*
 * Turns each ChatMessage into a row of the given layout, inflating one only when the list passes
 * no recycled row. It then sets the row's text, uses left to choose the side and bubble
 * background, and uses left and color to choose the text colour. Every branch sets both the
 * background and the colour, so a recycled row keeps nothing from the message it showed before.
 */
package com.lanrizo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The chat list of Training, FTU and LTU. ChatMessage.left places a message: CHAT_BUBBLE_LEFT is
 * Tappoji's, CHAT_BUBBLE_RIGHT the player's, CHAT_BUBBLE_CENTER a separator. ChatMessage.color
 * SIDE_COLOR_COMMENT shows Tappoji's comments in their own colour, apart from the phrases.
 */
public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {
    private static final int TEXT_COLOR = Color.rgb(33, 33, 33);
    private static final int COMMENT_COLOR = Color.rgb(21, 101, 192);
    private static final int SEPARATOR_COLOR = Color.rgb(117, 117, 117);
    /**
     * The same resource is handed to ArrayAdapter. Rows inflated from it must contain
     * singleMessageContainer and singleMessage, or the casts and setText below fail.
     */
    private final int layout;

    public ChatArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        layout = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Passing parent with false gives the row the parent's layout params without attaching it;
        // the list attaches it itself.
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ChatMessage msg = getItem(position);
        LinearLayout container = (LinearLayout) row.findViewById(R.id.singleMessageContainer);
        TextView text = (TextView) row.findViewById(R.id.singleMessage);
        text.setText(msg.message);
        if (msg.left == AppConsts.CHAT_BUBBLE_LEFT) {
            container.setGravity(Gravity.START);
            text.setBackgroundResource(R.drawable.chat_bubble_tappoji);
        } else if (msg.left == AppConsts.CHAT_BUBBLE_RIGHT) {
            container.setGravity(Gravity.END);
            text.setBackgroundResource(R.drawable.chat_bubble_player);
        } else {
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            // 0 clears the bubble that a recycled row may still carry.
            text.setBackgroundResource(0);
        }
        // A centred message gets the separator colour whatever its color says.
        if (msg.left == AppConsts.CHAT_BUBBLE_CENTER)
            text.setTextColor(SEPARATOR_COLOR);
        else if (msg.color == AppConsts.SIDE_COLOR_COMMENT)
            text.setTextColor(COMMENT_COLOR);
        else
            text.setTextColor(TEXT_COLOR);
        return row;
    }
}
