// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.commons.models;

/** A chat participant, as user/User implements it. */
public interface IUser {
    String getUserName();

    String getNickName();

    String getAvatar();

    int getScore();
}
