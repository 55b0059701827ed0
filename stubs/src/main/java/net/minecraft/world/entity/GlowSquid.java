// Stand-in for Minecraft's GlowSquid (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.level.Level;

public class GlowSquid extends Squid {
    public GlowSquid(EntityType<? extends GlowSquid> type, Level level) {
        super(type, level);
    }
}
