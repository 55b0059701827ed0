// Stand-in for Minecraft's StructureTemplatePool (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.pools;

public class StructureTemplatePool {
    public enum Projection {
        TERRAIN_MATCHING("terrain_matching"), RIGID("rigid");

        private final String name;

        Projection(String name) { this.name = name; }

        public String getName() { return name; }
    }
}
