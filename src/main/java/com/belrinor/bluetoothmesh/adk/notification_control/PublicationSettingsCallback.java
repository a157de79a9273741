/*
 * Callback pair for publication-settings jobs on a SIG model: success carries the model and its
 * PublicationSettings, error carries the model and an ErrorType.
 */
package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.PublicationSettings;

public interface PublicationSettingsCallback {

    void success(SigModel sigModel, PublicationSettings publicationSettings);
    void error(SigModel sigModel, ErrorType errorType);

}
