// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.commons.models;

/** Marks a message that carries content beyond text. */
public interface MessageContentType extends IMessage {

    /** A message that can show a picture; the image holders load getImageUrl(). */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
