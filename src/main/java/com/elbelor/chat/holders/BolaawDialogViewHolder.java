package com.elbelor.chat.holders;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.chat.model.Dialog;
import com.elbelor.util.StringUtil;
import com.elbelor.util.Utils;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.messages.expression.ExpressionUtil;

/**
 * Row of the chat list (layout item_custom_dialog_view_holder). The base holder sets the name,
 * date and unread bubble; this one loads the avatars itself with Glide (the list gets no
 * ImageLoader) and turns the last message into a one-line summary by its msgType.
 */
public class BolaawDialogViewHolder extends DialogsListAdapter.DialogViewHolder<Dialog> {

    public BolaawDialogViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(Dialog dialog) {
        super.onBind(dialog);

        String id = dialog.getId() == null ? "" : dialog.getId();
        // Rooms are told apart by their name, "center" before "group", as elsewhere in the chat.
        boolean isRoom = id.contains("center") || id.contains("group");

        if (ivAvatar != null) {
            int placeholder = id.contains("center") ? R.drawable.avatar_center
                    : id.contains("group") ? R.drawable.avatar_group : R.drawable.avatar_default;
            Glide.with(itemView).load(Utils.getServerImagesUrl() + dialog.getDialogPhoto())
                    .placeholder(placeholder).error(placeholder)
                    .format(DecodeFormat.PREFER_RGB_565).thumbnail(0.1f)
                    .circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(ivAvatar);
        }

        ChatItem last = dialog.getLastMessage();

        // The sender's small avatar only helps in rooms, where senders differ.
        if (ivLastMessageUser != null) {
            if (isRoom && last != null && last.getUser() != null) {
                ivLastMessageUser.setVisibility(View.VISIBLE);
                Glide.with(itemView).load(Utils.getServerImagesUrl() + last.getUser().getAvatar())
                        .placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default)
                        .format(DecodeFormat.PREFER_RGB_565).thumbnail(0.1f)
                        .circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(ivLastMessageUser);
            } else {
                ivLastMessageUser.setVisibility(View.GONE);
            }
        }

        if (tvLastMessage != null) {
            if (last == null) {
                tvLastMessage.setText("");
                return;
            }
            CharSequence summary = getSummary(last);
            // In a room the summary is prefixed with the sender's nickname, e.g. "Tom: [Picture]".
            if (isRoom && last.getUser() != null && last.getUser().getNickName() != null) {
                summary = android.text.TextUtils.concat(last.getUser().getNickName(), ": ", summary);
            }
            tvLastMessage.setText(summary);
        }
    }

    /**
     * Text messages are shown as text (with emoji markup turned into images, as in the message
     * holders); every other type as its bracketed name. Types 15 to 27 are the share widgets of
     * ChatFragment.chatShare.
     */
    private CharSequence getSummary(ChatItem message) {
        int res;
        switch (message.msgType) {
            case 3:
                res = R.string.chat_dialog_happy_value;
                break;
            case 7:
                res = R.string.chat_dialog_pictures;
                break;
            case 8:
                res = R.string.chat_dialog_voice;
                break;
            case 24:
                res = R.string.chat_dialog_video;
                break;
            case 25:
                res = R.string.chat_dialog_lecture;
                break;
            case 15:
                res = R.string.chat_dialog_sport;
                break;
            case 18:
                res = R.string.chat_dialog_family;
                break;
            case 19:
                res = R.string.chat_dialog_water;
                break;
            case 20:
                res = R.string.chat_dialog_earth;
                break;
            case 21:
                res = R.string.chat_dialog_space;
                break;
            case 22:
                res = R.string.chat_dialog_learn;
                break;
            case 26:
                res = R.string.chat_dialog_quiet;
                break;
            case 27:
                res = R.string.chat_dialog_meditation;
                break;
            case 9:
                res = R.string.tab_story;
                break;
            default:
                String text = message.getText();
                if (text == null) {
                    return "";
                }
                if (text.contains("[EXP/") && text.contains("]")) {
                    return ExpressionUtil.getText(itemView.getContext(), StringUtil.Unicode2GBK(text));
                }
                return text;
        }
        return "[" + itemView.getResources().getString(res) + "]";
    }
}
