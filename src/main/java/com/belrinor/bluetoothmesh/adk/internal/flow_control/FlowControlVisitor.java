package com.belrinor.bluetoothmesh.adk.internal.flow_control;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.CompositeControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.ConfigurationControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.FunctionalityBinderForAppKeyInGroupVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.FunctionalityBinderVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.FunctionalityControlLightControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.FunctionalityControlSceneVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.FunctionalityControlSensorVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.FunctionalityControlTimeVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.FunctionalityControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.NodeControlForAppKeyInGroupVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.NodeControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.ProxyGattControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.SchedulerVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.SigNotificationControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors.VendorNotificationControlVisitor;

/**
 * FlowControlVisitor provides an entry point to enqueue a job with a certain command to every interface in the Library.
 */
public class FlowControlVisitor {

	private FlowControl flowControl;

	private CompositeControlVisitor compositeControlVisitor = new CompositeControlVisitor(this);
	private ConfigurationControlVisitor configurationControlVisitor = new ConfigurationControlVisitor(this);

	private FunctionalityBinderVisitor functionalityBinderVisitor = new FunctionalityBinderForAppKeyInGroupVisitor(this);
	private FunctionalityControlVisitor functionalityControlVisitor = new FunctionalityControlVisitor(this);
	private FunctionalityControlSensorVisitor functionalityControlSensorVisitor = new FunctionalityControlSensorVisitor(this);
	private FunctionalityControlTimeVisitor functionalityControlTimeVisitor = new FunctionalityControlTimeVisitor(this);
	private NodeControlVisitor nodeControlVisitor = new NodeControlVisitor(this);

	private FunctionalityControlSceneVisitor functionalityControlSceneVisitor = new FunctionalityControlSceneVisitor(this);
	private FunctionalityControlLightControlVisitor functionalityControlLightControlVisitor = new FunctionalityControlLightControlVisitor(this);

	private SigNotificationControlVisitor sigNotificationControlVisitor;
	private VendorNotificationControlVisitor vendorNotificationControlVisitor;
	private ProxyGattControlVisitor proxyGattControlVisitor;
	private SchedulerVisitor schedulerVisitor;

	/**
	 * Constructor of FlowControlVisitor.
	 */
	public FlowControlVisitor() {
		nodeControlVisitor = new NodeControlForAppKeyInGroupVisitor(this);

		sigNotificationControlVisitor = new SigNotificationControlVisitor(this);
		vendorNotificationControlVisitor = new VendorNotificationControlVisitor(this);
		proxyGattControlVisitor = new ProxyGattControlVisitor(this);
		schedulerVisitor = new SchedulerVisitor(this);
	}

	/**
	 * Method that returns the FlowControl class that uses the instance of the FlowControlVisitor class
	 * @return FlowControl object
	 */
	public FlowControl getFlowControl() {
		return flowControl;
	}

	/**
	 * Method used to set the FlowControl instance, from which this instance will be used
	 * @param flowControl The FlowControl instance
	 */
	public void setFlowControl(FlowControl flowControl) {
		this.flowControl = flowControl;
	}

	/**
	 * Method returning an instance of the Composite Control visitor
	 * @return CompositeControlVisitor - Composite Control visitor
	 */
	public CompositeControlVisitor getCompositeControlVisitor() {
		return compositeControlVisitor;
	}

    /**
     * Method returning an instance of the Configuration Control visitor
     * @return ConfigurationControlVisitor - Configuration Control Visitor
     */
	public ConfigurationControlVisitor getConfigurationControlVisitor() {
		return configurationControlVisitor;
	}

	/**
	 * Method returning an instance of the Functionality Binder Visitor
	 * @return FunctionalityBinderVisitor - Functionality Binder visitor
	 */
	public FunctionalityBinderVisitor getFunctionalityBinderVisitor() {
		return functionalityBinderVisitor;
	}

	/**
	 * Method returning an instance of the Functionality Control Visitor
	 * @return FunctionalityControlVisitor - Functionality Control visitor
	 */
	public FunctionalityControlVisitor getFunctionalityControlVisitor() {
		return functionalityControlVisitor;
	}

	/**
	 * Method returning an instance of the Functionality Control Sensor Visitor
	 * @return FunctionalityControlSensorVisitor - Functionality Control Sensor visitor
	 */
	public FunctionalityControlSensorVisitor getFunctionalityControlSensorVisitor() {
		return functionalityControlSensorVisitor;
	}

	/**
	 * Method returning an instance of the Functionality Control Light Control visitor
	 * @return FunctionalityControlLightControlVisitor - Functionality Control Light Control visitor
	 */
	public FunctionalityControlLightControlVisitor getFunctionalityControlLightControlVisitor() {
		return functionalityControlLightControlVisitor;
	}

	/**
	 * Method returning an instance of the Functionality Control Scene visitor
	 * @return FunctionalityControlSceneVisitor - Functionality Control Scene visitor
	 */
	public FunctionalityControlSceneVisitor getFunctionalityControlSceneVisitor() {
		return functionalityControlSceneVisitor;
	}

	/**
	 * Method returning an instance of the Functionality Control Time visitor
	 * @return FunctionalityControlTimeVisitor - Functionality Control Time visitor
	 */
	public FunctionalityControlTimeVisitor getFunctionalityControlTimeVisitor() {
		return functionalityControlTimeVisitor;
	}

	/**
	 * Method returning an instance of the Node Control Visitor
	 * @return NodeControlVisitor - Node Control visitor
	 */
	public NodeControlVisitor getNodeControlVisitor() {
		return nodeControlVisitor;
	}

    /**
     * Method returning an instance of the SIG Notification Control Visitor
     * @return SigNotificationControlVisitor - Notification Control visitor
     */
	public SigNotificationControlVisitor getSigNotificationControlVisitor() {
		return sigNotificationControlVisitor;
	}

    /**
     * Method returning an instance of the Vendor Notification Control Visitor
     * @return VendorNotificationControlVisitor - Notification Control visitor
     */
	public VendorNotificationControlVisitor getVendorNotificationControlVisitor() {
		return vendorNotificationControlVisitor;
	}

	/**
	 * Method returning an instance of the ProxyGattControlVisitor
	 * @return ProxyGattControlVisitor - instance of the ProxyGattControlVisitor
	 */
	public ProxyGattControlVisitor getProxyGattControlVisitor() {
		return proxyGattControlVisitor;
	}

	/**
	 * Method returning an instance of the SchedulerVisitor
	 * @return SchedulerVisitor - instance of the SchedulerVisitor
	 */
	public SchedulerVisitor getSchedulerVisitor() {
		return schedulerVisitor;
	}

}
