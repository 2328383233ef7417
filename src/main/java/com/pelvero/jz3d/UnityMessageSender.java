/*
 * Thin wrapper over UnityPlayer.UnitySendMessage: method picks which method of the SdkCallback
 * object runs, and message is its one string argument.
 */
package com.pelvero.jz3d;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the voice module's events to the Unity game object that receives the SDK's callbacks.
 */
public class UnityMessageSender {
    /** Name of the game object on the Unity side whose methods get the messages. */
    public static final String GAME_OBJECT = "SdkCallback";

    public static void sendToSdk(String method) {
        // Methods that carry no data still receive an empty string.
        sendToSdk(method, "");
    }

    public static void sendToSdk(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }
}
