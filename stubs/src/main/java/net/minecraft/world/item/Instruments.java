// Stand-in for Minecraft's Instruments (1.21.1 API): the eight goat horn voices, registered in BuiltInRegistries.INSTRUMENT.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class Instruments {
    public static final ResourceKey<Instrument> PONDER_GOAT_HORN = register("ponder_goat_horn", 0);
    public static final ResourceKey<Instrument> SING_GOAT_HORN = register("sing_goat_horn", 1);
    public static final ResourceKey<Instrument> SEEK_GOAT_HORN = register("seek_goat_horn", 2);
    public static final ResourceKey<Instrument> FEEL_GOAT_HORN = register("feel_goat_horn", 3);
    public static final ResourceKey<Instrument> ADMIRE_GOAT_HORN = register("admire_goat_horn", 4);
    public static final ResourceKey<Instrument> CALL_GOAT_HORN = register("call_goat_horn", 5);
    public static final ResourceKey<Instrument> YEARN_GOAT_HORN = register("yearn_goat_horn", 6);
    public static final ResourceKey<Instrument> DREAM_GOAT_HORN = register("dream_goat_horn", 7);

    /** Each voice has its own sound, sounds for seven seconds and carries 256 blocks. */
    private static ResourceKey<Instrument> register(String name, int sound) {
        // Registers the sound and the instrument when this class loads, unlike Minecraft, where
        // these fields only make keys, Instruments.bootstrap fills the registry, and the sounds
        // come from SoundEvents.
        ResourceLocation soundId = ResourceLocation.withDefaultNamespace("item.goat_horn.sound." + sound);
        Holder<SoundEvent> voice = Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, soundId, SoundEvent.createVariableRangeEvent(soundId));
        ResourceKey<Instrument> key = ResourceKey.create(Registries.INSTRUMENT, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.INSTRUMENT, key, new Instrument(voice, 140, 256.0F));
        return key;
    }
}
