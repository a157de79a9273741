/*
 * Thrown inside a HandlerLoop run to leave that loop once it has stopped.
 */
package com.alvolor.btprov.helpers

class InterruptedHandlerLoopException : Exception()
