/*
 * Checks that a JCommander parameter parses as an int within the port range, and throws
 * ParameterException with the name and raw value otherwise.
 */
package com.mileren.cli.jcommander;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

public class PortValidator implements IParameterValidator {
    @Override
    public void validate(String name, String value) throws ParameterException {
        int n;
        try {
            n = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ParameterException("Parameter " + name + " should be a number (found " + value + ")");
        }
        // Bounds are inclusive, so "0" and "65535" pass while "-1" and "65536" fail.
        if (n < 0 || n > 65535) {
            throw new ParameterException("Parameter " + name + " should be between 0 and 65535 (found " + value + ")");
        }
    }
}
