package com.belrinor.bluetoothmesh.adk.configuration_control;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk.internal.util.NoExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk_low.ConfigurationClient;

/**
 * <p>Class responsible for Configuration Client settings</p>
 */
public class ConfigurationControlSettings
{
	
	private static final String TAG = ConfigurationControlSettings.class.getSimpleName();
	
	ConfigurationClient getConfigurationClient() {
		// The client is looked up from the singleton on every call, not cached.
		return BluetoothMeshImpl.getInstance().getMesh().getConfigurationClient();
	}
	
	MainThreadRunner getMainThreadRunner() {
		// A new runner is created on each call; none is kept between calls.
		return new MainThreadRunner();
	}
	
	/**
	 * <p>Setter for the LPN local PollTimeout. This value describes the maximum time between the Low Power node sending a request and it polling again.</p>
	 * @param timeout PollTimeout value
	 */
	public void setLpnLocalTimeout(final int timeout) {
		// The native setter is forced onto the main thread. Nothing here checks the timeout range.
		getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
			@Override
			public void run()
			{
				getConfigurationClient().mesh_configuration_client_lpn_timeout_set(timeout);
			}
		});
	}
	
	/**
	 * <p>Getter for the LPN local PollTimeout. This value describes the maximum time between the Low Power node sending a request and it polling again.</p>
	 * @return PollTimeout value
	 */
	public int getLpnLocalTimeout() {
		// The callable's Integer is unboxed to int on return, so a null result would throw
		// NullPointerException.
		return getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<Integer>()
		{
			@Override
			public Integer call()
			{
				return getConfigurationClient().mesh_configuration_client_lpn_timeout();
			}
		});
	}
	
}
