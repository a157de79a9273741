package com.belrinor.bluetoothmesh.adk.internal.adapters.scene;

import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneElementPublicationHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneGroupPublicationHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneMessageFlags;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base.ScenePrivateBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneJobBase;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;

import java.util.Set;

/**
 * A scene job flattened for SceneAdapter. T is the scene request class; it also decides which
 * status answers the request. The local scene client model is looked up in the constructor.
 */
public class SceneClientRequest<T extends ScenePrivateBase> {

    private final Model model;
    private final T request;
    private final SceneMessageFlags flags;
    private final int appKeyIndex;
    private final int serverAddress;
    /**
     * Null for a request to one element.
     */
    private Set<Integer> sourceAddresses;
    private SceneGroupHandler handler;
    private boolean groupRequest;
    /**
     * Only a notification registration fills these; requests built from jobs leave them null.
     */
    private SceneElementPublicationHandler elementPublicationHandler;
    private SceneGroupPublicationHandler groupPublicationHandler;

    public SceneClientRequest(SceneElementJobBase job) throws ApiException {
        this(job, job.getElement().getAddress());
    }

    public SceneClientRequest(SceneGroupJobBase job) throws ApiException {
        this(job, job.getGroup().getAddress());
        this.groupRequest = true;
        this.handler = job.getHandler();
        this.sourceAddresses = GenericControlGetRequest.elementAddresses(job.getGroup());
    }

    @SuppressWarnings("unchecked")
    private SceneClientRequest(SceneJobBase job, int serverAddress) throws ApiException {
        this.model = new StackModelFinder().getSceneModel();
        // Every scene request class extends ScenePrivateBase through its private base.
        this.request = (T) job.getRequest();
        this.flags = job.getFlags();
        this.appKeyIndex = job.getAppKeyIndex();
        this.serverAddress = serverAddress;
    }

    public Model getModel() {
        return model;
    }

    public T getRequest() {
        return request;
    }

    public SceneMessageFlags getFlags() {
        return flags;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    /**
     * The element address, or the group address for a group request.
     */
    public int getServerAddress() {
        return serverAddress;
    }

    public Set<Integer> getSourceAddresses() {
        return sourceAddresses;
    }

    public SceneGroupHandler getHandler() {
        return handler;
    }

    public boolean isGroupRequest() {
        return groupRequest;
    }

    public SceneElementPublicationHandler getElementPublicationHandler() {
        return elementPublicationHandler;
    }

    public SceneGroupPublicationHandler getGroupPublicationHandler() {
        return groupPublicationHandler;
    }
}
