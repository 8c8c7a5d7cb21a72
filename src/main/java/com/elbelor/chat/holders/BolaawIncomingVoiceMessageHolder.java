/*
 * Binds an incoming voice message. After the ChatKit base binding it shows the nickname by chat
 * type, the duration taken from msg, a text colour that tells whether the audio file is already in
 * the cache, and the creation time.
 */
package com.elbelor.chat.holders;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.util.ImageUtils;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.io.File;

public class BolaawIncomingVoiceMessageHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatItem> {

    private TextView nick_name_text;
    private TextView tvDuration;
    private TextView tvTime;

    public BolaawIncomingVoiceMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        nick_name_text = itemView.findViewById(R.id.messageNickName);
        tvDuration = itemView.findViewById(R.id.duration);
        tvTime = itemView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);
        if (nick_name_text != null) {
            if (message.getChatType() == 0) {
                nick_name_text.setVisibility(View.GONE);
            } else {
                nick_name_text.setVisibility(View.VISIBLE);
                nick_name_text.setText(message.getUser().getNickName());
            }
        }

        // msg holds the audio path and the duration joined by BlJSON.MARK, so "a.amr", MARK, "12"
        // shows 12"; without a MARK the duration shows as 0".
        if (message.msg.contains(BlJSON.MARK)) {//包含时长
            String[] arr = message.msg.split(BlJSON.MARK);
            tvDuration.setText(arr[1] + "\"");
        } else {
            tvDuration.setText("0\"");
        }

        // The first part is the path relative to the cache directory; with no MARK, the whole msg
        // is used as the path.
        String[] arr = message.msg.split(BlJSON.MARK);
        String localPath = ImageUtils.getCachePath() + arr[0];
        File file = new File(localPath);
        // Black means the file is already cached locally; red means it is not.
        if (file.exists()) {
            tvDuration.setTextColor(Color.BLACK);
        } else {
            tvDuration.setTextColor(Color.RED);
        }

        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }

}
