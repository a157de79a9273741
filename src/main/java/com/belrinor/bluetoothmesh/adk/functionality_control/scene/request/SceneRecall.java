package com.belrinor.bluetoothmesh.adk.functionality_control.scene.request;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.data_model.scene.Scene;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneControlRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.request.SceneRecallPrivate;

import java.util.HashSet;
import java.util.Set;

/**
 * Recalls setup values store by the Scene
 *
 * This message may include transition time and delay to apply when making the transition to target scene
 * If the same value is received multiple times, response should always be sent to
 * scene request preventing a situation where a scene recall is executed, but a response message is lost
 */
@SuppressWarnings("unused")
public class SceneRecall extends SceneRecallPrivate implements SceneControlRequest {

    /**
     * Each instance gets its own default flags, so the two-argument constructor never leaves flags
     * null. The three-argument constructor and setFlags store whatever is passed, including null.
     */
    private SceneMessageFlags flags = new SceneMessageFlags();
    private Scene scene;
    /**
     * Always set by a constructor and kept as a primitive int, so it is never null.
     */
    private int transactionId;
    /**
     * Neither constructor takes a transition time or delay. Both stay null until their setters are
     * called, which keeps "not given" apart from an explicit 0. Setting them back to null is
     * allowed.
     */
    private Integer transitionTime;
    private Integer delay;

    /**
     * @param scene number
     * @param transactionId integer
     */
    public SceneRecall(Scene scene, int transactionId) {

        this.scene = scene;
        this.transactionId = transactionId;

    }

    /**
     * @param scene  number
     * @param transactionId integer
     * @param flags  converters for flags
     */
    public SceneRecall(Scene scene, int transactionId, SceneMessageFlags flags) {

        this.scene = scene;
        this.transactionId = transactionId;
        this.flags = flags;

    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // A new set is built on every call, so a caller can change the returned set without
        // affecting later calls.
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        modelIdentifiers.add(ModelIdentifier.SceneClient);
        // Recall pairs with SceneServer, while SceneStore and SceneDelete pair with
        // SceneSetupServer.
        modelIdentifiers.add(ModelIdentifier.SceneServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        // Only the client identifier is returned, although the supported set also lists the
        // server.
        return ModelIdentifier.SceneClient;
    }

    /**
     * Scene number
     */
    public Scene getScene() {
        return scene;
    }

    /**
     * Scene number
     */
    public void setScene(Scene scene) {
        this.scene = scene;
    }

    /**
     * Messages sent from acknowledged models are copied for each receiver from the subscribed group
     * using same transaction number prevents from actuating on message that may be received multiple time
     */
    public int getTransactionId() {
        return transactionId;
    }

    /**
     * Messages sent from acknowledged models are copied for each receiver from the subscribed group
     * using same transaction number prevents from actuating on message that may be received multiple time
     */
    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Time used to make the change
     */
    public Integer getTransitionTime() {
        return transitionTime;
    }

    /**
     * Time used to make the change
     */
    public void setTransitionTime(Integer transitionTime) {
        this.transitionTime = transitionTime;
    }

    /**
     * Time before processing the request
     */
    public Integer getDelay() {
        return delay;
    }

    /**
     * Time before processing the request
     */
    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    @Override
    public SceneMessageFlags getFlags() {
        return flags;
    }

    @Override
    public void setFlags(SceneMessageFlags flags) {
        this.flags = flags;
    }

}
