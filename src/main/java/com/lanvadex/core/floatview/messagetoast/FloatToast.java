/*
 * Contract for a message toast over the game: show a title and content, hide it, then release it.
 */
package com.lanvadex.core.floatview.messagetoast;

/**
 * A toast window over the game that shows one message.
 */
public interface FloatToast {
    void showFloatToast(String msgTitle, String msgContent);

    void dismissFloatToast();

    void releaseFloatToast();
}
