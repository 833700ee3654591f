package com.bribetra.sdk.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to one named object of the Unity scene.
 */
public class MessageSender {

    /**
     * Name of the scene object that receives every message from this sender.
     */
    private final String objectName;

    public MessageSender(String objectName) {
        this.objectName = objectName;
    }

    public void sendMessage(String method) {
        sendMessage(method, "");
    }

    public void sendMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(this.objectName, method, message);
    }

}
