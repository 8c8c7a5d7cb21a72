/*
 * Binds an incoming image chat message whose msg is a server-relative image path. That path is
 * appended to the server image base URL, loaded with Glide into the bubble, and reused when a long
 * press offers to save the picture. The nickname line follows the same chat-type rule as the other
 * incoming holders. The save dialog checks the save permission only when the user confirms, then
 * hands the full URL to ImageUtils.downloadImg.
 */
package com.elbelor.chat.holders;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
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

/**
 * description: -  图片
 */
public class BolaawIncomingImageMessageHolder extends MessageHolders.IncomingImageMessageViewHolder<ChatItem> {
    private View onlineIndicator;
    private ImageView imageView;
    private TextView nick_name_text;

    public BolaawIncomingImageMessageHolder(View itemView, Object payload) {
        super(itemView, payload);

        onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
        nick_name_text = itemView.findViewById(R.id.messageNickName);
        imageView = itemView.findViewById(R.id.image);
    }

    @Override
    public void onBind(final ChatItem message) {
        super.onBind(message);

        if(nick_name_text!=null){
            if(message.getChatType()==0){
                nick_name_text.setVisibility(View.GONE);
            }else{
                nick_name_text.setVisibility(View.VISIBLE);
                nick_name_text.setText(message.getUser().getNickName());
            }
        }

        // Placeholder and error share one drawable, so a failed load looks like a pending one.
        // RGB_565 stores two bytes per pixel instead of four, thumbnail(0.1f) shows a
        // one-tenth-size load first, and DiskCacheStrategy.ALL keeps both the source and the
        // decoded result on disk.
        Glide.with(itemView.getContext()).load(Utils.getServerImagesUrl() + message.msg)
                .placeholder(R.drawable.icon_placeholder) //占位图
                .error(R.drawable.icon_placeholder)
                .format(DecodeFormat.PREFER_RGB_565)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

        // The listener is replaced on every bind, so a recycled view saves the image of its
        // current message. Returning true consumes the long press so it is not also handled as a
        // click.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSaveDialog(Utils.getServerImagesUrl() + message.msg);
                return true;
            }
        });

    }

    private void showSaveDialog(String imgPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(),R.style.CustomDialogTheme);
        builder.setTitle(itemView.getContext().getResources().getString(R.string.pic_save_pic));


        builder.setPositiveButton(itemView.getContext().getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The permission is checked on confirmation rather than when the dialog opens; a
                // refused check shows a toast and downloads nothing.
                if(!CheckPermission.checkCanSave()){
                    Toaster.show(R.string.chat_restricted_permissions);
                    return;
                }
                ImageUtils.downloadImg(imgPath);
            }
        });


        builder.setNegativeButton(itemView.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消执行的动作
            }
        });
        //创建出对话框显示
        builder.create().show();
    }
}
