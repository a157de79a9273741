package com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.response;

/**
 * Answer to a bind or unbind request. It carries nothing; the outcome is the error passed with it.
 */
public class FunctionalityBinderGenericResponseSet {
}
