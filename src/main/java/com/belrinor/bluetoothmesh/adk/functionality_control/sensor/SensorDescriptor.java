package com.belrinor.bluetoothmesh.adk.functionality_control.sensor;

import com.belrinor.bluetoothmesh.adk.data_model.model.Descriptor;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSensorModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;
import com.belrinor.bluetoothmesh.adk_low.SensorClient;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.DescriptorImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.SensorImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Sensor Descriptor states of an element: of the property chosen with SensorPropertiesGet, or of
 * every sensor. A status for every sensor also replaces the sensors the element keeps (see
 * Element.sensorsFromSensorServerModel).
 */
public class SensorDescriptor extends ControlValueGetSensorModelPrivate implements ControlValueGetSensorModel {

    private static final String TAG = SensorDescriptor.class.getSimpleName();

    private Set<Descriptor> descriptors = new HashSet<>();

    public Set<Descriptor> getDescriptors() {
        return descriptors;
    }

    @Override
    public SensorCallback.SENSOR_EVENT_TYPE getEventType() {
        return SensorCallback.SENSOR_EVENT_TYPE.MESH_SENSOR_EVENT_DESCRIPTOR_STATUS;
    }

    @Override
    public void send(SensorClient client, Model model, int serverAddress, int appKeyIndex, int propertyId) throws ApiException {
        client.mesh_sensor_client_descriptor_get(model, serverAddress, appKeyIndex, propertyId);
    }

    /**
     * The status holds 8 bytes per sensor (the layout DescriptorImpl reads); a shorter rest names
     * a property the element has no sensor for and is skipped.
     */
    @Override
    public void update(ElementImpl element, SensorClientResponse response) {
        byte[] data = response.getData();
        Set<SensorImpl> sensors = new HashSet<>();
        descriptors = new HashSet<>();
        for (int i = 0; i + 8 <= data.length; i += 8) {
            DescriptorImpl descriptor = new DescriptorImpl(Arrays.copyOfRange(data, i, i + 8));
            descriptors.add(descriptor);
            sensors.add(new SensorImpl(descriptor));
        }
        if (element != null && response.getPropertyId() == 0) {
            try {
                element.updateSensorsInSensorServer(sensors);
            } catch (DatabaseException e) {
                Logger.e(TAG, "update: " + e.toString());
            }
        }
    }
}
