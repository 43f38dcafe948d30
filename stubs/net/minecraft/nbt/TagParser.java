// Stand-in for Minecraft's TagParser: reads SNBT text into a CompoundTag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private final String s;
    private int pos;
    private TagParser(String s) { this.s = s; }

    // Throws IllegalArgumentException on text that is not one whole compound.
    public static CompoundTag m_129359_(String text) {
        // The game's parser throws a checked CommandSyntaxException instead.
        TagParser p = new TagParser(text); CompoundTag tag = p.compound(); p.skip();
        if (p.pos != text.length()) throw p.error("trailing data");
        return tag;
    }
    private IllegalArgumentException error(String what) { return new IllegalArgumentException(what + " at " + pos + ": " + s); }
    private void skip() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
    private boolean next(char c) { skip(); if (pos < s.length() && s.charAt(pos) == c) { pos++; return true; } return false; }
    private void expect(char c) { if (!next(c)) throw error("expected '" + c + "'"); }
    private CompoundTag compound() {
        expect('{'); CompoundTag tag = new CompoundTag();
        if (next('}')) return tag;
        do { String key = string(); expect(':'); tag.values.put(key, value()); } while (next(','));
        expect('}'); return tag;
    }
    private Object value() {
        skip();
        if (pos >= s.length()) throw error("expected a value");
        char c = s.charAt(pos);
        if (c == '{') return compound();
        if (c == '[') {
            // Lists here may mix element types, and typed arrays such as [I;1,2] are not read; the
            // game's parser requires one type per list and reads such arrays.
            pos++; List<Object> list = new ArrayList<>();
            if (next(']')) return list;
            do list.add(value()); while (next(','));
            expect(']'); return list;
        }
        if (c == '"' || c == '\'') return string();
        String t = string();
        if (t.matches("[-+]?\\d+[bB]")) return Byte.parseByte(t.substring(0, t.length() - 1));
        if (t.matches("[-+]?\\d+[sS]")) return Short.parseShort(t.substring(0, t.length() - 1));
        if (t.matches("[-+]?\\d+[lL]")) return Long.parseLong(t.substring(0, t.length() - 1));
        if (t.matches("[-+]?\\d+")) return Integer.parseInt(t);
        if (t.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[fF]")) return Float.parseFloat(t.substring(0, t.length() - 1));
        if (t.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[dD]?")) return Double.parseDouble(t.replaceAll("[dD]$", ""));
        if (t.equals("true") || t.equals("false")) return (byte) (t.equals("true") ? 1 : 0);
        return t;
    }
    // A quoted string with \ escapes, or a bare run of letters, digits and _-.+
    private String string() {
        skip(); int start = pos;
        if (pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\'')) {
            char q = s.charAt(pos++); StringBuilder b = new StringBuilder();
            while (pos < s.length() && s.charAt(pos) != q) { if (s.charAt(pos) == '\\') pos++; if (pos < s.length()) b.append(s.charAt(pos++)); }
            if (pos >= s.length()) throw error("unclosed string");
            pos++; return b.toString();
        }
        while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || "_-.+".indexOf(s.charAt(pos)) >= 0)) pos++;
        if (pos == start) throw error("expected a string");
        return s.substring(start, pos);
    }
}
