/*
 * Binds an incoming plain text message. The ChatKit base binding runs first, then expression
 * markers in the text are turned into rendered expressions and the sender's nickname is shown or
 * hidden. Payload wraps an OnAvatarClickListener in one object.
 */
package com.elbelor.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.util.StringUtil;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.expression.ExpressionUtil;

public class BolaawIncomingTextMessageHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatItem> {
    private View onlineIndicator;
    private TextView nick_name_text;
    private ImageView userAvatar;
    private TextView score_text;

    public BolaawIncomingTextMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
        nick_name_text = itemView.findViewById(R.id.messageNickName);
        score_text = itemView.findViewById(R.id.score_text);

    }

    @Override
    public void onBind(ChatItem message) {
        // Whatever text the base binding puts into msg_text is replaced by the block below, so the
        // converted text is what the row finally shows.
        super.onBind(message);

        if (msg_text != null) {
            // Both "[EXP/" and "]" must appear for the text to go through Unicode2GBK and then
            // ExpressionUtil; otherwise, including null text, the raw text is set.
            if (message.getText() != null && message.getText().contains("[EXP/") && message.getText().contains("]")) {
                msg_text.setText(ExpressionUtil.getText(msg_text.getContext(), StringUtil.Unicode2GBK(message.getText())));
            } else {
                msg_text.setText(message.getText());
            }
        }

        if (nick_name_text != null) {
            // Chat type 0 always hides the nickname; for other chat types the user check below
            // decides.
            if (message.getChatType() == 0) {
                nick_name_text.setVisibility(View.GONE);
            } else {
                // With no user, the nickname is hidden.
                if (message.getUser() != null) {
                    nick_name_text.setVisibility(View.VISIBLE);
                    nick_name_text.setText(message.getUser().getNickName());
                } else {
                    nick_name_text.setVisibility(View.GONE);
                }
            }
        }

    }

    public interface OnAvatarClickListener {
        void onAvatarClick();
    }

    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
    }

}
