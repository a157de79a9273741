/*
 * Sends app messages to a java.util.logging logger named by the caller and to an
 * AppMessagesManager. info, warning and severe wrap text in an AppMessageImpl with Low, Medium or
 * High severity and pass it to message(), which logs it at the matching level and then stores it;
 * debug only logs.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.service.internal.AppMessageImpl
import java.util.logging.Logger

class AppMessageLogger(name: String, private val mAppMessagesManager: AppMessagesManager) {
    private val mLogger = Logger.getLogger(name)

    fun message(appMessage: AppMessage) {
        when (appMessage.severity) {
            AppMessage.Severity.High -> mLogger.severe(appMessage.text)
            AppMessage.Severity.Medium -> mLogger.warning(appMessage.text)
            AppMessage.Severity.Low -> mLogger.info(appMessage.text)
        }
        mAppMessagesManager.putMessage(appMessage)
    }

    fun debug(text: String) {
        mLogger.info(text)
    }

    fun info(text: String) {
        message(AppMessageImpl(AppMessage.Severity.Low, text))
    }

    fun warning(text: String) {
        message(AppMessageImpl(AppMessage.Severity.Medium, text))
    }

    fun severe(text: String) {
        message(AppMessageImpl(AppMessage.Severity.High, text))
    }
}
