/*
 * Binds an outgoing text message. It renders "[EXP/" expression codes as expressions, shows the
 * sender's nickname only when the chat type is not 0, and shows the progress ring while the state
 * is 1 or 2.
 */
package com.elbelor.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.expression.ExpressionUtil;
import com.stfalcon.chatkit.utils.StringUtil;

public class BolaawOutcomingTextMessageHolder extends MessageHolders.OutcomingTextMessageViewHolder<ChatItem> {

    private TextView nick_name_text;
    private ImageView messageUserAvatar;
    private ProgressBar msg_progress;  // 进度条圆环

    public BolaawOutcomingTextMessageHolder(View itemView, Object payload) {
        super(itemView, payload);

        nick_name_text = itemView.findViewById(R.id.messageNickName);
        messageUserAvatar = itemView.findViewById(R.id.messageUserAvatar);
        msg_progress = itemView.findViewById(R.id.msg_progress);  // 上传进度条圆环

        msg_progress.setVisibility(View.GONE);
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);

        // Mirrors the holder's selection state onto the bubble when the layout has one.
        if (bubble != null) {
            bubble.setSelected(isSelected());
        }

        if (text != null) {
            // Text with "[EXP/" and a "]" is converted with Unicode2GBK and then passed to
            // ExpressionUtil.getText for display. Null or plain text is set unchanged.
            if (message.getText() != null && message.getText().contains("[EXP/") && message.getText().contains("]")) {
                text.setText(ExpressionUtil.getText(text.getContext(), StringUtil.Unicode2GBK(message.getText())));
            }else {
                text.setText(message.getText());
            }
        }
        if(nick_name_text != null){
            // 聊天类型为0时不显示昵称
            if(message.getChatType() == 0){
                // Chat type 0 hides the nickname; any other type shows the user's nickname.
                nick_name_text.setVisibility(View.GONE);
            }else {
                nick_name_text.setVisibility(View.VISIBLE);
                nick_name_text.setText(message.getUser().getNickName());
            }
        }

        // States 1 and 2 show the ring, and any other state hides it again on a recycled view.
        if(message.state ==1 || message.state == 2){
            msg_progress.setVisibility(View.VISIBLE);
        }else {
            msg_progress.setVisibility(View.GONE);
        }
    }

}
