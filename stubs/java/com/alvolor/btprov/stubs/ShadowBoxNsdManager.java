// Stand-in for the box's DNS-SD announcement (not project code): a Robolectric shadow of NsdManager
// under which discovery of _https._tcp. finds the box's rtConnectBox instance, and resolving it gives
// the box server's address (127.0.0.1 and the port passed to announce). Robolectric's own
// ShadowNsdManager only records the listeners; this one also answers them.
package com.alvolor.btprov.stubs;

import android.net.Network;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNsdManager;

@Implements(NsdManager.class)
public class ShadowBoxNsdManager extends ShadowNsdManager {
    public static final String SERVICE_NAME = "rtConnectBox";
    public static final String SERVICE_TYPE = "_https._tcp.";
    private static int sPort;

    /** The box announces itself at 127.0.0.1:port (its HTTPS port); 0 withdraws the announcement. */
    public static void announce(int port) {
        sPort = port;
    }

    @Override
    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    protected void discoverServices(String serviceType, int protocolType, Network network,
            Executor executor, NsdManager.DiscoveryListener listener) {
        super.discoverServices(serviceType, protocolType, network, executor, listener);
        if (sPort == 0 || !isBoxType(serviceType)) return;
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(SERVICE_NAME);
        found.setServiceType(SERVICE_TYPE);
        // Found later, like a real answer on the network, unless discovery was stopped before
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getDiscoveryListenerServiceType(listener) != null) {
                executor.execute(() -> listener.onServiceFound(found));
            }
        });
    }

    @Override
    @Implementation
    protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
        super.resolveService(serviceInfo, listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            // A resolve listener is free again once it has answered
            removeResolveListener(listener);
            if (sPort != 0 && SERVICE_NAME.equals(serviceInfo.getServiceName())
                    && isBoxType(serviceInfo.getServiceType())) {
                NsdServiceInfo resolved = new NsdServiceInfo();
                resolved.setServiceName(SERVICE_NAME);
                resolved.setServiceType(SERVICE_TYPE);
                try {
                    resolved.setHost(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
                } catch (UnknownHostException e) {
                    throw new IllegalStateException(e);
                }
                resolved.setPort(sPort);
                listener.onServiceResolved(resolved);
            } else {
                listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR);
            }
        });
    }

    /** Service types compare with or without their trailing dot. */
    private static boolean isBoxType(String type) {
        return type != null && (type.endsWith(".") ? type : type + ".").equals(SERVICE_TYPE);
    }
}
