// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.messages;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Which holder class and layout each message gets.
 * <p>
 * A message goes to the first registered content type whose byte equals its getMsgType() (or whose
 * ContentChecker answers true), else to the image holders when its msgType is MessageType.IMAGE and
 * an image config is set, else to the text holders. The side is outcoming when getInOrOut() is
 * true (when it is null: when the user's name equals the adapter's senderId).
 */
public class MessageHolders {

    static final int VIEW_TYPE_DATE_HEADER = 0;
    private static final int VIEW_TYPE_TEXT = 1;
    private static final int VIEW_TYPE_IMAGE = 2;
    private static final int VIEW_TYPE_CUSTOM = 10;   // + index of the registered content type

    private HolderConfig incomingText = new HolderConfig(IncomingTextMessageViewHolder.class, R.layout.chatkit_incoming_text_message);
    private HolderConfig outcomingText = new HolderConfig(OutcomingTextMessageViewHolder.class, R.layout.chatkit_outcoming_text_message);
    private HolderConfig incomingImage;
    private HolderConfig outcomingImage;
    private final List<ContentTypeConfig> contentTypes = new ArrayList<>();

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        incomingText = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        outcomingText = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        incomingImage = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        outcomingImage = new HolderConfig(holder, layout);
        return this;
    }

    /** Messages of msgType {@code type} (or that the checker claims) get these holders. */
    public MessageHolders registerContentType(byte type,
                                              Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
                                              Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout,
                                              ContentChecker contentChecker) {
        // ChatKit rejects a content type of 0 with an IllegalArgumentException. This stub
        // registers 0 like any other byte.
        contentTypes.add(new ContentTypeConfig(type, new HolderConfig(incomingHolder, incomingLayout),
                new HolderConfig(outcomingHolder, outcomingLayout), contentChecker));
        return this;
    }

    // ---- used by MessagesListAdapter ----

    int getViewType(Object item, String senderId) {
        if (item instanceof Date) return VIEW_TYPE_DATE_HEADER;
        IMessage message = (IMessage) item;
        boolean out = isOutcoming(message, senderId);
        int type = VIEW_TYPE_TEXT;
        int custom = customTypeIndex(message);
        if (custom >= 0) {
            type = VIEW_TYPE_CUSTOM + custom;
        } else if (message instanceof MessageContentType.Image && message.getMsgType() == MessageType.IMAGE
                && (out ? outcomingImage : incomingImage) != null) {
            type = VIEW_TYPE_IMAGE;
        }
        return out ? type : -type;
    }

    static boolean isOutcoming(IMessage message, String senderId) {
        Boolean out = message.getInOrOut();
        if (out != null) return out;
        return message.getUser() != null && senderId != null && senderId.equals(message.getUser().getUserName());
    }

    private int customTypeIndex(IMessage message) {
        for (int i = 0; i < contentTypes.size(); i++) {
            ContentTypeConfig c = contentTypes.get(i);
            if (message.getMsgType() == c.type || (c.checker != null && c.checker.hasContentFor(message, c.type))) {
                return i;
            }
        }
        return -1;
    }

    RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE_HEADER) return DateHeaderViewHolder.create(parent);
        boolean out = viewType > 0;
        int type = Math.abs(viewType);
        HolderConfig config;
        if (type >= VIEW_TYPE_CUSTOM) {
            ContentTypeConfig c = contentTypes.get(type - VIEW_TYPE_CUSTOM);
            config = out ? c.outcoming : c.incoming;
        } else if (type == VIEW_TYPE_IMAGE) {
            config = out ? outcomingImage : incomingImage;
        } else {
            config = out ? outcomingText : incomingText;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        return newHolder(config.holder, view, null);   // the app registers no payloads
    }

    @SuppressWarnings("unchecked")
    void bind(RecyclerView.ViewHolder holder, Object item, boolean selected, ImageLoader imageLoader) {
        if (holder instanceof DateHeaderViewHolder) {
            ((DateHeaderViewHolder) holder).text.setText(DateFormatter.format((Date) item, DateFormatter.Template.DATE));
            return;
        }
        BaseMessageViewHolder<IMessage> h = (BaseMessageViewHolder<IMessage>) holder;
        h.isSelected = selected;
        h.imageLoader = imageLoader;
        h.onBind((IMessage) item);
    }

    private static BaseMessageViewHolder newHolder(Class<? extends BaseMessageViewHolder> cls, View view, Object payload) {
        try {
            Constructor<? extends BaseMessageViewHolder> c;
            try {
                c = cls.getDeclaredConstructor(View.class, Object.class);
                c.setAccessible(true);
                return c.newInstance(view, payload);
            } catch (NoSuchMethodException e) {
                c = cls.getDeclaredConstructor(View.class);
                c.setAccessible(true);
                return c.newInstance(view);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot create message holder " + cls.getName(), e);
        }
    }

    private static class HolderConfig {
        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;

        HolderConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    private static class ContentTypeConfig {
        final byte type;
        final HolderConfig incoming, outcoming;
        final ContentChecker checker;

        ContentTypeConfig(byte type, HolderConfig incoming, HolderConfig outcoming, ContentChecker checker) {
            this.type = type;
            this.incoming = incoming;
            this.outcoming = outcoming;
            this.checker = checker;
        }
    }

    /** Says whether a message has the content of a registered type. */
    public interface ContentChecker {
        boolean hasContentFor(IMessage message, byte type);
    }

    // ---- holders ----

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        boolean isSelected;
        protected Object payload;
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(MESSAGE message);

        public boolean isSelected() {
            return isSelected;
        }
    }

    /** Incoming side: send time (messageTime) and sender avatar (messageUserAvatar, loaded through the ImageLoader). */
    public abstract static class BaseIncomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected TextView time;
        protected ImageView userAvatar;

        public BaseIncomingMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            time = itemView.findViewById(R.id.messageTime);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
        }

        @Override
        public void onBind(MESSAGE message) {
            if (time != null) time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            // ChatKit also hides the avatar view when there is no ImageLoader or no avatar url.
            // This stub never changes the view's visibility, so it keeps whatever the layout gives
            // it.
            if (userAvatar != null && imageLoader != null && message.getUser() != null && message.getUser().getAvatar() != null) {
                imageLoader.loadImage(userAvatar, message.getUser().getAvatar(), null);
            }
        }
    }

    /** Outcoming side: send time (messageTime). */
    public abstract static class BaseOutcomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected TextView time;

        public BaseOutcomingMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            time = itemView.findViewById(R.id.messageTime);
        }

        @Override
        public void onBind(MESSAGE message) {
            if (time != null) time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
        }
    }

    /** Text in a bubble (ids bubble, messageText); the text view is {@code msg_text}. */
    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected View bubble;
        protected TextView msg_text;

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = itemView.findViewById(R.id.bubble);
            msg_text = itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (bubble != null) bubble.setSelected(isSelected());
            if (msg_text != null) msg_text.setText(message.getText());
        }
    }

    /** Text in a bubble (ids bubble, messageText); the text view is {@code text}. */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseOutcomingMessageViewHolder<MESSAGE> {
        protected View bubble;
        protected TextView text;

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = itemView.findViewById(R.id.bubble);
            text = itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (bubble != null) bubble.setSelected(isSelected());
            if (text != null) text.setText(message.getText());
        }
    }

    /** Picture (id image, loaded through the ImageLoader) with a selection overlay (id imageOverlay). */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected ImageView image;
        protected View imageOverlay;

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = itemView.findViewById(R.id.image);
            imageOverlay = itemView.findViewById(R.id.imageOverlay);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl(), getPayloadForImageLoader(message));
            }
            if (imageOverlay != null) imageOverlay.setSelected(isSelected());
        }

        /** Passed to the ImageLoader with the picture's url. */
        protected Object getPayloadForImageLoader(MESSAGE message) {
            return null;
        }
    }

    /** Picture (id image, loaded through the ImageLoader) with a selection overlay (id imageOverlay). */
    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseOutcomingMessageViewHolder<MESSAGE> {
        protected ImageView image;
        protected View imageOverlay;

        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = itemView.findViewById(R.id.image);
            imageOverlay = itemView.findViewById(R.id.imageOverlay);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl(), getPayloadForImageLoader(message));
            }
            if (imageOverlay != null) imageOverlay.setSelected(isSelected());
        }

        /** Passed to the ImageLoader with the picture's url. */
        protected Object getPayloadForImageLoader(MESSAGE message) {
            return null;
        }
    }

    /** The day above the first message of each day; a plain centred TextView. */
    static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        private DateHeaderViewHolder(TextView text) {
            super(text);
            this.text = text;
        }

        static DateHeaderViewHolder create(ViewGroup parent) {
            // ChatKit inflates the date header from its own layout. This stub builds a plain
            // TextView in code, so neither that layout nor its styling is used.
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(0xff888888);
            int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            return new DateHeaderViewHolder(tv);
        }
    }
}
