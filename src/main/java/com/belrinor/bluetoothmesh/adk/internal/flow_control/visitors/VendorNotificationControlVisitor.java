/*
 * Runs four vendor notification jobs as blocking calls on the vendor adapter: the registration
 * check, the publication settings read, register and unregister. Each visit catches ApiException
 * into a local ErrorType and copies its locals into final variables for the anonymous Runnable. It
 * then calls jobDone with the error and a Runnable that hands the result to job.handle. The two
 * query jobs also pass a response, which stays null when the call threw; the two settings jobs
 * pass only the error.
 */
package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.VendorNotificationControlAdapter;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.request.VendorNotificationRequest;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response.VendorNotificationResponse;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorIsRegisteredJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorPublicationSettingsGetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorRegisterSettingsJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorUnregisterSettingsJob;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * Runs vendor notification jobs against the shared vendor adapter. The adapter answers on the
 * calling thread, so each job is reported done right after its call, with the ApiException, if
 * any, as the error.
 */
public class VendorNotificationControlVisitor extends FlowControlSubVisitor {

    public VendorNotificationControlVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    /**
     * A fresh getInstance lookup is made per call. The method is package-private and overridable,
     * so a subclass in the package can supply another adapter.
     */
    VendorNotificationControlAdapter getAdapter() {
        return VendorNotificationControlAdapter.getInstance();
    }

    public void visit(final VendorIsRegisteredJob job) {
        // Both locals start null, so a throwing call leaves response null with error set, and a
        // normal return leaves error null.
        VendorNotificationResponse response = null;
        ErrorType error = null;
        try {
            response = getAdapter().isRegistered(new VendorNotificationRequest(job));
        } catch (ApiException e) {
            error = new ErrorType(e);
        }
        // An anonymous Runnable can only capture effectively final variables. Response and error
        // are reassigned in the try and catch, so final copies are taken here.
        final VendorNotificationResponse result = response;
        final ErrorType resultError = error;
        // The same error value goes to flow control and, through the Runnable, to the job's
        // handler.
        getVisitor().getFlowControl().jobDone(job, error, new Runnable() {
            @Override
            public void run() {
                job.handle(result, resultError);
            }
        });
    }

    public void visit(final VendorPublicationSettingsGetJob job) {
        VendorNotificationResponse response = null;
        ErrorType error = null;
        try {
            // As with isRegistered, the returned response is kept only when no ApiException is
            // thrown.
            response = getAdapter().getPublicationSettings(new VendorNotificationRequest(job));
        } catch (ApiException e) {
            error = new ErrorType(e);
        }
        final VendorNotificationResponse result = response;
        final ErrorType resultError = error;
        getVisitor().getFlowControl().jobDone(job, error, new Runnable() {
            @Override
            public void run() {
                job.handle(result, resultError);
            }
        });
    }

    public void visit(final VendorRegisterSettingsJob job) {
        ErrorType error = null;
        try {
            // Nothing is read from this call; success means only that no exception was thrown.
            getAdapter().registerSettings(new VendorNotificationRequest(job));
        } catch (ApiException e) {
            error = new ErrorType(e);
        }
        final ErrorType resultError = error;
        // Flow control gets the original error variable while the Runnable captures its final
        // copy; both hold the same value.
        getVisitor().getFlowControl().jobDone(job, error, new Runnable() {
            @Override
            public void run() {
                job.handle(resultError);
            }
        });
    }

    public void visit(final VendorUnregisterSettingsJob job) {
        ErrorType error = null;
        try {
            getAdapter().unregisterSettings(new VendorNotificationRequest(job));
        } catch (ApiException e) {
            error = new ErrorType(e);
        }
        final ErrorType resultError = error;
        getVisitor().getFlowControl().jobDone(job, error, new Runnable() {
            @Override
            public void run() {
                job.handle(resultError);
            }
        });
    }
}
