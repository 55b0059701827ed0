// Stand-in for Minecraft's Tiers (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Only wood and iron exist here, with no damage bonus, enchantment value or repair item.
 */
public enum Tiers implements Tier {
    WOOD(BlockTags.INCORRECT_FOR_WOODEN_TOOL, 59, 2.0F),
    IRON(BlockTags.INCORRECT_FOR_IRON_TOOL, 250, 6.0F);

    private final TagKey<Block> incorrect;
    private final int uses;
    private final float speed;

    Tiers(TagKey<Block> incorrect, int uses, float speed) {
        this.incorrect = incorrect;
        this.uses = uses;
        this.speed = speed;
    }

    @Override public int getUses() { return uses; }
    @Override public float getSpeed() { return speed; }
    @Override public TagKey<Block> getIncorrectBlocksForDrops() { return incorrect; }
}
