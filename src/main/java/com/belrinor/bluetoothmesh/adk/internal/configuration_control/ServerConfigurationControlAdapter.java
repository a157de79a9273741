/*
 * Lets callers read and change the local configuration server's TTL and heartbeat subscription,
 * and forwards incoming heartbeats to a handler. One shared instance creates the low-level
 * ConfigurationServer on first use and registers itself as that server's callback. Each read or
 * write goes through a fresh MainThreadRunner. Setter calls pass on ApiException from the runner.
 * The handler given to setHeartbeatSubscription is stored on this instance, and
 * config_server_hb_cb passes every later heartbeat to it.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control;

import com.belrinor.bluetoothmesh.adk.configuration_control.HeartbeatHandler;
import com.belrinor.bluetoothmesh.adk.configuration_control.ServerHeartbeatSubscription;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingRunnable;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk.internal.util.NoExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.ConfigurationServer;
import com.belrinor.bluetoothmesh.adk_low.ConfigurationServerCallback;
import com.belrinor.bluetoothmesh.adk_low.HeartbeatSubscribeResult;

public class ServerConfigurationControlAdapter implements ConfigurationServerCallback {
    /**
     * Created eagerly when the class loads. The constructor is private, so getInstance is the only
     * way to reach this object.
     */
    private static ServerConfigurationControlAdapter instance = new ServerConfigurationControlAdapter();

    private HeartbeatHandler heartbeatHandler;
    private ConfigurationServer configurationServer;

    private ServerConfigurationControlAdapter() {

    }

    public static ServerConfigurationControlAdapter getInstance() {
        return instance;
    }

    /**
     * Created on the first call and reused after that. BluetoothMeshImpl must already provide a
     * mesh at that point. This adapter is passed as the callback, so heartbeat events arrive at
     * config_server_hb_cb.
     */
    ConfigurationServer getConfigurationServer() {
        if (configurationServer == null) {
            configurationServer = BluetoothMeshImpl.getInstance().getMesh().createConfigurationServer(this);
        }
        return configurationServer;
    }

    /**
     * Returns a new runner on every call. The method is package-private, so it can be replaced
     * where the runner needs swapping.
     */
    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

    public int getTTL() {
        return getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<Integer>() {
            @Override
            public Integer call() {
                return getConfigurationServer().mesh_configuration_server_ttl();
            }
        });
    }

    public void setTTL(final int ttl) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                getConfigurationServer().mesh_configuration_server_ttl_set(ttl);
            }
        });
    }

    public void setHeartbeatSubscription(final int src,
                                            final int dst,
                                            final int periodLog,
                                            HeartbeatHandler heartbeatHandler) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                getConfigurationServer().mesh_configuration_server_heartbeat_subscribe_set_log(src, dst, periodLog);
            }
        });
        // Stored only after the runner returns. If the subscribe call throws ApiException, the
        // previous handler stays registered.
        this.heartbeatHandler = heartbeatHandler;
    }

    public ServerHeartbeatSubscription getHeartbeatSubscription() {
        HeartbeatSubscribeResult result = getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<HeartbeatSubscribeResult>() {
            @Override
            public HeartbeatSubscribeResult call() {
                return getConfigurationServer().mesh_configuration_server_heartbeat_subscribe_log();
            }
        });
        // Wraps the raw low-level result in the public ServerHeartbeatSubscription type.
        return new ServerHeartbeatSubscriptionImpl(result);
    }

    @Override
    public void config_server_hb_cb(int src, int dst, int periodLog) {
        // Heartbeats that arrive before any handler was set, or after a null handler was passed,
        // are dropped.
        if (heartbeatHandler != null) {
            heartbeatHandler.receive(src, dst, periodLog);
        }
    }
}
