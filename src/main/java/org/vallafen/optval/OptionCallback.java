/*
 * Interface through which option ids are resolved to boolean values, categories, and boolean-ness.
 */
package org.vallafen.optval;

public interface OptionCallback {
    public boolean getOptionValue(String optionId);
    public String getCategoryId(String optionId);
    public boolean isBoolean(String optionId);
}
