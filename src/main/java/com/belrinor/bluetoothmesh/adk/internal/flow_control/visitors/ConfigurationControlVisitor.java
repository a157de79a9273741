/*
 * Turns each configuration job type into one call on the adapter, pairing a get or set request
 * with the status callback that adapter method expects. The request is built from the job alone.
 * Values from a success callback reach the job through its own handler, together with a null
 * error. On failure, each visit wraps the code in one ErrorType and gives that same object to flow
 * control and to the job, with any reported value set to null. Heartbeat publication replies are
 * rebuilt into a HeartbeatPublication by the private helper at the end of the class.
 */
package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;
import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.HeartbeatPublication;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.ConfigurationControlAdapter;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.ConfigurationControlGenericRequest;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeFactoryResetJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetDeviceCompositionDataJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetFriendJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetHeartbeatPublicationJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetHeartbeatSubscriptionJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetIdentityJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetLpnPollTimeoutJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetProxyJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetRelayJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetRetransmissionJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetSNBJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetFriendJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetHeartbeatPublicationJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetHeartbeatSubscriptionJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetIdentityJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetProxyJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetRelayJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetRetransmissionJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetSNBJob;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk_low.callback.DCDCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.FriendPolltimeoutCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.FriendStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.HeartbeatPublicationCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.HeartbeatSubscriptionCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.IdentityStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.ProxyStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.RelayStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.ResetCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.RetransmissionConfigurationCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.SNBCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Sends each node configuration job through the configuration adapter. A reply reports the job to
 * flow control together with a Runnable that hands the reply to the job; a failure code becomes
 * the job's error.
 */
public class ConfigurationControlVisitor extends FlowControlSubVisitor {

    /**
     * Created with the visitor and shared by all its visits. Each callback captures its own job
     * and flow control, so the visitor keeps no state for a single job.
     */
    private ConfigurationControlAdapter adapter = new ConfigurationControlAdapter();

