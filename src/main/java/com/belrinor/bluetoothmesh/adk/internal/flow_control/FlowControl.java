package com.belrinor.bluetoothmesh.adk.internal.flow_control;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;

import java.util.PriorityQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * FlowControl class which inserts a queue between all the actions in the library, based on the
 * FlowControlVisitor pattern.
 */
public class FlowControl {

	private static final String TAG = "FlowControl";
	private final ScheduledExecutorService flowControlThread = Executors.newSingleThreadScheduledExecutor();
	private final PriorityQueue<FlowControlVisitable> jobQueue = new PriorityQueue<>(1,new FlowControlVisitableComparator());
	private final FlowControlVisitor visitor;
	private final int timeout;
	private final int errorTimeout;
	private final int maxRetryCount;
	private Handler userThread = new Handler(Looper.getMainLooper());
	private FlowControlVisitable currentJob = null;
	private int retryCount = 0;

	/**
	 * Constructor for the FlowControl class.
	 * @param visitor entry point for every possible action in the library
	 * @param timeout number of milliseconds to wait for a response
	 * @param errorTimeout number of milliseconds to wait before retrying a job after an error
	 * @param maxRetryCount maximum number of retries if an error occurs
	 */
	public FlowControl(FlowControlVisitor visitor, int timeout, int errorTimeout, int maxRetryCount) {
		Logger.v(TAG, "FlowControl: visitor " + visitor + " timeout " + timeout + " errorTimeout " + errorTimeout + " maxRetryCount " + maxRetryCount);
		visitor.setFlowControl(this);
		this.visitor = visitor;
		this.timeout = timeout;
		this.errorTimeout = errorTimeout;
		this.maxRetryCount = maxRetryCount;
	}

	void setUserThread(Handler thread){
		userThread = thread;
	}

	/**
	 * Enqueue a job to be executed later.
	 * If the job does not queue then it will be executed immediately.
	 * It is posted to the user thread.
	 * @param job job to be enqueued
	 */
	public void enqueueJob(final FlowControlVisitable job) {

		if(job.shouldQueue()) {
			flowControlThread.execute(new Runnable() {
				@Override
				public void run() {
					Logger.d(TAG, "enqueueJob: " + job);
					jobQueue.add(job);
					if (currentJob == null) {
						doNextJob();
					}
				}
			});
		}else{
			// It is not added to the queue, so it is not handled inside the flowControlThread.
			// Everything is solved within the user's thread, because FlowControlVisitable provides
			// its own callback, which will return to it.
			userThread.post(new Runnable() {
				@Override
				public void run() {
					job.accept(visitor);
				}
			});
		}
	}

	/**
	 * This method must be called when a job is done.
	 * If the job is the currently running job, the next job is executed and
	 * the completion is posted to the user's thread.
	 * @param job job that was executed
	 * @param error error that occurred, null if none
	 * @param completion completion to be posted to the user's thread
	 */
	public void jobDone(final FlowControlVisitable job, final ErrorType error, final Runnable completion) {
		if(job.shouldQueue()) {
			flowControlThread.execute(new Runnable() {
				@Override
				public void run() {
					Logger.d(TAG, "jobDone: " + job + " error " + error);
					if (job != currentJob)
						return;

					// try to resend the currently running job
					if (error != null && error.getErrorCode() != null && error.getErrorCode() == 385) {
						if (tryToRetryJob())
							return;
					}

					Logger.d(TAG, "jobDone");

					if (completion != null) {
						userThread.post(completion);
					}

					doNextJob();
				}
			});
		}else{
			if (completion != null) {
				userThread.post(completion);
			}
		}
	}

	private void doNextJob() {
		Logger.d(TAG, "doNextJob");
		if (jobQueue.peek() == null) {
			currentJob = null;
			return;
		}
		currentJob = jobQueue.poll();
		retryCount = 0;
		doCurrentJob();
	}

	private void doCurrentJob() {
		Logger.v(TAG, "doCurrentJob");
		final FlowControlVisitable job = currentJob;
		userThread.post(new Runnable() {
			@Override
			public void run() {
				if(job.shouldTimeout()){
					flowControlThread.execute(new Runnable() {
						@Override
						public void run() {
							if (job == currentJob) {
								setupTimeout();
							}
						}
					});
				}
				job.accept(visitor);
			}
		});
	}

	private void doCurrentJobDelayed(){
		flowControlThread.schedule(new Runnable() {
			@Override
			public void run() {
				doCurrentJob();
			}
		}, errorTimeout, TimeUnit.MILLISECONDS);
	}

	private void setupTimeout() {
		final FlowControlVisitable referenceJob = currentJob;
		flowControlThread.schedule(new Runnable() {
			@Override
			public void run() {
				if (referenceJob != currentJob) {
					return;
				}
				Logger.d(TAG, "setupTimeout: timeout");
				// notify the timed out job
				userThread.post(new Runnable() {
					@Override
					public void run() {
						referenceJob.timeout();
					}
				});
				doNextJob();
			}
		}, timeout, TimeUnit.MILLISECONDS);
	}


	private boolean tryToRetryJob() {
		if (retryCount < maxRetryCount) {
			Logger.d(TAG, "tryToRetryJob: retry");
			flowControlThread.submit(new Runnable() {
				@Override
				public void run() {
					// CREATE NEXT JOB INSTANCE
					retryCount++;
					currentJob = currentJob.cloneVisitable();
					doCurrentJobDelayed();
				}
			});
			return true;
		} else {
			return false;
		}
	}

}
