package com.belrinor.bluetoothmesh.adk.data_model.model;

/**
 * SIG model identifiers the library has specific controls for.
 */
public enum ModelIdentifier {
	GenericBatteryServer(0x100C),
	GenericBatteryClient(0x100D),
	SensorServer(0x1100),
	SensorClient(0x1102),
	TimeClient(0x1202),
	SceneServer(0x1203),
	SceneSetupServer(0x1204),
	SceneClient(0x1205),
	SchedulerServer(0x1206),
	SchedulerSetupServer(0x1207),
	SchedulerClient(0x1208),
	LightLightnessServer(0x1300),
	LightLightnessSetupServer(0x1301),
	LightLightnessClient(0x1302),
	LightCTLServer(0x1303),
	LightCTLSetupServer(0x1304),
	LightCTLClient(0x1305),
	LightCTLTemperatureServer(0x1306),
	LightLCServer(0x130F),
	LightLCClient(0x1311);

	private final int id;

	ModelIdentifier(int id) {
		this.id = id;
	}

	/**
	 * Returns the 16-bit SIG model identifier
	 * @return model id
	 */
	public int getId() {
		return id;
	}
}
