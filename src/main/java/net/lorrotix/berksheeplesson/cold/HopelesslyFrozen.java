package net.lorrotix.berksheeplesson.cold;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Biomes tagged {@link #COLD} slow the players in them and, after long enough exposure, hurt them
 * with freeze damage.
 *
 * <p>Each {@link VikingInsulation insulated} armour piece worn softens both the slowness and the
 * damage, and the {@link #WARMED} effect counts as two such pieces; four keep the cold off
 * entirely. Creative and spectator players are spared. Exposure is counted in the player's
 * persistent data and drains away outside the cold.</p>
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class HopelesslyFrozen {
    /**
     * Static holder for registration and the tick handler; never instantiated.
     */
    private HopelesslyFrozen() {}

    /**
     * Both effects below exist only once register(modBus) has handed this to the mod bus.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "berksheepmod");

    public static final DeferredHolder<MobEffect, MobEffect> EFFECT =
            EFFECTS.register("hopelessly_frozen", Effect::new);

    /** Counts as two insulated pieces while it lasts. */
    public static final DeferredHolder<MobEffect, MobEffect> WARMED = EFFECTS.register("warmed",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE8A04C) {});

    /** Biomes where the cold takes hold. */
    public static final TagKey<Biome> COLD = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "hopelessly_frozen"));

    /**
     * The effect itself does nothing each tick; the slowness and freeze damage all come from
     * onPlayerTick.
     */
    public static final class Effect extends MobEffect {
        Effect() { super(MobEffectCategory.HARMFUL, 0xA9C4D6); }
    }

    public static void register(final IEventBus modBus) { EFFECTS.register(modBus); }

    // ---- tuneables ----
    private static final ResourceLocation SLOW = ResourceLocation.fromNamespaceAndPath("berksheepmod", "slow");
    /**
     * Key in the player's persistent data; renaming it resets every player's stored exposure to
     * zero.
     */
    private static final String EXPOSURE = "berksheepmod_cold_exposure";
    /**
     * Exposure is kept in ticks: every EVERY-tick check adds EVERY. So the cold hurts after 600
     * ticks (30 s at 20 ticks/s), then every 40 ticks.
     */
    private static final int EVERY = 10, HURTS_AFTER = 600, HURT_EVERY = 40;
    private static final double SLOWNESS = 0.50;

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        // Exposure and the speed modifier change only on the server.
        if (event.getEntity().level().isClientSide) return;
        final Player p = event.getEntity();
        if (p.tickCount % EVERY != 0) return;          // checked every half second
        // each insulated piece counts once, WARMED counts as two; four keep the cold off entirely
        final int insulation = Math.min(4, VikingInsulation.piecesWorn(p) + (p.hasEffect(WARMED) ? 2 : 0));
        // Because cold needs insulation below 4, warmth stays at most 0.75 and the grace-period
        // division below never divides by zero.
        final boolean cold = !p.isCreative() && !p.isSpectator()
                && insulation < 4
                && p.level().getBiome(p.blockPosition()).is(COLD);

        final CompoundTag data = p.getPersistentData();
        // A player with no stored value starts at zero exposure.
        int exposure = data.getInt(EXPOSURE);
        final AttributeInstance speed = p.getAttribute(Attributes.MOVEMENT_SPEED);

        if (!cold) {
            // out of the cold: exposure lets go twice as fast as it came
            if (exposure > 0) data.putInt(EXPOSURE, Math.max(0, exposure - EVERY * 2));
            // Unlike exposure, the slowness goes at once on leaving the cold.
            if (speed != null && speed.getModifier(SLOW) != null) speed.removeModifier(SLOW);
            return;
        }

        // The marker effect below lasts EVERY * 4 = 40 ticks, longer than the gap between checks,
        // so it stays unbroken while cold and fades about 2 s after leaving.
        exposure += EVERY;
        data.putInt(EXPOSURE, exposure);
        // the visible marker of the cold, shown as an icon only; the exposure itself is the counter above
        p.addEffect(new MobEffectInstance(EFFECT, EVERY * 4, 0, true, false, true));

        // ---- insulation: each piece takes back a share of the slowness and lengthens the grace
        //      period before the cold starts to hurt ----
        final double warmth = insulation / 4.0;
        // With ADD_MULTIPLIED_TOTAL, speed is scaled by 1 + slow: 0 pieces give -0.5 (half speed),
        // 2 give -0.25, 3 give -0.125.
        final double slow = -SLOWNESS * (1.0 - warmth);
        if (speed != null) {
            // recompute on change: one modifier, never a stack — the warmth can come and go
            final AttributeModifier current = speed.getModifier(SLOW);
            // Exact comparison works because slow comes from the same formula each time; the
            // modifier is only replaced when insulation changes.
            if (current == null || current.amount() != slow) {
                // An id can be applied once only, so the old modifier must go first; being
                // transient, it is not saved and returns on the first check after loading.
                if (current != null) speed.removeModifier(SLOW);
                speed.addTransientModifier(new AttributeModifier(SLOW, slow,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }

        // ---- damage: once exposure passes the grace period, one hurt every HURT_EVERY ticks ----
        final int hurtsAfter = (int) Math.round(HURTS_AFTER / (1.0 - warmth));
        // Grace period for 0/1/2/3 pieces: 600/800/1200/2400. Exposure moves in steps of 10, so "<
        // EVERY" is true on exactly one check in each 40-tick window.
        if (exposure >= hurtsAfter && (exposure - hurtsAfter) % HURT_EVERY < EVERY) {
            p.hurt(p.damageSources().freeze(), 1.0F);
        }
    }
}
