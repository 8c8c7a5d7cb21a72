/*
 * Shows an outgoing image message in a chat list and lets the user save the image with a long
 * press. onBind shows the sender's nickname only when the chat type is not 0. It picks the image
 * source from the message state: in state 1 or 2 the body is loaded as-is and a spinner is shown,
 * otherwise the body is appended to the server image URL. A long press on a loaded image opens
 * showSaveDialog, which checks the save permission before downloading.
 */
package com.elbelor.chat.holders;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.toast.Toaster;
import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.user.CheckPermission;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.stfalcon.chatkit.messages.MessageHolders;

public class BolaawOutcomingImageMessageHolder
        extends MessageHolders.OutcomingImageMessageViewHolder<ChatItem> {

    private ImageView imageView;
    private TextView nick_name_text;
    private ProgressBar msg_progress;
    private ImageView messageUserAvatar;


    public BolaawOutcomingImageMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        nick_name_text = (TextView) itemView.findViewById(R.id.messageNickName);
        msg_progress = (ProgressBar) itemView.findViewById(R.id.msg_progress);
        messageUserAvatar = (ImageView) itemView.findViewById(R.id.messageUserAvatar);
        imageView = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);
        // The nickname view may be missing from the layout, hence the null check.
        if (nick_name_text != null) {
            if(message.getChatType()==0)
                nick_name_text.setVisibility(View.GONE);
            else {
                nick_name_text.setVisibility(View.VISIBLE);
                nick_name_text.setText(message.getUser().getNickName());
            }
        }
        if(message.state == 1 || message.state == 2) {
            // In state 1 or 2 the body is passed to Glide unchanged, with no placeholder or
            // caching options.
            Glide.with(itemView.getContext()).load(message.msg).into(imageView);
            msg_progress.setVisibility(View.VISIBLE);
        }
        else {
            msg_progress.setVisibility(View.GONE);
            // RGB_565 uses 2 bytes per pixel instead of 4, and thumbnail(0.1f) shows a tenth-size
            // version while the full image loads.
            Glide.with(itemView.getContext())
                    .load(Utils.getServerImagesUrl() + message.msg)
                    .placeholder(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
        // The listener is set again on every bind, so a recycled holder captures the current
        // message and not the one it showed before.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so nothing can be saved while
                // the state is 1 or 2.
                if (message.state == 1 || message.state == 2)
                    return false;
                showSaveDialog(Utils.getServerImagesUrl() + message.msg);
                return true;
            }
        });
    }

    @Override
    protected Object getPayloadForImageLoader(ChatItem message) {
        // This fixed 100 by 100 pair is the payload ChatKit hands to its image loader.
        return new Pair<>(100, 100);
    }

    private void showSaveDialog(final String imgPath){

        AlertDialog.Builder deleteChatSessionDialog =
                new AlertDialog.Builder(itemView.getContext(),R.style.CustomDialogTheme);  //弹出对话框
        deleteChatSessionDialog.setTitle(itemView.getContext().getResources().getString(R.string.pic_save_pic));

        deleteChatSessionDialog.setPositiveButton(itemView.getContext().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The permission check runs when the user confirms, not when the dialog opens; if
                // it fails, a toast is shown and no download starts.
                if(!CheckPermission.checkCanSave()){
                    Toaster.show(R.string.chat_restricted_permissions);
                    return;
                }
                ImageUtils.downloadImg(imgPath);
            }
        });

        // The cancel button does nothing beyond the dialog closing.
        deleteChatSessionDialog.setNegativeButton(itemView.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        deleteChatSessionDialog.create().show();
    }

}
