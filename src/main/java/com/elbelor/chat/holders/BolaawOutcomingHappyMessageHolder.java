/*
 * Shows an outgoing chat message as nine labelled LoopView gauges, plus a send time and a progress
 * spinner. The constructor finds each gauge once and gives it a fixed label, colour and text size.
 * onBind then fills only the per-message values. It splits the message body on '-' and hands the
 * pieces to the gauges in field order. It shows the spinner while the message state is 1 or 2.
 */
package com.elbelor.chat.holders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.happy.LoopView;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;

public class BolaawOutcomingHappyMessageHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<ChatItem> {

    private ImageView messageUserAvatar;
    /**
     * The nine gauges are filled in onBind from parts 0 to 8 of the split body, in the order
     * declared here.
     */
    private LoopView meaningLV,efficiencyLV,happyLV,personLV,familyLV,friendLV,helpLV,moneyLV,hobbyLV;
    private ProgressBar msg_progress;
    private TextView tvTime;

    public BolaawOutcomingHappyMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        messageUserAvatar = (ImageView) itemView.findViewById(R.id.messageUserAvatar);
        meaningLV =itemView.findViewById(R.id.loop_test_meaning);
        efficiencyLV =itemView.findViewById(R.id.loop_test_efficiency);
        happyLV =itemView.findViewById(R.id.loop_test_happy);
        personLV =itemView.findViewById(R.id.loop_test_person);
        familyLV =itemView.findViewById(R.id.loop_test_family);
        friendLV =itemView.findViewById(R.id.loop_test_friend);
        helpLV =itemView.findViewById(R.id.loop_test_help);
        moneyLV = itemView.findViewById(R.id.loop_test_money);
        hobbyLV = itemView.findViewById(R.id.loop_test_hobby);
        tvTime = itemView.findViewById(R.id.messageTime);
        // A gauge's label, colour and text size are the same for every message, so they are set
        // once per holder here rather than on each bind; invalidate asks the view to redraw with
        // the new settings.
        meaningLV.setstring(itemView.getResources().getString(R.string.chat_share_meaning_ratio));
        meaningLV.setTextSize(9,14);
        meaningLV.setcolor(Color.RED);
        meaningLV.invalidate();
        efficiencyLV.setstring(itemView.getResources().getString(R.string.chat_share_efficiency_ratio));
        efficiencyLV.setcolor(Color.YELLOW);
        efficiencyLV.setTextSize(9,14);
        efficiencyLV.invalidate();
        happyLV.setstring(itemView.getResources().getString(R.string.chat_share_happy_ratio));
        happyLV.setcolor(Color.parseColor("#ff00ff00"));
        happyLV.setTextSize(9,14);
        happyLV.invalidate();
        // The six gauges from person onward all share blue, while the first three each get a
        // colour of their own.
        personLV.setstring(itemView.getResources().getString(R.string.chat_share_person_ratio));
        personLV.setcolor(Color.BLUE);
        personLV.setTextSize(9,14);
        personLV.invalidate();
        familyLV.setstring(itemView.getResources().getString(R.string.chat_share_family_ratio));
        familyLV.setcolor(Color.BLUE);
        familyLV.setTextSize(9,14);
        familyLV.invalidate();
        friendLV.setstring(itemView.getResources().getString(R.string.chat_share_friend_ratio));
        friendLV.setcolor(Color.BLUE);
        friendLV.setTextSize(9,14);
        friendLV.invalidate();
        helpLV.setstring(itemView.getResources().getString(R.string.chat_share_help_ratio));
        helpLV.setcolor(Color.BLUE);
        helpLV.setTextSize(9,14);
        helpLV.invalidate();
        moneyLV.setstring(itemView.getResources().getString(R.string.chat_share_money_ratio));
        moneyLV.setcolor(Color.BLUE);
        moneyLV.setTextSize(9,14);
        moneyLV.invalidate();
        hobbyLV.setstring(itemView.getResources().getString(R.string.chat_share_hobby_ratio));
        hobbyLV.setcolor(Color.BLUE);
        hobbyLV.setTextSize(9,14);
        hobbyLV.invalidate();
        msg_progress = (ProgressBar) itemView.findViewById(R.id.msg_progress);
        // The spinner starts hidden; each bind then sets its visibility explicitly.
        msg_progress.setVisibility(View.GONE);
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);
        // message body holds the nine ratios separated by '-'
        String[] strs = message.msg.split("-");
        // The body must split into at least nine parts, or indexing past the end throws; for
        // example "a-b-c-d-e-f-g-h-i" gives meaning "a" through hobby "i", and any tenth part is
        // ignored.
        meaningLV.setText(strs[0]);
        efficiencyLV.setText(strs[1]);
        happyLV.setText(strs[2]);
        personLV.setText(strs[3]);
        familyLV.setText(strs[4]);
        friendLV.setText(strs[5]);
        helpLV.setText(strs[6]);
        moneyLV.setText(strs[7]);
        hobbyLV.setText(strs[8]);
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
        // Both branches set the visibility because a recycled holder may still show the spinner
        // from the message it displayed before.
        if(message.state == 1 || message.state == 2)  msg_progress.setVisibility(View.VISIBLE);
        else msg_progress.setVisibility(View.GONE);
    }

}
