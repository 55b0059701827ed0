// Stand-in for Minecraft's StructurePoolElement (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.pools;

public abstract class StructurePoolElement {
    private volatile StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    public StructureTemplatePool.Projection getProjection() { return projection; }
}
