/*
 * A model identified by a 16-bit SIG id, which is kept here, while the name and element are passed
 * to ModelImpl.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;

public class SigModelImpl extends ModelImpl implements SigModel {

    private int id;

    /**
     * Leaves id at 0.
     */
    public SigModelImpl() {
        super();
    }

    public SigModelImpl(int id, String name, ElementImpl meshElement) {
        // The third argument is always true for SIG models built through this constructor.
        super(name, meshElement, true);
        this.id = id;
    }

    /**
     * The 16-bit SIG model identifier.
     */
    @Override
    public int getId() {
        return id;
    }
}
