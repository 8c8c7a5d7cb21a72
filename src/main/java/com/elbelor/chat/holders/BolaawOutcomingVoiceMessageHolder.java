/*
 * Binds an outgoing voice message. It shows the duration taken from msg with a trailing quote mark
 * and the send time. The progress bar appears only in state 1 or 2.
 */
package com.elbelor.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.chat.model.ChatItem;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;

public class BolaawOutcomingVoiceMessageHolder extends MessageHolders.OutcomingTextMessageViewHolder<ChatItem> {

    private ImageView messageUserAvatar;
    private TextView tvTime;
    private TextView tvDuration;
    private ProgressBar msg_progress;

    public BolaawOutcomingVoiceMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        messageUserAvatar = itemView.findViewById(R.id.messageUserAvatar);
        tvDuration = itemView.findViewById(R.id.duration);
        tvTime = itemView.findViewById(R.id.messageTime);
        msg_progress = itemView.findViewById(R.id.msg_progress);
        msg_progress.setVisibility(View.GONE);
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);
        // msg is split on BlJSON.MARK (String.split treats it as a regex), and the second part is
        // shown. For example, "x"+MARK+"7" shows 7". Without the mark, 0" is shown.
        if (message.msg.contains(BlJSON.MARK)){
            String[] duration = message.msg.split(BlJSON.MARK);
            tvDuration.setText(duration[1]+"\"");
        }else {
            tvDuration.setText("0"+"\"");
        }
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));

        // Visibility is set in both branches because holders are recycled.
        if (message.state == 1 || message.state == 2) {
            msg_progress.setVisibility(View.VISIBLE);
        }else {
            msg_progress.setVisibility(View.GONE);
        }
    }
}
