package com.belrinor.bluetoothmesh.adk.internal.proxy_control;

import androidx.core.util.Pair;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs.ProxyGattDenyPacketsSetJob;

import java.util.List;

/**
 * Receives the result of denying several group addresses; success and error are each called once,
 * in that order.
 */
public interface ProxyGattControlDenyCompositeCallback {

    /**
     * Jobs of the composite operation that succeeded.
     */
    void success(List<Pair<ProxyGattDenyPacketsSetJob, Object>> results);

    /**
     * Jobs of the composite operation that failed.
     */
    void error(List<Pair<ProxyGattDenyPacketsSetJob, ErrorType>> errors);

}
