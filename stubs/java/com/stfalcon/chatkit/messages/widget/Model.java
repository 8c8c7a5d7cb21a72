// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.messages.widget;

/** One cell of a GridViewPager: a title under an icon (a drawable id; 0 shows no icon). */
public class Model {
    public final String name;
    public final int iconRes;

    public Model(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }
}
