// Stand-in for Minecraft's ResourceLocation: a namespaced id, "ns:path".
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace, path;
    /**
     * No character check here, unlike Minecraft, which throws for an invalid namespace or path.
     */
    private ResourceLocation(String namespace, String path) { this.namespace = namespace; this.path = path; }
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    // Without a colon the namespace is "minecraft".
    public static ResourceLocation parse(String id) { int i = id.indexOf(':'); return i < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, i), id.substring(i + 1)); }
    public String m_135815_() { return path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
