/*
 * Signals an absent required setting, naming its key and explaining the setting.
 */
package com.mileren.nomad.templates;

public class MissingVariableException extends IllegalArgumentException {
    public MissingVariableException(String name, String description) {
        super("required variable: " + name + " - " + description);
    }
}
