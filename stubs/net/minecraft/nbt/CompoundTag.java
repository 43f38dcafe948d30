// Stand-in for Minecraft's CompoundTag: named values (numbers, strings, lists, compounds), printed as SNBT.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CompoundTag {
    final Map<String, Object> values = new LinkedHashMap<>();
    // An absent key gives a new empty compound that is not stored.
    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public int m_128451_(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public void m_128405_(String key, int value) { values.put(key, value); }
    public void m_128365_(String key, CompoundTag value) { values.put(key, value); }
    public CompoundTag m_6426_() { CompoundTag c = new CompoundTag(); values.forEach((k, v) -> c.values.put(k, copy(v))); return c; }
    private static Object copy(Object v) { return v instanceof CompoundTag c ? c.m_6426_() : v instanceof List<?> l ? l.stream().map(CompoundTag::copy).collect(Collectors.toCollection(ArrayList::new)) : v; }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    /**
     * Keys print in insertion order and strings always take double quotes here; the game's SNBT
     * writer sorts the keys and may choose single quotes.
     */
    @Override public String toString() { return values.entrySet().stream().map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : quote(e.getKey())) + ":" + snbt(e.getValue())).collect(Collectors.joining(",", "{", "}")); }
    private static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
    static String snbt(Object v) {
        if (v instanceof String s) return quote(s);
        if (v instanceof List<?> l) return l.stream().map(CompoundTag::snbt).collect(Collectors.joining(",", "[", "]"));
        return v + (v instanceof Byte ? "b" : v instanceof Short ? "s" : v instanceof Long ? "L" : v instanceof Float ? "f" : v instanceof Double ? "d" : "");
    }
}
