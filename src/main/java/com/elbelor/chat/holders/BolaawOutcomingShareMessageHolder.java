/*
 * Binds an outgoing share message whose msgType selects one of several fixed cards, each with an
 * icon, a title and a content string. It also sets the send time and shows the progress ring while
 * state is 1 or 2.
 */
package com.elbelor.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;

/**
 * The card content comes only from msgType; the message text is not read in this class.
 */
public class BolaawOutcomingShareMessageHolder extends MessageHolders.OutcomingTextMessageViewHolder<ChatItem> {

    private ImageView iv_share_img;             //图标
    private TextView tv_share_title;            //标题
    private TextView tv_share_content;          //内容
    private TextView tvTime;
    private ImageView messageUserAvatar;
    private ProgressBar msg_progress;

    /**
     * The progress ring starts hidden; onBind shows it only for states 1 and 2.
     */
    public BolaawOutcomingShareMessageHolder(View itemView, Object payload) {
        super(itemView, payload);

        messageUserAvatar = itemView.findViewById(R.id.messageUserAvatar);
        iv_share_img = itemView.findViewById(R.id.iv_share_img);             //图标
        tv_share_title = itemView.findViewById(R.id.tv_share_title);            //标题
        tv_share_content = itemView.findViewById(R.id.tv_share_content);          //内容
        tvTime = itemView.findViewById(R.id.messageTime);                        // 时间
        msg_progress = itemView.findViewById(R.id.msg_progress);  // 上传进度条圆环

        msg_progress.setVisibility(View.GONE);

    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);

        int msgType = message.msgType;

        // Each listed msgType maps to one icon plus title and content strings. Any other value
        // falls through with no default branch, leaving the three views as a previous bind of this
        // recycled view set them.
        switch (msgType){
            case 15:
                iv_share_img.setImageResource(R.mipmap.share_sport);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_sport));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_finish_sport));
                break;
            case 18:
                iv_share_img.setImageResource(R.mipmap.share_family);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_family));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_love_family));
                break;
            case 19:
                iv_share_img.setImageResource(R.mipmap.share_water);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_water));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_love_water));
                break;
            case 20:
                iv_share_img.setImageResource(R.mipmap.share_earth);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_earth));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_care_earth));
                break;
            case 21:
                iv_share_img.setImageResource(R.mipmap.share_space);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_space));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_develo_space));
                break;
            case 22:
                iv_share_img.setImageResource(R.mipmap.share_learn);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_learn));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_learn_60minutes));
                break;
            case 26:
                iv_share_img.setImageResource(R.mipmap.share_quiet);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_quiet));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_quiet_time));
                break;
            case 27:
                iv_share_img.setImageResource(R.mipmap.share_meditation);
                tv_share_title.setText(itemView.getResources().getString(R.string.chat_dialog_meditation));
                tv_share_content.setText(itemView.getResources().getString(R.string.chat_share_meditation));
                break;
        }
        // Formats the creation time with chatkit's TIME template.
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));

        // States 1 and 2 show the ring; every other state hides it, which also resets a recycled
        // view.
        if(message.state ==1 || message.state == 2){
            msg_progress.setVisibility(View.VISIBLE);
        }else {
            msg_progress.setVisibility(View.GONE);
        }
    }


}
