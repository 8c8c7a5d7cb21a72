/*
 * Binds one contact child row: it shows the label, loads a round avatar, and opens a chat when the
 * row is tapped. The ID decides both the placeholder image and whether a tap opens a chat. It is
 * matched by substring, so any ID containing "center" is treated as a centre entry.
 */
package com.elbelor.contact;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elbelor.R;
import com.elbelor.chat.ChatActivity;
import com.elbelor.util.Utils;

public class ChildViewHolder extends BaseViewHolder {
    private Context mContext;
    private TextView childLeftText;
    private LinearLayout containerLayout;
    private View view;
    private ImageView imageView;  

    public ChildViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        this.view = itemView;
    }

    public void bindView(final DataBean dataBean,int pos,final ItemClickListener listener){
        // Views are looked up again on every bind instead of being cached in the constructor.
        containerLayout = view.findViewById(R.id.container);
        childLeftText = view.findViewById(R.id.child_text);
        childLeftText.setText(dataBean.getChildTxt());  
        imageView = view.findViewById(R.id.imageView);
        String id = dataBean.getID();
        // Checks are ordered, so an ID containing both "center" and "group" takes the centre
        // placeholder.
        if(id.contains("center")) {
        	// The avatar path is appended to the server image base URL. The placeholder doubles as
        	// the error image, RGB_565 and a 0.1 thumbnail cut memory, and the full disk cache
        	// keeps both source and result.
        	Glide.with(view).load(Utils.getServerImagesUrl() + dataBean.getAvatar())
			.placeholder(R.drawable.avatar_center).error(R.drawable.avatar_center)
			.format(DecodeFormat.PREFER_RGB_565).thumbnail(0.1f)
			.circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }else if(id.contains("group")) {
        	Glide.with(view).load(Utils.getServerImagesUrl() + dataBean.getAvatar())
			.placeholder(R.drawable.avatar_group).error(R.drawable.avatar_group)
			.format(DecodeFormat.PREFER_RGB_565).thumbnail(0.1f)
			.circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }else {
        	Glide.with(view).load(Utils.getServerImagesUrl() + dataBean.getAvatar())
			.placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default)
			.format(DecodeFormat.PREFER_RGB_565).thumbnail(0.1f)
			.circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }

        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener only gates the tap: with a null listener the row does nothing, and
                // its expand or hide methods are not called from here.
                if (listener != null) {
                	// Read again at tap time, so the click uses the bean's current ID rather than
                	// the one seen at bind.
                	String id = dataBean.getID();
            		// centre entries do not open a chat
            		if(!id.contains("center")) {
            			ChatActivity.open(view.getContext(), id);
            		}
                }
            }
        });
    }

}
