/*
 * Relays schedule and cancel requests from native code to the MessageQueueCallback most recently
 * passed to a constructor. That callback sits in a static field shared by all instances. Each
 * entry point checks first that a callback is set and throws RuntimeException if none is.
 */
package com.belrinor.bluetoothmesh.adk_low;

/**
 * Entry points called from native code, forwarded to the MessageQueueCallback
 */
@SuppressWarnings("unused")
class MessageQueueCallbackNative {

    private static MessageQueueCallback messageQueueCallback;

    MessageQueueCallbackNative(MessageQueueCallback messageQueueCallback) {
        this.messageQueueCallback = messageQueueCallback;
    }

    /**
     * Returns the callback's result unchanged.
     */
    static int mesh_platform_message_schedule(int message_id, int param, int delay_1ms) {
        checkCallback();
        return messageQueueCallback.mesh_platform_message_schedule(message_id, param, delay_1ms);
    }
    static void mesh_platform_message_cancel(int message_id) {
        checkCallback();
        messageQueueCallback.mesh_platform_message_cancel(message_id);
    }

    static void checkCallback() {
        if (messageQueueCallback == null) {
            throw new RuntimeException("Missing MessageQueueCallback");
        }
    }
}
