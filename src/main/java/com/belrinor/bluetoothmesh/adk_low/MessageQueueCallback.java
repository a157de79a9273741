package com.belrinor.bluetoothmesh.adk_low;

/**
 * Timed message queue of the platform, used by the native stack through
 * MessageQueueCallbackNative. A scheduled message is delivered back to the stack after delay_1ms
 * milliseconds unless it is cancelled first.
 */
public interface MessageQueueCallback {

    int mesh_platform_message_schedule(int message_id, int param, int delay_1ms);

    void mesh_platform_message_cancel(int message_id);
}
