/*
 * Single-method callback that receives a GIF name through clickGif.
 */
package com.stfalcon.chatkit.messages.expression;

public interface ExpressionListener {
    void clickGif(String gifName);
}
