package com.belrinor.bluetoothmesh.adk.internal.flow_control;

/**
 * Interface which must be implemented by every class that should be added
 * to jobQueue on the FlowControl class.
 */
public interface FlowControlVisitable {

	/** Enumeration of definitions of priorities that the object can have **/
	public enum Priority {
		High(750),
		Normal(500),
		Low(250);

		private final int value;

		Priority(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The method that will forwards the call for FlowControlVisitor
	 * @param visitor FlowControlVisitor instance
	 */
	void accept(FlowControlVisitor visitor);

	/**
	 * The method that can react on the timeout action on FlowControl class
	 * from which this instance of the FlowControlVisitable class was passed
	 */
	void timeout();

	/**
	 * Method that returns the priority associated with the object.
	 * @return Priority value
	 */
	Priority getPriority();

	/**
	 * Method that returns the timestamp associated with the object
	 * @return long timestamp value
	 */
	long getTimestamp();

	/**
	 * Method that creates a copy of this element.
	 * It is used when resending an object after an error
	 * @return copy of the FlowControlVisitable
	 */
	FlowControlVisitable cloneVisitable();

	/**
	 * Indicates if the job should be added to the queue in the FlowControl
	 * @return boolean value indicating if the object should be added to the queue
	 */
	boolean shouldQueue();

	/**
	 * indicates if the job waits set amount of time after which it outputs a timeout error
	 * @return boolean value indicating if the job should timeout
	 */
	boolean shouldTimeout();

}
