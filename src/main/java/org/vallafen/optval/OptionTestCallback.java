/*
 * In-memory OptionCallback whose answers come from two maps and a set that callers fill through
 * the setters before querying. setBooleanValue both stores a value and marks the id as boolean;
 * the other setters touch one structure each.
 */
package org.vallafen.optval;

import it.unimi.dsi.fastutil.objects.Object2BooleanMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

public class OptionTestCallback implements OptionCallback {
    /**
     * Absent ids read as this map's default return value, which is false for a fresh fastutil map.
     */
    Object2BooleanMap<String> values=new Object2BooleanOpenHashMap<>();
    ObjectSet<String> booleanIds=new ObjectOpenHashSet<>();
    private Object2ObjectMap<String, String> categories = new Object2ObjectArrayMap<>();

    /**
     * Keeps the caller's map itself, not a copy, so later changes by the caller show up in
     * lookups.
     */
    public void setValues(Object2BooleanMap<String> values) {
        this.values = values;
    }


    public void setBooleanIds(ObjectSet<String> booleanIds) {
        this.booleanIds = booleanIds;
    }

    /**
     * Marks an id as boolean without giving it a value, so getOptionValue still returns the map
     * default for it.
     */
    public void addBooleanOptionId(String id) {
        booleanIds.add(id);
    }
    public void setBooleanValue(String optionId, boolean value) {
        values.put(optionId, value);
       booleanIds.add(optionId);
    }
    public void setCategoryId(String optionId, String categoryId) {
        categories.put(optionId,categoryId);
    }
    @Override
    public String getCategoryId(String optionId) {
        // Returns null for an id with no category, since that is this map's default return value.
        return categories.get(optionId);
    }
    @Override
    public boolean getOptionValue(String optionId) {
        return values.getBoolean(optionId);
    }

    @Override
    public boolean isBoolean(String optionId) {
        return booleanIds.contains(optionId);
    }
}
