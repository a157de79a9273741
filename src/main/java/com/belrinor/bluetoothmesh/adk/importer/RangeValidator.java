/*
 * Checks that a low/high pair lies within given limits and is in order. It returns an ImportError
 * for the first failed check, or null when all checks pass.
 */
package com.belrinor.bluetoothmesh.adk.importer;

class RangeValidator implements Validating {

    private final Integer lowLimit, highLimit;
    private final Integer lowValue, highValue;
    private final String name;

    RangeValidator(Integer lowValue, Integer highValue, Integer lowLimit, Integer highLimit, String name) {
        this.lowValue = lowValue;
        this.highValue = highValue;
        this.lowLimit = lowLimit;
        this.highLimit = highLimit;
        this.name = name;
    }

    @Override
    public ImportError validate() {
        // A null value or limit skips the checks that need it. For example, low 5 and high 3
        // within limits 1 to 10 pass the first two checks and fail the third with "name: 5 exceeds
        // 3".
        if (lowValue != null && lowLimit != null && lowValue < lowLimit)
            return new ImportError(name + ": " + lowValue + " exceeds limit " + lowLimit);
        if (highValue != null && highLimit != null && highValue > highLimit)
            return new ImportError(name + ": " + highValue + " exceeds limit " + highLimit);
        if (lowValue != null && highValue != null && lowValue > highValue)
            return new ImportError(name + ": " + lowValue + " exceeds " + highValue);
        return null;
    }

}
