/*
 * Binds an incoming story message. After the ChatKit base binding it rewrites the message text so
 * that expression markers become rendered expressions, then shows or hides the nickname by chat
 * type. Payload bundles an OnAvatarClickListener into one object.
 */
package com.elbelor.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.story.NineGridLayout;
import com.elbelor.util.StringUtil;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.expression.ExpressionUtil;

public class BolaawIncomingStoryMessageHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatItem> {

    private View onlineIndicator;
    private TextView nick_name_text;
    private NineGridLayout nineLayout;
    private TextView tvStoryTime;
    private TextView tvStoryContent;

    public BolaawIncomingStoryMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
        nick_name_text = itemView.findViewById(R.id.messageNickName);
        tvStoryTime = itemView.findViewById(R.id.tv_story_time);
        tvStoryContent = itemView.findViewById(R.id.tv_story_content);
        nineLayout = itemView.findViewById(R.id.story_nine_layout);
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);

        if (msg_text != null) {
            // Only text that holds both "[EXP/" and "]" goes through Unicode2GBK and then
            // ExpressionUtil; text without them, and null text, is set unchanged, so plain
            // messages skip the conversion.
            if (message.getText() != null && message.getText().contains("[EXP/") && message.getText().contains("]")) {
                msg_text.setText(ExpressionUtil.getText(msg_text.getContext(), StringUtil.Unicode2GBK(message.getText())));
            } else {
                msg_text.setText(message.getText());
            }
        }

        if (nick_name_text != null) {
            // Chat type 0 hides the nickname; other chat types show the nickname from getUser().
            if (message.getChatType() == 0) {
                nick_name_text.setVisibility(View.GONE);
            } else {
                nick_name_text.setVisibility(View.VISIBLE);
                nick_name_text.setText(message.getUser().getNickName());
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
