/*
 * Fills in an incoming share card in the chat list. onBind first lets the ChatKit base holder bind
 * the message, then shows or hides the sender's nickname, picks an icon, a title and a body text
 * from the message's msgType, and finally writes the creation time. The constructor looks each
 * view up once and every later onBind reuses them, so all per-row state lives in the views
 * themselves.
 */
package com.elbelor.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;

public class BolaawIncomingShareMessageHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatItem> {

    private ImageView iv_share_img;
    private TextView tv_share_title;
    private TextView tv_share_content;
    private TextView nick_name_text;
    private TextView tvTime;

    /**
     * onBind null-checks only the nickname view, so a layout used with this holder may leave it
     * out, while the share and time views must be present.
     */
    public BolaawIncomingShareMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        nick_name_text = itemView.findViewById(R.id.messageNickName);
        iv_share_img = itemView.findViewById(R.id.iv_share_img);
        tv_share_title = itemView.findViewById(R.id.tv_share_title);
        tv_share_content = itemView.findViewById(R.id.tv_share_content);
        tvTime = itemView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);

        // Chat type 0 hides the nickname; any other chat type shows the nickname read from
        // getUser().
        if (nick_name_text != null) {
            if (message.getChatType() == 0) {
                nick_name_text.setVisibility(View.GONE);
            } else {
                nick_name_text.setVisibility(View.VISIBLE);
                nick_name_text.setText(message.getUser().getNickName());
            }
        }

        // Each listed msgType sets all three share views together from one drawable and two string
        // resources, so an icon is never paired with another case's text; a msgType that is not
        // listed sets none of them.
        switch (message.msgType) {
            case 15://运动
                iv_share_img.setImageResource(R.mipmap.share_sport);
                // Strings are read through the item view's resources, so they follow that view's
                // current configuration at bind time.
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_sport));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_finish_sport));
                break;
            case 18://家庭
                iv_share_img.setImageResource(R.mipmap.share_family);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_family));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_love_family));
                break;
            case 19://水
                iv_share_img.setImageResource(R.mipmap.share_water);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_water));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_love_water));
                break;
            case 20://地球
                iv_share_img.setImageResource(R.mipmap.share_earth);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_earth));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_care_earth));
                break;
            case 21://空间
                iv_share_img.setImageResource(R.mipmap.share_space);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_space));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_develo_space));

                break;
            case 22://学习
                iv_share_img.setImageResource(R.mipmap.share_learn);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_learn));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_learn_60minutes));
                break;
            case 26://安静时刻
                iv_share_img.setImageResource(R.mipmap.share_quiet);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_quiet));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_quiet_time));
                break;
            case 27://冥想
                iv_share_img.setImageResource(R.mipmap.share_meditation);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_meditation));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_meditation));
                break;
        }
        // This runs after the switch for every msgType, formatting getCreatedAt() with ChatKit's
        // TIME template.
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }
}
