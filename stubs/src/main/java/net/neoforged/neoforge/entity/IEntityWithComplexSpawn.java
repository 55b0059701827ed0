// Stand-in for net.neoforged.neoforge.entity.IEntityWithComplexSpawn (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.entity;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** An entity whose spawn packet carries extra data. */
public interface IEntityWithComplexSpawn {
    void writeSpawnData(RegistryFriendlyByteBuf buffer);

    void readSpawnData(RegistryFriendlyByteBuf additionalData);
}
