/*
 * Binds an outgoing story message. It mirrors the holder's selection state onto the bubble and
 * shows the progress ring only while the message state is 1 or 2.
 */
package com.elbelor.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.story.NineGridLayout;
import com.stfalcon.chatkit.messages.MessageHolders;

public class BolaawOutcomingStoryMessageHolder extends MessageHolders.OutcomingTextMessageViewHolder<ChatItem> {

    private TextView tvStoryTime;               // 时间
    private TextView tvStoryContent;            // 内容
    private ImageView messageUserAvatar;        // 头像
    private NineGridLayout nineLayout;          // 故事
    private ProgressBar msg_progress;           // 进度条圆环

    public BolaawOutcomingStoryMessageHolder(View itemView, Object payload) {
        // The avatar, story time, content and nine-grid views are looked up here, but onBind sets
        // none of them.
        super(itemView, payload);

        messageUserAvatar = itemView.findViewById(R.id.messageUserAvatar);
        tvStoryTime = itemView.findViewById(R.id.tv_story_time);
        tvStoryContent = itemView.findViewById(R.id.tv_story_content);
        nineLayout = itemView.findViewById(R.id.story_nine_layout);
        msg_progress = itemView.findViewById(R.id.msg_progress);  // 上传进度条圆环
        msg_progress.setVisibility(View.GONE);
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);

        // The bubble may be absent from the layout, hence the null check.
        if (bubble != null) {
            bubble.setSelected(isSelected());
        }

        // Every bind sets the ring explicitly, so a recycled view never keeps an earlier message's
        // state.
        if(message.state ==1 || message.state == 2){
            msg_progress.setVisibility(View.VISIBLE);
        }else {
            msg_progress.setVisibility(View.GONE);
        }
    }


}
