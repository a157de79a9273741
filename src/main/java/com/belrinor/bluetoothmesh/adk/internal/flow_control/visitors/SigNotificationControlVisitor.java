/*
 * Runs the SIG publication and subscription settings jobs by turning each job into a
 * SigNotificationRequest and sending it through the adapter. Each visit overload pairs one job
 * type with one adapter method, and the seven differ only in which method that is. When the
 * adapter answers, the result goes to the FlowControl taken from the parent visitor. A Runnable
 * goes with it and passes the request, response and error to the job's own handle method. The
 * adapter field is the only state, and every visit uses it.
 */
package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.SigNotificationControlAdapter;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.request.SigNotificationRequest;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response.SigNotificationResponse;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.PublicationSettingsGetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.PublicationSettingsSetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsAddJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsClearJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsGetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsRemoveJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsSetJob;

/**
 * Gets its FlowControl from the FlowControlVisitor given to the constructor, asking again through
 * getVisitor on every visit rather than keeping a copy.
 */
public class SigNotificationControlVisitor extends FlowControlSubVisitor {

    /**
     * Created eagerly so a visit works without setAdapter being called. Every visit reads this
     * field when it sends, so a replacement applies only to visits started after it.
     */
    private SigNotificationControlAdapter adapter = new SigNotificationControlAdapter();

    public SigNotificationControlVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    /**
     * Package-private, so only classes in this package can swap the adapter. Passing null here
     * makes the next visit throw a NullPointerException before any request is sent.
     */
    void setAdapter(SigNotificationControlAdapter adapter) {
        this.adapter = adapter;
    }

    public void visit(final PublicationSettingsGetJob job) {

        // Held in a final local so the anonymous callback can use it. It is the FlowControl
        // current at dispatch, even if the visitor returns another one by the time the answer
        // arrives.
        final FlowControl flowControl = getVisitor().getFlowControl();
        // The request is built from the job alone. The adapter's callback hands a request back,
        // and that one, not sigRequest, is what reaches handle.
        final SigNotificationRequest sigRequest = new SigNotificationRequest(job);

        adapter.getPublicationSettings(sigRequest, new SigNotificationControlAdapter.RequestCallback() {
            @Override
            public void result(SigNotificationRequest request, SigNotificationResponse response, ErrorType error) {
                // The job's handler is not called here. It is wrapped in a Runnable and passed to
                // jobDone with the job and error, so FlowControl receives all three together.
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        // Gets the callback's request, response and error unchanged, so the job
                        // sees exactly what the adapter reported.
                        job.handle(request, response, error);
                    }
                });
            }
        });
    }

    /**
     * Same request and callback path as the publication get visit; only the adapter method
     * differs, here setPublicationSettings.
     */
    public void visit(final PublicationSettingsSetJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        final SigNotificationRequest sigRequest = new SigNotificationRequest(job);

        adapter.setPublicationSettings(sigRequest, new SigNotificationControlAdapter.RequestCallback() {
            @Override
            public void result(SigNotificationRequest request, SigNotificationResponse response, ErrorType error) {
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handle(request, response, error);
                    }
                });
            }
        });
    }

    /**
     * Subscription jobs follow the same path; this one sends through addSubscriptionSettings.
     */
    public void visit(final SubscriptionSettingsAddJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        final SigNotificationRequest sigRequest = new SigNotificationRequest(job);

        adapter.addSubscriptionSettings(sigRequest, new SigNotificationControlAdapter.RequestCallback() {
            @Override
            public void result(SigNotificationRequest request, SigNotificationResponse response, ErrorType error) {
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handle(request, response, error);
                    }
                });
            }
        });
    }

    /**
     * Sends through clearSubscriptionSettings; the result is handled exactly as in every other
     * visit in this class.
     */
    public void visit(final SubscriptionSettingsClearJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        final SigNotificationRequest sigRequest = new SigNotificationRequest(job);

        adapter.clearSubscriptionSettings(sigRequest, new SigNotificationControlAdapter.RequestCallback() {
            @Override
            public void result(SigNotificationRequest request, SigNotificationResponse response, ErrorType error) {
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handle(request, response, error);
                    }
                });
            }
        });
    }

    /**
     * Sends through getSubscriptionSettings. As in all visits, the same job instance is both the
     * source of the request and the first argument to jobDone.
     */
    public void visit(final SubscriptionSettingsGetJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        final SigNotificationRequest sigRequest = new SigNotificationRequest(job);

        adapter.getSubscriptionSettings(sigRequest, new SigNotificationControlAdapter.RequestCallback() {
            @Override
            public void result(SigNotificationRequest request, SigNotificationResponse response, ErrorType error) {
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handle(request, response, error);
                    }
                });
            }
        });
    }

    /**
     * Sends through removeSubscriptionSettings with the same wrapping of handle into jobDone.
     */
    public void visit(final SubscriptionSettingsRemoveJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        final SigNotificationRequest sigRequest = new SigNotificationRequest(job);

        adapter.removeSubscriptionSettings(sigRequest, new SigNotificationControlAdapter.RequestCallback() {
            @Override
            public void result(SigNotificationRequest request, SigNotificationResponse response, ErrorType error) {
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handle(request, response, error);
                    }
                });
            }
        });
    }

    /**
     * Sends through setSubscriptionSettings; this is the last of the seven job types this visitor
     * routes.
     */
    public void visit(final SubscriptionSettingsSetJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        final SigNotificationRequest sigRequest = new SigNotificationRequest(job);

        adapter.setSubscriptionSettings(sigRequest, new SigNotificationControlAdapter.RequestCallback() {
            @Override
            public void result(SigNotificationRequest request, SigNotificationResponse response, ErrorType error) {
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handle(request, response, error);
                    }
                });
            }
        });
    }
}
