/*
 * Builds the pages of the photo pager from one list of image paths. Each page is inflated in
 * instantiateItem. A tap on the photo closes the hosting Activity, and a long press opens a save
 * dialog. When there is story text, the page shows it with an "n/total" counter. The image is
 * loaded with Glide, from a local file or from the server. destroyItem and isViewFromObject rely
 * on instantiateItem returning the page view itself as the page key.
 */
package com.elbelor.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.toast.Toaster;
import com.elbelor.R;
import com.elbelor.photoview.OnPhotoTapListener;
import com.elbelor.photoview.PhotoView;
import com.elbelor.user.CheckPermission;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;

import java.io.File;
import java.util.List;

public class PhotoViewerAdapter extends PagerAdapter {

    private Context context;
    private List<String> imgLists;
    private StoryItem mItem;
    private String content;

    /**
     * Leaves content null, so pages built through this constructor hide both the counter and the
     * text.
     */
    public PhotoViewerAdapter(Context context, List<String> imgList) {
        this.context = context;
        this.imgLists = imgList;
    }

    public PhotoViewerAdapter(Context context, StoryItem item) {
        this.context = context;
        this.mItem = item;
        // Pages come from the item's comma-split photos string, not from its photo_list field.
        this.imgLists = item.getPhotoList();
        this.content = item.content;
    }

    @Override
    public int getCount() {
        return imgLists.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.story_item_photo_view, null);

        PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photo_view);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                ((Activity)context).finish();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog(imgLists.get(position));
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        TextView tvNum = (TextView) view.findViewById(R.id.tv_photo_num);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        if(content == null || content.isEmpty()) {
            tvNum.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
        } else {
            tvNum.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            // position is zero-based, so the first of three photos shows "1/3".
            tvNum.setText((position + 1) + "/" + imgLists.size());
            tvContent.setText(content);
        }

        String url = "";
        String path = imgLists.get(position);
        // A path that exists on the device is loaded as a file URI. Anything else is treated as
        // relative to the server image base, so "a/b.jpg" becomes that base followed by "a/b.jpg".
        if(new File(path).exists()){
            url = Uri.fromFile(new File(path)).toString();
        }else{
            url = Utils.getServerImagesUrl() + path;
        }
        Glide.with(view)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(photoView);

        container.addView(view);
        return view;
    }

    private void showSaveDialog(final String imgPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
        builder.setTitle(context.getResources().getString(R.string.pic_save_pic));
        builder.setPositiveButton(context.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saving goes ahead only when CheckPermission allows it. Otherwise a toast with
                // the restriction message is shown and nothing is downloaded.
                if(!CheckPermission.checkCanSave()) {
                    Toaster.show(R.string.chat_restricted_permissions);
                    return;
                }else{
                    ImageUtils.downloadImg(Utils.getServerImagesUrl() + imgPath);
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added to the container.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
