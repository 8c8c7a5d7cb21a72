/*
 * Shows an incoming chat message carrying nine dash-separated ratio values as nine labelled
 * LoopView widgets plus a time stamp. The constructor looks up every view once and fixes each
 * widget's label string, colour and text sizes, so these survive recycling unchanged. onBind fills
 * in only the per-message parts: it shows or hides the sender nickname by chat type, splits msg on
 * '-', hands the pieces to the widgets in a fixed order, and formats the creation time.
 */
package com.elbelor.chat.holders;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.happy.LoopView;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;

public class BolaawIncomingHappyMessageHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatItem> {
    private TextView nick_name_text, tvTime;
    private LoopView happyLV,meaningLV,efficiencyLV,personLV,familyLV,friendLV,helpLV,moneyLV,hobbyLV;
    public BolaawIncomingHappyMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        nick_name_text = itemView.findViewById(R.id.messageNickName);
        meaningLV = itemView.findViewById(R.id.loop_test_meaning);
        efficiencyLV = itemView.findViewById(R.id.loop_test_efficiency);
        happyLV = itemView.findViewById(R.id.loop_test_happy);
        personLV = itemView.findViewById(R.id.loop_test_person);
        familyLV = itemView.findViewById(R.id.loop_test_family);
        friendLV = itemView.findViewById(R.id.loop_test_friend);
        helpLV = itemView.findViewById(R.id.loop_test_help);
        moneyLV = itemView.findViewById(R.id.loop_test_money);
        hobbyLV = itemView.findViewById(R.id.loop_test_hobby);
        tvTime = itemView.findViewById(R.id.messageTime) ;

        // Labels come from string resources and are set only here, because a recycled holder keeps
        // them. Each widget gets its label, colour and text sizes before invalidate, and onBind
        // later replaces only the value text.
        meaningLV.setstring(itemView.getResources().getString(R.string.chat_share_meaning_ratio));//设置数据
        meaningLV.setTextSize(9, 14);
        meaningLV.setcolor(Color.RED);
        meaningLV.invalidate();//更新View 必须步骤
        efficiencyLV.setstring(itemView.getResources().getString(R.string.chat_share_efficiency_ratio));//设置数据
        efficiencyLV.setcolor(Color.YELLOW);
        efficiencyLV.setTextSize(9, 14);
        efficiencyLV.invalidate();
        happyLV.setstring(itemView.getResources().getString(R.string.chat_share_happy_ratio));//设置数据
        // Color.parseColor reads the eight-digit form as ARGB, giving a fully opaque pure green.
        happyLV.setcolor(Color.parseColor("#ff00ff00"));
        happyLV.setTextSize(9, 14);
        happyLV.invalidate();
        personLV.setstring(itemView.getResources().getString(R.string.chat_share_person_ratio));//设置数据
        personLV.setcolor(Color.BLUE);
        personLV.setTextSize(9, 14);
        personLV.invalidate();
        familyLV.setstring(itemView.getResources().getString(R.string.chat_share_family_ratio));//设置数据
        familyLV.setcolor(Color.BLUE);
        familyLV.setTextSize(9, 14);
        familyLV.invalidate();
        friendLV.setstring(itemView.getResources().getString(R.string.chat_share_friend_ratio));//设置数据
        friendLV.setcolor(Color.BLUE);
        friendLV.setTextSize(9, 14);
        friendLV.invalidate();
        helpLV.setstring(itemView.getResources().getString(R.string.chat_share_help_ratio));//设置数据
        helpLV.setcolor(Color.BLUE);
        helpLV.setTextSize(9, 14);
        helpLV.invalidate();
        moneyLV.setstring(itemView.getResources().getString(R.string.chat_share_money_ratio));//设置数据
        moneyLV.setcolor(Color.BLUE);
        moneyLV.setTextSize(9, 14);
        moneyLV.invalidate();
        hobbyLV.setstring(itemView.getResources().getString(R.string.chat_share_hobby_ratio));//设置数据
        hobbyLV.setcolor(Color.BLUE);
        hobbyLV.setTextSize(9, 14);
        hobbyLV.invalidate();
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);

        // The nickname view is optional in the layout, so findViewById may have returned null.
        // When the view is present, it is hidden for chat type 0 and otherwise filled from the
        // sender's nickname.
        if(nick_name_text!=null){
            if(message.getChatType()==0){
                nick_name_text.setVisibility(View.GONE);
            }else{
                nick_name_text.setVisibility(View.VISIBLE);
                nick_name_text.setText(message.getUser().getNickName());
            }
        }

        String str = message.msg;
        // String.split takes a regex and drops trailing empty strings, so msg needs at least nine
        // non-trailing parts. For example, "80-75-90-60-70-50-40-30-20" gives s[0]="80" for
        // meaning through s[8]="20" for hobby, while "1-2-3-4-5-6-7-8-" yields only eight elements
        // and s[8] throws ArrayIndexOutOfBoundsException.
        String [] s = str.split("-");
        meaningLV.setText(s[0]);
        efficiencyLV.setText(s[1]);
        happyLV.setText(s[2]);
        personLV.setText(s[3]);
        familyLV.setText(s[4]);
        friendLV.setText(s[5]);
        helpLV.setText(s[6]);
        moneyLV.setText(s[7]);
        hobbyLV.setText(s[8]);
        // Only the TIME template is applied, so the bubble shows the creation time alone.
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));


    }
}
