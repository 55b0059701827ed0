// Stand-in for net.neoforged.neoforge.entity.IEntityWithComplexSpawn (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.entity;

public interface IEntityWithComplexSpawn {
}
