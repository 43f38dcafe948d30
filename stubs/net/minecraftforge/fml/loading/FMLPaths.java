// Stand-in for Forge's FMLPaths: config/ under the folder the game runs in.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;
    public Path get() { return Path.of("config").toAbsolutePath(); }
}
