/*
 * Represents a request that deletes a scene, holding only the target Scene and message flags, with
 * no transaction number, transition time or delay. getSupportedModelIdentifiers returns the scene
 * client and the scene setup server, and getModelIdentifier reports the scene client.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.scene.request;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.data_model.scene.Scene;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneControlRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.request.SceneDeletePrivate;

import java.util.HashSet;
import java.util.Set;

/**
 * Removes Scene from the device
 */
@SuppressWarnings("unused")
public class SceneDelete extends SceneDeletePrivate implements SceneControlRequest {

    /**
     * Default flags kept when the one-argument constructor is used. The two-argument constructor
     * and setFlags replace them.
     */
    private SceneMessageFlags flags = new SceneMessageFlags();
    private Scene scene;

    /**
     * @param scene number
     */
    public SceneDelete(Scene scene) {

        this.scene = scene;

    }

    /**
     * @param scene  number
     * @param flags  converters for flags
     */
    public SceneDelete(Scene scene, SceneMessageFlags flags) {

        this.scene = scene;
        this.flags = flags;

    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // Built fresh on each call. The server entry is SceneSetupServer rather than SceneServer.
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        modelIdentifiers.add(ModelIdentifier.SceneClient);
        modelIdentifiers.add(ModelIdentifier.SceneSetupServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        // Reports the client, which is also in the supported set.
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

    @Override
    public SceneMessageFlags getFlags() {
        return flags;
    }

    @Override
    public void setFlags(SceneMessageFlags flags) {
        this.flags = flags;
    }

}
