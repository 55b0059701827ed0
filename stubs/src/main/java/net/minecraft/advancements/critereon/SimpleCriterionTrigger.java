// Stand-in for Minecraft's SimpleCriterionTrigger (1.21.1 API): only what berksheepmod calls.
package net.minecraft.advancements.critereon;

/**
 * A game event that advancement criteria can listen for. No data pack is read here, so no criterion
 * listens and a trigger completes nothing; the mod awards its advancements by name instead.
 */
public abstract class SimpleCriterionTrigger {
}
