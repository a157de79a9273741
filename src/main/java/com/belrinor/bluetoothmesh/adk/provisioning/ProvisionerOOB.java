package com.belrinor.bluetoothmesh.adk.provisioning;

import java.util.Set;

/**
 * Callbacks through which the application takes part in out-of-band provisioning. The request
 * methods answer with a RESULT.
 */
public interface ProvisionerOOB {

    /**
     * Called by the provisioner when the public key of the node being provisioned has to be provided out of band.
     * The key is then handed over with {@link ProvisionerOOBControl#providePublicKey(byte[], byte[])}.
     *
     * @param nodeUuid UUID of the node being provisioned
     * @param keyType type of the requested key
     * @param keySize size of the requested key
     * @return result
     */
    RESULT oobPublicKeyRequest(final byte[] nodeUuid,
                                      int keyType,
                                      int keySize);

    /**
     * Called by the provisioner when authentication data are requested for the node being provisioned.
     * The data are then handed over with {@link ProvisionerOOBControl#provideAuthData(byte[], byte[])}.
     *
     * @param nodeUuid UUID of the node being provisioned
     * @return result
     */
    RESULT authRequest(byte[] nodeUuid);

    /**
     * Called by the provisioner when authentication data are requested for the node being provisioned.
     *
     * @param nodeUuid UUID of the node being provisioned
     * @param action input action that is to be performed
     * @param data additional request data
     * @return result
     */
    @Deprecated
    RESULT authRequest(byte[] nodeUuid,
                              INPUT_ACTIONS action,
                              byte[] data);

    /**
     * Called by the provisioner when an output action is requested on the node being provisioned.
     *
     * @param nodeUuid UUID of the node being provisioned
     * @param action output action that is to be performed
     * @param size size of the output value
     * @return result
     */
    RESULT outputRequest(byte[] nodeUuid,
                                OUTPUT_ACTIONS action,
                                int size);

    /**
     * Called by provisioner to display input oob data that is processed by some unprovisioned node in order to perform
     * Input OOB authentication method. Out of band authentication data have to be provided to the node to successfully complete provisioning.
     *
     * @param deviceUuid UUID of the node being provisioned
     * @param action OOB value format to display
     * @param length length of OOB value
     * @param currentProgress OOB value to display
     */
    @Deprecated
    void inputOobDisplay(byte[] deviceUuid,
                                int action,
                                int length,
                                byte[] currentProgress);

    /**
     * Called by provisioner to display input oob data that is processed by some unprovisioned node in order to perform
     * Input OOB authentication method.
     *
     * @param deviceUuid UUID of the node being provisioned
     * @param action OOB value format to display
     * @param length length of OOB value
     * @param currentProgress OOB value to display
     */
    void inputOobDisplay(byte[] deviceUuid,
                                INPUT_ACTIONS action,
                                int length,
                                byte[] currentProgress);

    /**
     * Single-value form. The set-based methods below can report several allowed values at once.
     */
    @Deprecated
    INPUT_ACTIONS_ALLOWED inputActionsAllowed();

    @Deprecated
    OUTPUT_ACTIONS_ALLOWED outputActionsAllowed();

    @Deprecated
    AUTH_METHODS_ALLOWED authMethodsAllowed();

    /**
     * Every *_ALLOWED constant is a distinct single bit, so a set maps to one mask by OR. For
     * example, input PUSH and NUMERIC give 0x0001 | 0x0004 = 0x0005.
     */
    Set<AUTH_METHODS_ALLOWED> setOfAuthMethodsAllowed();

    Set<INPUT_ACTIONS_ALLOWED> setOfInputActionsAllowed();

    Set<OUTPUT_ACTIONS_ALLOWED> setOfOutputActionsAllowed();

    PUBLIC_KEY_ALLOWED publicKeyAllowed();


    int minLengthOfOOBData();

    int maxLengthOfOOBData();

    /**
     * NO maps to 0 and YES to 1 through getValue.
     */
    enum PUBLIC_KEY_ALLOWED {
        NO(0),
        YES(1);

        private int value;

        private PUBLIC_KEY_ALLOWED(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }

    /**
     * One bit per method, unlike the sequential codes of INPUT_ACTIONS and OUTPUT_ACTIONS.
     */
    enum AUTH_METHODS_ALLOWED {
        NO_OBB(0x0001),
        STATIC_OBB(0x0002),
        OUTPUT_OOB(0x0004),
        INPUT_OBB(0x0008);

        private int value;

        private AUTH_METHODS_ALLOWED(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }

    /**
     * Sequential codes 0 to 3. INPUT_ACTIONS_ALLOWED has the same actions in the same order as
     * single bits, so code n matches bit 1 << n; NUMERIC is 2, which gives 0x0004.
     */
    enum INPUT_ACTIONS {
        PUSH(0),
        TWIST(1),
        NUMERIC(2),
        ALPHA(3);

        private int value;

        private INPUT_ACTIONS(int value) {
            this.value = value;
        }

        /**
         * Returns null, not an exception, for any code without an action, such as 4 or -1. Callers
         * have to handle null.
         */
        static public INPUT_ACTIONS fromInt(int val) {
            for (INPUT_ACTIONS action : INPUT_ACTIONS.values()) {
                if (action.getValue() == val)
                    return action;
            }
            return null;
        }

        public int getValue() { return value; }
    }

    enum INPUT_ACTIONS_ALLOWED {
        PUSH(0x0001),
        TWIST(0x0002),
        NUMERIC(0x0004),
        ALPHA(0x0008);

        private int value;

        private INPUT_ACTIONS_ALLOWED(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }

    /**
     * Sequential codes 0 to 4. The matching OUTPUT_ACTIONS_ALLOWED bit is 1 << code; ALPHA is 4,
     * which gives 0x0010.
     */
    enum OUTPUT_ACTIONS {
        BLINK(0),
        BEEP(1),
        VIBRATE(2),
        NUMERIC(3),
        ALPHA(4);

        private int value;

        private OUTPUT_ACTIONS(int value) {
            this.value = value;
        }

        /**
         * Returns null when no action has the given code, such as 5 or -1.
         */
        static public OUTPUT_ACTIONS fromInt(int val) {
            for (OUTPUT_ACTIONS action : OUTPUT_ACTIONS.values()) {
                if (action.getValue() == val)
                    return action;
            }
            return null;
        }

        public int getValue() { return value; }
    }

    enum OUTPUT_ACTIONS_ALLOWED {
        BLINK(0x0001),
        BEEP(0x0002),
        VIBRATE(0x0004),
        NUMERIC(0x0008),
        ALPHA(0x0010);

        private int value;

        private OUTPUT_ACTIONS_ALLOWED(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }

    enum RESULT {

        SUCCESS(0x00),
        ERROR(0x183);

        private int value;

        private RESULT(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }
}