    /**
     * The parent visitor is kept by the base class and read on each visit to find the flow control
     * for that job.
     */
    public ConfigurationControlVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    /**
     * A factory reset reply carries no data, so the handler gets only an error: null on success,
     * an ErrorType on failure. The handler and jobDone always see the same error value.
     */
    public void visit(final ConfigureNodeFactoryResetJob job) {
        // Read before the request is sent, so the reply reports to the instance that dispatched
        // the job.
        final FlowControl flowControl = getVisitor().getFlowControl();

        // The callback is created before the adapter call, and its two methods are the only paths
        // by which this job reaches flow control.
        adapter.factoryReset(new ConfigurationControlGenericRequest(job), new ResetCallback() {
            @Override
            public void success() {
                // The job's handler is not called here. It runs only when flow control runs this
                // Runnable, so flow control is always entered before the job hears the result.
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleFactoryResetResultForNode(null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                // Built once and captured by the Runnable, so the error flow control receives and
                // the error the job receives are the same object.
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleFactoryResetResultForNode(error);
                    }
                });
            }
        });
    }

    /**
     * Reads the friend feature flag. The handler's flag parameter must be a reference type,
     * because the failure path passes null in its place. Example: a reply of true yields
     * handleFriendResultForNode(true, null), while error code 5 yields
     * handleFriendResultForNode(null, error) with error built from 5.
     */
    public void visit(final ConfigureNodeGetFriendJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.getFriend(new ConfigurationControlGenericRequest(job), new FriendStatusCallback() {
            @Override
            public void success(final boolean enabled) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleFriendResultForNode(enabled, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleFriendResultForNode(null, error);
                    }
                });
            }
        });
    }

    /**
     * Same shape as the friend read, using the identity callback and handler. The flag is boxed
     * when passed on, and null stands for no value on failure.
     */
    public void visit(final ConfigureNodeGetIdentityJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.getIdentity(new ConfigurationControlGenericRequest(job), new IdentityStatusCallback() {
            @Override
            public void success(final boolean enabled) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleIdentityResultForNode(enabled, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleIdentityResultForNode(null, error);
                    }
                });
            }
        });
    }

    /**
     * Same shape again for the proxy flag. A handler must test the error, or the flag for null,
     * before unboxing it, or a failed reply would throw on unboxing.
     */
    public void visit(final ConfigureNodeGetProxyJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.getProxy(new ConfigurationControlGenericRequest(job), new ProxyStatusCallback() {
            @Override
            public void success(final boolean enabled) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleProxyResultForNode(enabled, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleProxyResultForNode(null, error);
                    }
                });
            }
        });
    }

    /**
     * The relay status brings three values: the flag, count and steps. On failure all three reach
     * the job as null, so a handler must tell a missing value from zero by null, not by the
     * numbers.
     */
    public void visit(final ConfigureNodeGetRelayJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.getRelay(new ConfigurationControlGenericRequest(job), new RelayStatusCallback() {
            @Override
            public void success(final boolean enabled, final int count, final int steps) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(enabled, count, steps, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, null, null, error);
                    }
                });
            }
        });
    }

    /**
     * Like the relay read but without the flag. Count and steps pass on unchanged: for example,
     * count 2 and steps 3 become handleResult(2, 3, null).
     */
    public void visit(final ConfigureNodeGetRetransmissionJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.getRetransmissionConfiguration(new ConfigurationControlGenericRequest(job), new RetransmissionConfigurationCallback() {
            @Override
            public void success(final int count, final int steps) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(count, steps, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, null, error);
                    }
                });
            }
        });
    }

    /**
     * Differs from the get friend visit only in the adapter method it calls. The job receives the
     * value the callback reports, not a value read back from the job itself.
     */
    public void visit(final ConfigureNodeSetFriendJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.setFriend(new ConfigurationControlGenericRequest(job), new FriendStatusCallback() {
            @Override
            public void success(final boolean enabled) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleFriendResultForNode(enabled, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleFriendResultForNode(null, error);
                    }
                });
            }
        });
    }

    /**
     * Uses the same callback type, handler name and argument order as the identity read, so the
     * job type alone tells a set result from a get result.
     */
    public void visit(final ConfigureNodeSetIdentityJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.setIdentity(new ConfigurationControlGenericRequest(job), new IdentityStatusCallback() {
            @Override
            public void success(final boolean enabled) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleIdentityResultForNode(enabled, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleIdentityResultForNode(null, error);
                    }
                });
            }
        });
    }

    /**
     * Mirrors the proxy read with setProxy. On failure null replaces the flag, exactly as in the
     * get visit.
     */
    public void visit(final ConfigureNodeSetProxyJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.setProxy(new ConfigurationControlGenericRequest(job), new ProxyStatusCallback() {
            @Override
            public void success(final boolean enabled) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleProxyResultForNode(enabled, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleProxyResultForNode(null, error);
                    }
                });
            }
        });
    }

    /**
     * Passes on the relay values the callback reports, in the order enabled, count, steps,
     * matching the get relay visit so both jobs can share handling logic.
     */
    public void visit(final ConfigureNodeSetRelayJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.setRelay(new ConfigurationControlGenericRequest(job), new RelayStatusCallback() {
            @Override
            public void success(final boolean enabled, final int count, final int steps) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(enabled, count, steps, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, null, null, error);
                    }
                });
            }
        });
    }

    /**
     * Mirrors the retransmission read with the set call. Count and steps from the callback pass on
     * unchanged, or both are null on failure.
     */
    public void visit(final ConfigureNodeSetRetransmissionJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.setRetransmissionConfiguration(new ConfigurationControlGenericRequest(job), new RetransmissionConfigurationCallback() {
            @Override
            public void success(final int count, final int steps) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(count, steps, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, null, error);
                    }
                });
            }
        });
    }

    /**
     * The composition data arrives as one byte array, and the same array reference is handed to
     * the job with no parsing here. On failure the job gets a null array.
     */
    public void visit(final ConfigureNodeGetDeviceCompositionDataJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.getDeviceCompositionData(new ConfigurationControlGenericRequest(job), new DCDCallback() {
            @Override
            public void success(final byte[] data) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(data, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, error);
                    }
                });
            }
        });
    }

    /**
     * A single flag reply, passed on with a null error. On failure null takes the flag's place.
     */
    public void visit(final ConfigureNodeGetSNBJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.getSecureNetworkBeacon(new ConfigurationControlGenericRequest(job), new SNBCallback() {
            @Override
            public void success(final boolean enabled) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(enabled, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, error);
                    }
                });
            }
        });
    }

    /**
     * Same callback type and handler shape as the beacon read, with only the adapter method
     * changed.
     */
    public void visit(final ConfigureNodeSetSNBJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.setSecureNetworkBeacon(new ConfigurationControlGenericRequest(job), new SNBCallback() {
            @Override
            public void success(final boolean enabled) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(enabled, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, error);
                    }
                });
            }
        });
    }

    /**
     * The six numbers from the callback are turned into one HeartbeatPublication inside the
     * Runnable. The object is therefore built only when flow control runs the Runnable, not when
     * the reply arrives.
     */
    public void visit(final ConfigureNodeGetHeartbeatPublicationJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.getHeartbeatPublication(new ConfigurationControlGenericRequest(job), new HeartbeatPublicationCallback() {
            @Override
            public void success(final int destination, final int countLog, final int periodLog, final int ttl, final int features, final int netKeyIndex) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(publication(destination, countLog, periodLog, ttl, features, netKeyIndex), null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, error);
                    }
                });
            }
        });
    }

    /**
     * Shares the conversion through publication with the get visit, so both jobs receive the same
     * kind of object built the same way.
     */
    public void visit(final ConfigureNodeSetHeartbeatPublicationJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.setHeartbeatPublication(new ConfigurationControlGenericRequest(job), new HeartbeatPublicationCallback() {
            @Override
            public void success(final int destination, final int countLog, final int periodLog, final int ttl, final int features, final int netKeyIndex) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(publication(destination, countLog, periodLog, ttl, features, netKeyIndex), null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, error);
                    }
                });
            }
        });
    }

    /**
     * On failure three nulls stand in for source, destination and periodLog, matching the three
     * values passed on success, followed by the error.
     */
    public void visit(final ConfigureNodeGetHeartbeatSubscriptionJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.getHeartbeatSubscription(new ConfigurationControlGenericRequest(job), new HeartbeatSubscriptionCallback() {
            @Override
            public void success(final int source, final int destination, final int periodLog, int countLog, int minHops, int maxHops) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(source, destination, periodLog, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, null, null, error);
                    }
                });
            }
        });
    }

    /**
     * Same mapping as the subscription read. Success passes source, destination and periodLog, and
     * failure passes three nulls and the error.
     */
    public void visit(final ConfigureNodeSetHeartbeatSubscriptionJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.setHeartbeatSubscription(new ConfigurationControlGenericRequest(job), new HeartbeatSubscriptionCallback() {
            @Override
            public void success(final int source, final int destination, final int periodLog, int countLog, int minHops, int maxHops) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(source, destination, periodLog, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, null, null, error);
                    }
                });
            }
        });
    }

    /**
     * The poll timeout is a single int from the callback, handed to the job unchanged. On failure
     * it is null.
     */
    public void visit(final ConfigureNodeGetLpnPollTimeoutJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();

        adapter.getPollTimeout(new ConfigurationControlGenericRequest(job), new FriendPolltimeoutCallback() {
            @Override
            public void success(final int pollTimeout) {
                flowControl.jobDone(job, null, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(pollTimeout, null);
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                final ErrorType error = new ErrorType(errorCode);
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(null, error);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the reported publication; each set bit of features names the feature with that bit.
     */
    private static HeartbeatPublication publication(int destination, int countLog, int periodLog, int ttl, int features, int netKeyIndex) {
        // An ArrayList, so features appear in the order Feature.values() declares them, not in bit
        // order. With features 0 the list stays empty.
        Collection<HeartbeatPublication.Feature> featureSet = new ArrayList<>();
        for (HeartbeatPublication.Feature feature : HeartbeatPublication.Feature.values()) {
            // Example: with features 5 (binary 101), a feature whose getBit() is 2 gives 5 & 4 =
            // 4, so it is added, while one whose getBit() is 1 gives 5 & 2 = 0, so it is not. Set
            // bits that no Feature claims are dropped.
            if ((features & (1 << feature.getBit())) != 0) {
                featureSet.add(feature);
            }
        }
        // countLog and periodLog are passed on as received. No conversion from their log form
        // happens here.
        return new HeartbeatPublication(destination, countLog, periodLog, ttl, featureSet, netKeyIndex);
    }
}
