// Stand-in for Minecraft's GameType (1.21.1 API): the game modes a player plays in.
package net.minecraft.world.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL("survival"), CREATIVE("creative"), ADVENTURE("adventure"), SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Component getLongDisplayName() { return Component.translatable("gameMode." + name); }
    public boolean isCreative() { return this == CREATIVE; }
    /** Survival and adventure players can be hurt and go hungry. */
    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }

    /** The mode's abilities: creative players build at once, fly and take no harm; spectators fly and take no harm and, like adventurers, build nothing. */
    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.flying = this == SPECTATOR || this == CREATIVE && abilities.flying;
        abilities.mayBuild = this == SURVIVAL || this == CREATIVE;
    }
}
