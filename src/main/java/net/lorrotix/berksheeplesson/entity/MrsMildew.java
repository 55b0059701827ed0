package net.lorrotix.berksheeplesson.entity;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.LauncherAmmo;
import net.lorrotix.berksheeplesson.race.RaceRank;
import net.lorrotix.berksheeplesson.util.ModAdvancements;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FrostedIceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;

/** Mrs. Mildew, a boss raised in place of a Berkian sheep; see {@link #emerge}. */
public class MrsMildew extends net.minecraft.world.entity.monster.Monster
        implements net.minecraft.world.entity.PowerableMob {
    /** Ticks between her melee swings; halved while she is charged. */
    private static final int ATTACK_TICKS = 40;

    /** How long the swing animation plays, in ticks. It is started on watching
     *  clients by {@link #SWING_EVENT}. */
    public static final int ATTACK_ANIMATION = 16;
    private static final byte SWING_EVENT = 4;

    /** The sweep's reach past her own hull, in blocks. */
    private static final double SWEEP_REACH = 4;

    /** How close a gliding player must be to be grounded. */
    private static final double NO_FLY = 30.0;

    /** Her boss bar. */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(),
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);

    /** Counted down while the swing animation plays; see {@link #ATTACK_ANIMATION}. */
    private int attackAnimationTick;

    /** Whether she is charged, by lightning or by a steel arc. */
    private static final EntityDataAccessor<Boolean> DATA_CHARGED =
            SynchedEntityData.defineId(MrsMildew.class, EntityDataSerializers.BOOLEAN);

    /** How many players she has killed; synced to clients. */
    private static final EntityDataAccessor<Integer> DATA_KILLS =
            SynchedEntityData.defineId(MrsMildew.class, EntityDataSerializers.INT);

    /** How many players she has killed. */
    public int getKills() {
        return entityData.get(DATA_KILLS);
    }

    public MrsMildew(EntityType<? extends net.minecraft.world.entity.monster.Monster> type,
                     Level level) {
        super(type, level);
        // She paths around water rather than through it.
        setPathfindingMalus(net.minecraft.world.level.pathfinder.PathType.WATER, -1.0F);
        // She drops 50 experience when killed by a player.
        this.xpReward = 50;
    }

    @Override
    protected void registerGoals() {
        // In both selectors a lower number wins. A feud outranks a grudge, which outranks rank,
        // retaliation and slimes.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new Slow(this));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(0, new Feud(this));
        targetSelector.addGoal(1, new Grudge(this));
        targetSelector.addGoal(2, new RankedPlayers(this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this, MrsMildew.class));
        // Only plain slimes match, not subtypes such as magma cubes.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Slime.class, 10, true, false,
                found -> found.getType() == EntityType.SLIME));
    }

    /** Her melee: a slow swing, twice as often when charged, reaching as far as her sweep. */
    private static final class Slow extends MeleeAttackGoal {
        /** The game time of her next swing; the base goal's own cooldown is always 20 ticks. */
        private long ready;

        private Slow(MrsMildew mildew) {
            super(mildew, 1.0, true);
        }

        @Override
        protected void resetAttackCooldown() {
            super.resetAttackCooldown();
            ready = mob.level().getGameTime() + getAttackInterval();
        }

        @Override
        protected int getAttackInterval() {
            // Charged, she swings every 20 ticks instead of 40.
            boolean charged = mob instanceof MrsMildew mildew && mildew.isPowered();
            return adjustedTickDelay(charged ? 20 : ATTACK_TICKS);
        }

        @Override
        protected boolean canPerformAttack(LivingEntity target) {
            // This replaces the vanilla range check with her own reach.
            return isTimeToAttack() && mob.level().getGameTime() >= ready
                    && mob.distanceToSqr(target) <= getAttackReachSqr(target)
                    && mob.getSensing().hasLineOfSight(target);
        }

        protected double getAttackReachSqr(LivingEntity target) {
            double arm = mob instanceof MrsMildew mildew ? mildew.sweepReach() : SWEEP_REACH;
            // With a hull 2 wide, reach 4 and a target 0.6 wide, the reach is 5.3 blocks, checked
            // as 28.09 squared.
            double reach = mob.getBbWidth() / 2.0 + arm + target.getBbWidth() / 2.0;
            return reach * reach;
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Explosions hurt her only when the direct entity carries the launched tag. This matches
        // Blasts, which keeps her in such a blast's list.
        return super.isInvulnerableTo(source)
                // Explosions only hurt her when they come from something launched.
                || (source.is(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION)
                        && !launched(source.getDirectEntity()))
                // Fire and lightning never hurt her.
                || source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)
                || source.is(net.minecraft.tags.DamageTypeTags.IS_LIGHTNING);
    }

    /** Whether an entity carries the tag put on launched shots. */
    public static boolean launched(@Nullable Entity shot) {
        return shot != null && shot.getTags().contains("berksheepmod_launched");
    }

    /** Takes her out of an explosion's affected entities unless the blast came
     *  from a launched entity. */
    @EventBusSubscriber(modid = "berksheepmod")
    public static final class Blasts {
        @SubscribeEvent
        public static void onDetonate(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
            if (launched(event.getExplosion().getDirectSourceEntity())) {
                return;
            }
            // Taking her out of the affected list spares her both the damage and the push of that
            // blast. isInvulnerableTo still covers explosion damage that reaches her by any other
            // route.
            event.getAffectedEntities().removeIf(entity -> entity instanceof MrsMildew);
        }
    }

    /** Damage types that count as launcher hits. */
    private static final net.minecraft.tags.TagKey<net.minecraft.world.damagesource.DamageType> LAUNCHED =
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE,
                    net.minecraft.resources.ResourceLocation
                            .fromNamespaceAndPath("berksheepmod", "launched"));

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Steel lightning charges her, wither heals her, and drowning under the
        // drowning steel becomes absorption; none of them hurt her.
        if (!level().isClientSide && isAlive()) {
            if (source.is(STEEL_LIGHTNING)) {
                chargedByArc();
                return false;
            }
            if (source.is(DamageTypes.WITHER)) {
                feedOnRot(amount);
                return false;
            }
            // Drowning becomes absorption only while the DROWNING steel effect is on her. Without
            // it she drowns as normal.
            if (source.is(DamageTypes.DROWN)
                    && MildewSteel.effect(this, MildewSteel.DROWNING) != null) {
                soakUp(amount);
                return false;
            }
        }
        // leech and puller are read from the source before the damage is applied.
        float leech = MildewSteel.leechShare(source);
        net.minecraft.world.entity.LivingEntity puller = MildewSteel.puller(source);
        // Launched hits deal triple damage; a direct launcher hit credits its operator.
        boolean launched = source.is(LAUNCHED) || launched(source.getDirectEntity());
        // Only a launched damage type with a direct entity credits an operator, and only an
        // operator who is an online player in this level. The award does not depend on whether the
        // hit hurt.
        if (source.is(LAUNCHED) && source.getDirectEntity() != null
                && level() instanceof ServerLevel level) {
            var operator = LauncherAmmo.operatorOf(source.getDirectEntity());
            if (operator != null && level.getPlayerByUUID(operator) instanceof ServerPlayer gunner) {
                ModAdvancements.award(gunner, "direct_hit");
            }
        }
        // A launched hit of 10 lands as 30. The leech heal below is based on the untripled amount.
        boolean hurt = super.hurt(source, launched ? amount * 3.0F : amount);
        // Leech healing and the pull memory apply only when the hit actually hurt her.
        if (hurt && !level().isClientSide) {
            // Leeching from her heals her instead and confuses the leecher.
            if (leech > 0.0F && source.getEntity() instanceof net.minecraft.world.entity.LivingEntity drinker) {
                badBlood(drinker, amount * leech);
            }
            // Remember who pulled her, so tide() can swing back.
            if (puller != null) {
                tideFrom = puller;
                tideAt = tickCount;
            }
        }
        return hurt;
    }

    /** The most absorption drowning can give her. */
    private static final float SOAK_CAP = 40.0F;

    /** Who last pulled her, and when. */
    @Nullable
    private net.minecraft.world.entity.LivingEntity tideFrom;
    private int tideAt;

    /**
     * super is not called, so the bolt neither damages nor ignites her.
     */
    @Override
    public void thunderHit(ServerLevel level, net.minecraft.world.entity.LightningBolt bolt) {
        // Lightning charges her instead of hurting her.
        entityData.set(DATA_CHARGED, true);
    }

    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity target) {
        // Start the swing animation here and on watching clients.
        attackAnimationTick = ATTACK_ANIMATION;
        // The event starts the same animation countdown on watching clients.
        level().broadcastEntityEvent(this, SWING_EVENT);
        // While afflicted she swings weaker, but all around her; the modifier is
        // removed again however the swing ends.
        boolean thrashing = afflicted();
        net.minecraft.world.entity.ai.attributes.AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        // Checked first so the same modifier id is never added twice, e.g. when the tide swing and
        // a melee swing overlap.
        if (thrashing && damage != null
                && !damage.hasModifier(THRASH_DAMAGE.id())) {
            damage.addTransientModifier(THRASH_DAMAGE);
        }
        try {
            boolean landed = false;
            // The target is swung at after the loop only when the sweep did not already include
            // it. No one is struck twice by one swing.
            java.util.List<net.minecraft.world.entity.LivingEntity> hit = inSweep(thrashing);
            for (net.minecraft.world.entity.LivingEntity victim : hit) {
                // Each hit goes through the vanilla attack with her current attack-damage
                // attribute. That includes the thrash penalty and the slowness bonus.
                if (super.doHurtTarget(victim)) {
                    landed = true;
                    afterHit(victim);
                }
            }
            // The target itself is always swung at, even when the sweep missed it.
            if ((!(target instanceof net.minecraft.world.entity.LivingEntity living)
                    || !hit.contains(living))
                    && super.doHurtTarget(target)) {
                landed = true;
                if (target instanceof net.minecraft.world.entity.LivingEntity struck) {
                    afterHit(struck);
                }
            }
            return landed;
        } finally {
            // Runs on every exit, including an exception from a hit, so the thrash penalty never
            // outlives the swing.
            if (damage != null) {
                damage.removeModifier(THRASH_DAMAGE.id());
            }
        }
    }

    /** Whether any harmful effect is on her. */
    private boolean afflicted() {
        for (net.minecraft.world.effect.MobEffectInstance effect : getActiveEffects()) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                return true;
            }
        }
        return false;
    }

    /** Damage taken off her swings while afflicted. */
    private static final net.minecraft.world.entity.ai.attributes.AttributeModifier THRASH_DAMAGE =
            new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", "mrs_mildew_thrashing"),
                    -10.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE);

    /** How far she counts her flock, the max health each sheep gives her, and how
     *  often she counts. */
    private static final double FLOCK_RANGE = 30.0;
    private static final double HEALTH_PER_SHEEP = 40.0;
    private static final int FLOCK_EVERY = 20;

    /** Living things her swing reaches: a strip ahead of her along her head's yaw,
     *  or, when {@code circle}, everything within reach around her. */
    private java.util.List<net.minecraft.world.entity.LivingEntity> inSweep(boolean circle) {
        double yaw = Math.toRadians(getYHeadRot());
        // In Minecraft yaw, 0 faces +Z and 90 faces -X. So the forward unit vector is (-sin, cos):
        // yaw 0 gives (0, 1) and yaw 90 gives (-1, 0).
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double half = getBbWidth() / 2.0;
        double length = half + sweepReach();
        java.util.List<net.minecraft.world.entity.LivingEntity> found = new java.util.ArrayList<>();
        // The search box is only a coarse filter, 1 block taller and deeper than her hull. The
        // strip or circle test below decides who is hit.
        net.minecraft.world.phys.AABB around = getBoundingBox().inflate(length, 1.0, length);
        for (net.minecraft.world.entity.LivingEntity other
                : level().getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, around)) {
            if (other == this || !other.isAlive()
                    || other instanceof MrsMildew fellow && !isFoe(fellow)
                    || other instanceof net.minecraft.world.entity.player.Player player
                        && (player.isCreative() || player.isSpectator())) {
                continue;
            }
            double rx = other.getX() - getX();
            double rz = other.getZ() - getZ();
            // along is the distance ahead of her along her facing, negative when behind. across is
            // the sideways distance from that line, always taken as positive.
            double along = rx * fx + rz * fz;
            double across = Math.abs(rx * -fz + rz * fx);
            // A body counts by its edge, not its centre.
            double size = other.getBbWidth() / 2.0;
            if (circle) {
                // In the circle she reaches every side equally, by her centre-to-edge reach. A
                // body whose edge is within length blocks of her centre counts, behind her too.
                if (Math.sqrt(rx * rx + rz * rz) - size <= length) {
                    found.add(other);
                }
                continue;
            }
            // A body is in the strip when any part of it lies between her centre and the strip's
            // far end and within half her width to either side. With a hull 2 wide and reach 4,
            // the strip runs 5 blocks ahead and 1 to each side. A player 0.6 wide whose centre is
            // 5.2 ahead still counts, since 5.2 - 0.3 = 4.9 is within 5.
            if (along + size < 0.0 || along - size > length || across - size > half) {
                continue;
            }
            found.add(other);
        }
        return found;
    }

    @Override
    public void handleEntityEvent(byte event) {
        if (event == SWING_EVENT) {
            attackAnimationTick = ATTACK_ANIMATION;
        } else {
            super.handleEntityEvent(event);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The countdown runs on both sides, so the client animation ends on its own.
        if (attackAnimationTick > 0) {
            attackAnimationTick--;
        }
        // Server-side upkeep, some of it only every few ticks.
        if (!level().isClientSide) {
            groundFliers();
            burnFaster();
            steel();
            // The timed tasks run together on every 20th tick, and the rally on every 40th.
            if (tickCount % CHARGE_EVERY == 0) {
                chargeCreepers();
            }
            if (tickCount % RALLY_EVERY == 0) {
                rallyTheField();
            }
            if (tickCount % FLOCK_EVERY == 0) {
                countTheFlock();
            }
            if (tickCount % HUNT_EVERY == 0) {
                hunt();
            }
            if (tickCount % ENCOUNTER_EVERY == 0) {
                meetOthers();
            }
            floatUp();
            if (tickCount % FROST_EVERY == 0) {
                frostWalk();
            }
            if (tickCount % DIG_EVERY == 0) {
                digForAir();
            }
        }
    }

    /** The max-health modifier her flock gives her. */
    private static final ResourceLocation FLOCK_HEALTH =
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "flock_health");

    /** Every Berkian sheep she has counted; saved with her. */
    private final Set<UUID> flock = new HashSet<>();

    private void countTheFlock() {
        int before = flock.size();
        for (BerkianSheep sheep : level().getEntitiesOfClass(
                BerkianSheep.class, getBoundingBox().inflate(FLOCK_RANGE), LivingEntity::isAlive)) {
            // The search box is square; keep to a circle.
            if (sheep.distanceToSqr(this) > FLOCK_RANGE * FLOCK_RANGE) {
                continue;
            }
            // The set only grows. A sheep counted once stays counted after it dies, leaves or is
            // counted again, so the bonus never shrinks.
            flock.add(sheep.getUUID());
        }
        int gained = flock.size() - before;
        if (gained <= 0) {
            return;
        }
        // The max-health modifier goes on before healing, so the heal is not clipped by the old
        // maximum. Three new sheep raise max health by 120 and heal 120.
        applyFlockHealth();
        heal((float) (gained * HEALTH_PER_SHEEP));
    }

    /** Replaces the flock max-health modifier with one sized to the flock. Removing
     *  by the same id first keeps it from stacking. */
    private void applyFlockHealth() {
        net.minecraft.world.entity.ai.attributes.AttributeInstance max = getAttribute(Attributes.MAX_HEALTH);
        if (max == null) {
            return;
        }
        // Removed first so there is never more than one flock modifier. An empty flock leaves
        // none.
        max.removeModifier(FLOCK_HEALTH);
        if (flock.isEmpty()) {
            return;
        }
        max.addPermanentModifier(
                new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        FLOCK_HEALTH, flock.size() * HEALTH_PER_SHEEP,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
    }

    // --- Shared racer knowledge --------------------------------------------------

    /** The knowledge this boss keeps herself, used when no pact shares one with her
     *  ({@link #knowledge()}). Loaded in {@link #readAdditionalSaveData}, saved in
     *  {@link #addAdditionalSaveData}. */
    private final MildewPacts.Knowledge own = new MildewPacts.Knowledge();

    /** Beyond this distance the hunt walks her toward her target. */
    private static final double HUNT_TRAVEL = 30.0;

    /** How often the hunt runs, in ticks. */
    private static final int HUNT_EVERY = 20;

    /** Her own knowledge, whether or not a pact shares another with her. */
    MildewPacts.Knowledge ownKnowledge() {
        return own;
    }

    /** The knowledge she acts on: her pact's shared one if there is one, else her own. */
    private MildewPacts.Knowledge knowledge() {
        if (level() instanceof ServerLevel level) {
            MildewPacts.Knowledge shared = MildewPacts.get(level).sharedKnowledge(getUUID());
            if (shared != null) {
                return shared;
            }
        }
        return own;
    }

    private void knowledgeChanged() {
        if (level() instanceof ServerLevel level) {
            MildewPacts.get(level).knowledgeChanged(getUUID());
        }
    }

    // --- The hunt ----------------------------------------------------------------

    /** Keeps the chunks around a hunting boss loaded. */
    private static final TicketType<ChunkPos> HUNT_TICKET =
            TicketType.create("berksheepmod_mrs_mildew", Comparator.comparingLong(ChunkPos::toLong), 60);

    /** How close, and how often, she looks for other Mildews. */
    private static final double ENCOUNTER_RANGE = 16.0;
    private static final int ENCOUNTER_EVERY = 20;

    /** Ticks before she can part from the same Mildew again. */
    private static final int PART_COOLDOWN = 600;

    /** How long she leaves alone the target she gave up when parting. */
    private static final int SHUN_TICKS = 600;

    /** The target she gave up when parting, and until when she shuns it. */
    @Nullable
    private UUID shunned;
    private long shunUntil;

    /** Records a race: its field as racers, and its scorer as both summoner and racer. */
    public void rememberRace(@Nullable UUID scorer, java.util.Collection<UUID> field) {
        MildewPacts.Knowledge known = knowledge();
        known.racers.addAll(field);
        if (scorer != null) {
            known.summoners.add(scorer);
            known.racers.add(scorer);
        }
        knowledgeChanged();
    }

    /** The racer she goes after: the nearest summoner if any, else the nearest
     *  racer. Only while hunting does she look beyond her follow range. */
    @Nullable
    private net.minecraft.world.entity.player.Player grudgeTarget() {
        // With a pact, this reads and changes the shared knowledge, so every Mildew in it sees the
        // same racers, summoners and kills.
        MildewPacts.Knowledge known = knowledge();
        if (known.racers.isEmpty()) {
            return null;
        }
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        net.minecraft.world.entity.player.Player scorer = null;
        double bestScorer = Double.MAX_VALUE;
        net.minecraft.world.entity.player.Player nearest = null;
        double best = Double.MAX_VALUE;
        for (net.minecraft.world.entity.player.Player player : level().players()) {
            if (!known.racers.contains(player.getUUID()) || !player.isAlive()
                    || player.isCreative() || player.isSpectator()
                    || shuns(player)) {
                continue;
            }
            double away = player.distanceToSqr(this);
            // While hunting, distance no longer limits the choice. Otherwise only racers within
            // her follow range, e.g. 40 blocks, are considered.
            if (known.hunting || away <= range * range) {
                if (known.summoners.contains(player.getUUID()) && away < bestScorer) {
                    bestScorer = away;
                    scorer = player;
                }
                if (away < best) {
                    best = away;
                    nearest = player;
                }
            }
        }
        // A summoner in range is preferred even when a plain racer is nearer.
        return scorer != null ? scorer : nearest;
    }

    /** Once she has killed every online racer, she hunts: she keeps her chunks
     *  loaded and walks toward a far-off racer she targets. */
    private void hunt() {
        MildewPacts.Knowledge known = knowledge();
        // The hunt starts only after at least one racer kill. It starts once no online racer is
        // left unkilled, so offline racers never hold it back. With no racer online at all, any
        // recorded kill is enough.
        if (!known.hunting && !known.killed.isEmpty() && getServer() != null) {
            boolean allDown = true;
            for (ServerPlayer player : getServer().getPlayerList().getPlayers()) {
                if (known.racers.contains(player.getUUID()) && !known.killed.contains(player.getUUID())) {
                    allDown = false;
                    break;
                }
            }
            if (allDown) {
                // Nothing here turns the hunt off again. Once set, it stays set in this knowledge.
                known.hunting = true;
                knowledgeChanged();
            }
        }
        if (!known.hunting) {
            return;
        }
        if (getTarget() instanceof net.minecraft.world.entity.player.Player target
                && known.racers.contains(target.getUUID())) {
            ServerLevel level = (ServerLevel) level();
            // The ticket holds the chunks around her at level 3 for 60 ticks. It is renewed every
            // 20 ticks while she targets a racer, so the chunks lapse soon after that stops.
            level.getChunkSource().addRegionTicket(HUNT_TICKET, chunkPosition(), 3, chunkPosition());
            // Only when she is more than 30 blocks off and her navigation is idle, so a path
            // already under way is not replaced. Each step goes up to 16 blocks across and 7 up or
            // down, roughly toward the target.
            if (distanceToSqr(target) > HUNT_TRAVEL * HUNT_TRAVEL && getNavigation().isDone()) {
                Vec3 step = DefaultRandomPos.getPosTowards(this, 16, 7, target.position(), Math.PI / 2);
                if (step != null) {
                    getNavigation().moveTo(step.x, step.y, step.z, 1.0);
                }
            }
            return;
        }
    }

    /** Targets {@link #grudgeTarget()}, re-picking as it changes. */
    private static final class Grudge extends net.minecraft.world.entity.ai.goal.Goal {
        private final MrsMildew mildew;
        @Nullable
        private net.minecraft.world.entity.player.Player chosen;

        private Grudge(MrsMildew mildew) {
            this.mildew = mildew;
            setFlags(java.util.EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            // Re-picked on each check, so she follows the current best racer.
            chosen = mildew.grudgeTarget();
            return chosen != null;
        }

        @Override
        public boolean canContinueToUse() {
            net.minecraft.world.entity.player.Player best = mildew.grudgeTarget();
            if (best == null) {
                return false;
            }
            // Switched mid-chase when a different racer becomes best.
            if (best != chosen) {
                chosen = best;
                mildew.setTarget(best);
            }
            return true;
        }

        @Override
        public void start() {
            mildew.setTarget(chosen);
        }

        @Override
        public void stop() {
            chosen = null;
            mildew.setTarget(null);
        }
    }

    /** When she dies, her pacts are forgotten and a player killer is rewarded.
     *  When she kills a player, her kill count rises and a racer is marked as
     *  killed; a racer killed a second time earns an advancement. */
    @EventBusSubscriber(modid = "berksheepmod")
    public static final class Grudges {
        @SubscribeEvent
        public static void onDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
            if (event.getEntity() instanceof MrsMildew dead && dead.level() instanceof ServerLevel level) {
                // Dropping her pacts keeps the dead boss out of later team and feud checks.
                MildewPacts.get(level).forget(dead.getUUID());
                if (event.getSource().getEntity() instanceof ServerPlayer killer) {
                    ModAdvancements.award(killer, "cabbage_soup");
                }
                return;
            }
            if (!(event.getEntity() instanceof net.minecraft.world.entity.player.Player victim)) {
                return;
            }
            if (event.getSource().getEntity() instanceof MrsMildew mildew) {
                // Any player she kills raises the count, racer or not.
                mildew.entityData.set(DATA_KILLS, mildew.getKills() + 1);
                MildewPacts.Knowledge known = mildew.knowledge();
                // Checked before adding, so a first kill does not count as a repeat.
                boolean again = known.killed.contains(victim.getUUID());
                // Only racers count towards the hunt.
                if (known.racers.contains(victim.getUUID()) && known.killed.add(victim.getUUID())) {
                    mildew.knowledgeChanged();
                }
                if (again && victim instanceof ServerPlayer hunted) {
                    ModAdvancements.award(hunted, "nowhere_to_run");
                }
            }
        }
    }

    // --- Meeting other Mildews ---------------------------------------------------

    /** Until when she stays parted from each other Mildew; see {@link #PART_COOLDOWN}. */
    private final Map<UUID, Long> partedUntil = new HashMap<>();

    /** She rises when the water around her is deeper than this, at least this fast. */
    private static final double FLOAT_DEPTH = 0.5;
    private static final double RISE = 0.12;

    /** Radius of the frosted ice she leaves on water. */
    private static final double FROST_RADIUS = 8.0;
    /** How often she freezes water, in ticks. */
    private static final int FROST_EVERY = 4;

    /** How often she breaks blocks over her head while her eyes are underwater. */
    private static final int DIG_EVERY = 10;

    /** How close a creeper must be to be charged, and how often she looks. */
    private static final double CHARGE_RANGE = 16.0;
    private static final int CHARGE_EVERY = 20;

    /** How far her rally reaches, how close a mob may already be to be left alone,
     *  and how often she rallies. */
    private static final double RALLY_RANGE = 100.0;
    private static final double RALLIED = 12.0;
    private static final int RALLY_EVERY = 40;

    /** Whether she is still shunning this entity after parting. */
    boolean shuns(net.minecraft.world.entity.Entity entity) {
        return shunned != null && level().getGameTime() < shunUntil && shunned.equals(entity.getUUID());
    }

    /** Meets nearby Mildews not on her team. Each pair is handled once, by the
     *  lower id, and either parts or teams up as the pacts decide. */
    private void meetOthers() {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        MildewPacts pacts = MildewPacts.get(level);
        for (MrsMildew other : level.getEntitiesOfClass(MrsMildew.class,
                getBoundingBox().inflate(ENCOUNTER_RANGE), found -> found != this && found.isAlive())) {
            // Each pair is handled by the Mildew with the lower UUID only, so a meeting is decided
            // once, not twice. The 16-block check trims the square search box to a circle.
            if (getUUID().compareTo(other.getUUID()) > 0 || distanceToSqr(other) > ENCOUNTER_RANGE * ENCOUNTER_RANGE
                    || pacts.sameTeam(getUUID(), other.getUUID())) {
                continue;
            }
            MildewPacts.Outcome outcome = pacts.decide(this, other);
            if (outcome == MildewPacts.Outcome.PART) {
                // Both sides part, but each applies its own cooldown, so one may walk off while
                // the other has recently parted and stays.
                partFrom(other);
                other.partFrom(this);
            } else if (outcome == MildewPacts.Outcome.TEAM) {
                ModAdvancements.awardNear(level, position(), "mildew_coalition");
            }
        }
    }

    /** Gives up her target for a while and walks away from {@code other}; at most
     *  once per {@link #PART_COOLDOWN} for the same Mildew. */
    private void partFrom(MrsMildew other) {
        long now = level().getGameTime();
        Long until = partedUntil.get(other.getUUID());
        // The cooldown is kept per other Mildew, by game time. Parting from one does not delay
        // parting from another.
        if (until != null && now < until) {
            return;
        }
        partedUntil.put(other.getUUID(), now + PART_COOLDOWN);
        net.minecraft.world.entity.LivingEntity target = getTarget();
        if (target != null) {
            // Only her current target is shunned, for 600 game ticks. Grudge and RankedPlayers
            // skip it until then.
            shunned = target.getUUID();
            shunUntil = now + SHUN_TICKS;
            setTarget(null);
        }
        Vec3 away = DefaultRandomPos.getPosAway(this, 16, 7, other.position());
        if (away != null) {
            getNavigation().moveTo(away.x, away.y, away.z, 1.0);
        }
    }

    /** Whether a feud stands between her and {@code other}; see {@link MildewPacts}. */
    private boolean isFoe(MrsMildew other) {
        return level() instanceof ServerLevel level && MildewPacts.get(level).isEnemy(getUUID(), other.getUUID());
    }

    /** The nearest foe within her follow range; the entity scan is skipped when
     *  she has no feud at all. */
    @Nullable
    private MrsMildew nearestFoe() {
        if (!(level() instanceof ServerLevel level)) {
            return null;
        }
        MildewPacts pacts = MildewPacts.get(level);
        if (!pacts.hasFeud(getUUID())) {
            return null;
        }
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        MrsMildew best = null;
        // Starting at the squared follow range keeps the choice to a circle, not the square search
        // box.
        double bestAway = range * range;
        for (MrsMildew other : level.getEntitiesOfClass(MrsMildew.class,
                getBoundingBox().inflate(range), found -> found != this && found.isAlive())) {
            double away = other.distanceToSqr(this);
            if (away > bestAway || !pacts.isEnemy(getUUID(), other.getUUID())) {
                continue;
            }
            bestAway = away;
            best = other;
        }
        return best;
    }

    /** Targets her nearest foe, re-picking as it changes. */
    private static final class Feud extends net.minecraft.world.entity.ai.goal.Goal {
        private final MrsMildew mildew;
        @Nullable
        private MrsMildew foe;

        private Feud(MrsMildew mildew) {
            this.mildew = mildew;
            setFlags(java.util.EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            foe = mildew.nearestFoe();
            return foe != null;
        }

        @Override
        public boolean canContinueToUse() {
            MrsMildew best = mildew.nearestFoe();
            if (best == null) {
                return false;
            }
            if (best != foe) {
                foe = best;
                mildew.setTarget(best);
            }
            return true;
        }

        @Override
        public void start() {
            mildew.setTarget(foe);
        }

        @Override
        public void stop() {
            foe = null;
            mildew.setTarget(null);
        }
    }

    /** Pushes her upward while she is deep in water. */
    private void floatUp() {
        if (!isInWater() || getFluidHeight(FluidTags.WATER) <= FLOAT_DEPTH) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(motion.y, RISE), motion.z);
    }

    /** Freezes water around her into frosted ice, at her own level while she is in
     *  water and under her feet while she stands on the ground. */
    private void frostWalk() {
        boolean floating = isInWater();
        if (!floating && !onGround()) {
            return;
        }
        Level level = level();
        BlockPos feet = blockPosition();
        // In water she freezes her own level, so she stands on the ice. On land she freezes the
        // layer under her feet.
        int y = floating ? feet.getY() : feet.getY() - 1;
        int r = (int) FROST_RADIUS;
        BlockState ice = Blocks.FROSTED_ICE.defaultBlockState();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        // A 17x17 square, trimmed by the check below to a circle of radius 8 around her.
        for (BlockPos pos : BlockPos.betweenClosed(feet.getX() - r, y, feet.getZ() - r,
                feet.getX() + r, y, feet.getZ() + r)) {
            if (!pos.closerToCenterThan(position(), FROST_RADIUS)) {
                continue;
            }
            above.set(pos.getX(), pos.getY() + 1, pos.getZ());
            // Water freezes only when it is the block frosted ice melts into and the space above
            // is air. The ice must also be able to stand and no entity may be in the way. A true
            // result from onBlockPlace means the placement was cancelled.
            if (!level.getBlockState(above).isAir()
                    || level.getBlockState(pos) != FrostedIceBlock.meltsInto()
                    || !ice.canSurvive(level, pos)
                    || !level.isUnobstructed(ice, pos, CollisionContext.empty())
                    || EventHooks.onBlockPlace(this,
                            BlockSnapshot.create(level.dimension(), level, pos), Direction.UP)) {
                continue;
            }
            level.setBlockAndUpdate(pos, ice);
            // The ice melts again on its own.
            level.scheduleTick(pos, Blocks.FROSTED_ICE, Mth.nextInt(getRandom(), 60, 120));
        }
    }

    /** While her eyes are underwater, breaks the solid blocks in the 3x3 at the
     *  top of her hitbox, dropping them. */
    private void digForAir() {
        if (!isEyeInFluid(FluidTags.WATER)) {
            return;
        }
        Level level = level();
        // The block row holding the top of her hitbox.
        int y = Mth.floor(getBoundingBox().maxY);
        BlockPos centre = blockPosition();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = new BlockPos(centre.getX() + dx, y, centre.getZ() + dz);
                BlockState state = level.getBlockState(pos);
                // Only solid, breakable blocks.
                if (state.isAir() || state.getCollisionShape(level, pos).isEmpty()
                        || state.getDestroySpeed(level, pos) < 0.0F) {
                    continue;
                }
                // The broken blocks drop as items, and she is recorded as the breaker.
                level.destroyBlock(pos, true, this);
            }
        }
    }

    /** The creeper's private powered flag, reached by reflection; null if it cannot be reached. */
    @Nullable
    private static final EntityDataAccessor<Boolean> CREEPER_POWERED = creeperPowered();

    @Nullable
    private static EntityDataAccessor<Boolean> creeperPowered() {
        try {
            // The field is static, so no creeper instance is needed to read it.
            return ObfuscationReflectionHelper.getPrivateValue(Creeper.class, null, "DATA_IS_POWERED");
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn(
                    "Mrs. Mildew cannot reach Creeper.DATA_IS_POWERED; she will not charge creepers", e);
            return null;
        }
    }

    private void chargeCreepers() {
        if (CREEPER_POWERED == null) {
            return;
        }
        for (Creeper creeper : level().getEntitiesOfClass(Creeper.class,
                getBoundingBox().inflate(CHARGE_RANGE), found -> found.isAlive() && !found.isPowered())) {
            if (creeper.distanceToSqr(this) > CHARGE_RANGE * CHARGE_RANGE) {
                continue;
            }
            creeper.getEntityData().set(CREEPER_POWERED, true);
        }
    }

    /** Sends idle hostile mobs within range walking toward her. */
    private void rallyTheField() {
        for (Mob mob : level().getEntitiesOfClass(Mob.class,
                getBoundingBox().inflate(RALLY_RANGE), MrsMildew::answersTheCall)) {
            double away = mob.distanceToSqr(this);
            // Mobs already close to her are left alone.
            if (away > RALLY_RANGE * RALLY_RANGE || away < RALLIED * RALLIED) {
                continue;
            }
            // Only mobs that can path are sent. The others are left idle.
            if (!(mob instanceof PathfinderMob walker)) {
                continue;
            }
            Vec3 step = DefaultRandomPos.getPosTowards(walker, 16, 7, position(), Math.PI / 2);
            if (step != null) {
                walker.getNavigation().moveTo(step.x, step.y, step.z, 1.0);
            }
        }
    }

    /**
     * Mobs that rally are hostile, not neutral, not another Mildew, alive, AI-driven, and without
     * a target.
     */
    private static boolean answersTheCall(Mob mob) {
        return mob instanceof net.minecraft.world.entity.monster.Enemy
                && !(mob instanceof net.minecraft.world.entity.NeutralMob)
                && !(mob instanceof MrsMildew)
                && mob.isAlive()
                && !mob.isNoAi()
                && mob.getTarget() == null;
    }

    /** Doubles her speed while she is on fire. */
    private void burnFaster() {
        net.minecraft.world.entity.ai.attributes.AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        boolean burning = isOnFire();
        // Only a change between burning and not burning touches the attribute.
        if (burning == speed.hasModifier(ON_FIRE_SPEED.id())) {
            return;
        }
        if (burning) {
            // Multiplying the total by 1.0 doubles her speed: 0.24 becomes 0.48.
            speed.addTransientModifier(ON_FIRE_SPEED);
        } else {
            speed.removeModifier(ON_FIRE_SPEED.id());
        }
    }

    /** Her speed bonus while burning. */
    private static final net.minecraft.world.entity.ai.attributes.AttributeModifier ON_FIRE_SPEED =
            new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", "mrs_mildew_on_fire"),
                    1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /** Stops elytra flight for players near her. */
    private void groundFliers() {
        for (net.minecraft.world.entity.player.Player player : level().players()) {
            // Only players gliding within 30 blocks are grounded.
            if (!player.isFallFlying() || player.distanceToSqr(this) > NO_FLY * NO_FLY) {
                continue;
            }
            player.stopFallFlying();
            player.displayClientMessage(Component.translatable(
                    "message.berksheepmod.mrs_mildew.no_elytra"), true);
        }
    }

    // --- The steel -------------------------------------------------------------

    /** Damage types that charge her instead of hurting her. */
    private static final TagKey<DamageType> STEEL_LIGHTNING =
            TagKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("berksheepmod", "mildew_lightning"));

    private void chargedByArc() {
        // Only the first charge plays the sound. A charged boss takes arcs silently.
        if (!isPowered()) {
            entityData.set(DATA_CHARGED, true);
            playSound(SoundEvents.TRIDENT_THUNDER.value(), 0.6F, 1.4F);
        }
    }

    // --- What sickens her does not kill her ------------------------------------

    /** Wither damage heals her instead. */
    private void feedOnRot(float amount) {
        heal(amount);
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SMOKE, getX(), getY(0.6), getZ(), 6,
                    getBbWidth() * 0.3, getBbHeight() * 0.25, getBbWidth() * 0.3, 0.01);
        }
    }

    /** Drowning damage becomes absorption instead, up to {@link #SOAK_CAP}. */
    private void soakUp(float amount) {
        // Absorption caps at 40: 35 absorption and 10 drowning give 40, not 45.
        setAbsorptionAmount(Math.min(SOAK_CAP, getAbsorptionAmount() + amount));
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.BUBBLE_POP, getX(), getY(0.5), getZ(),
                    10, getBbWidth() * 0.4, getBbHeight() * 0.3, getBbWidth() * 0.4, 0.02);
        }
    }

    /** Heals her by what was leeched and confuses the leecher. */
    private void badBlood(net.minecraft.world.entity.LivingEntity drinker, float drunk) {
        heal(drunk);
        // Nausea for 120 ticks, i.e. 6 seconds.
        drinker.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.CONFUSION, 120, 0), this);
    }

    /** When {@link #tide} last swung. */
    private int lastTideSwing = -40;
    /** Ticks between tide swings. */
    private static final int TIDE_COOLDOWN = 40;

    /** Ticks she stays frozen solid before she thaws. */
    private static final int THAW_AFTER = 20;
    /** How long the frost fleece lasts after a thaw. */
    private static final int FROST_FLEECE_TICKS = 300;

    /** How long she has stood frozen solid. */
    private int frozenFor;
    /** The tick until which she wears her frost fleece. */
    private int frostFleeceUntil;

    /** Swings at whoever last pulled her, from the tick after the pull, if they are
     *  still within reach. */
    private void tide() {
        net.minecraft.world.entity.LivingEntity puller = tideFrom;
        if (puller == null) {
            return;
        }
        // A pull recorded this tick is answered no sooner than the next tick.
        if (tickCount - tideAt < 1) {
            return;
        }
        // Cleared before the remaining checks, so each pull gets at most one answer even when it
        // is refused below.
        tideFrom = null;
        // lastTideSwing starts at -40, so a pull can be answered from tick 0. After that, swings
        // are at least 40 ticks apart.
        if (tickCount - lastTideSwing < TIDE_COOLDOWN) {
            return;
        }
        if (!puller.isAlive() || puller.level() != level()) {
            return;
        }
        if (puller instanceof net.minecraft.world.entity.player.Player player
                && (player.isCreative() || player.isSpectator())) {
            return;
        }
        // The same hull-to-hull reach as her melee. With a hull 2 wide, reach 4 and a puller 0.6
        // wide, that is 1 + 4 + 0.3 = 5.3 blocks.
        double reach = getBbWidth() / 2.0 + sweepReach() + puller.getBbWidth() / 2.0;
        if (distanceToSqr(puller) > reach * reach) {
            return;
        }
        lastTideSwing = tickCount;
        // Turn to face the puller so the sweep points at them.
        setYHeadRot((float) (Mth.atan2(puller.getZ() - getZ(), puller.getX() - getX()) * (180.0 / Math.PI)) - 90.0F);
        playSound(SoundEvents.GENERIC_SPLASH, 0.8F, 0.7F);
        doHurtTarget(puller);
    }

    /** Her sweep reach, one block longer for each level of mining fatigue on her. */
    double sweepReach() {
        net.minecraft.world.effect.MobEffectInstance tired = getEffect(MobEffects.DIG_SLOWDOWN);
        return SWEEP_REACH + (tired == null ? 0 : tired.getAmplifier() + 1);
    }

    /** After a swing connects: gives the victim her weakness one level stronger,
     *  sets it on fire under burning soul, and, while she is hungry, eats from a
     *  player's food. */
    private void afterHit(net.minecraft.world.entity.LivingEntity victim) {
        if (!(level() instanceof ServerLevel level) || !victim.isAlive()) {
            return;
        }
        net.minecraft.world.effect.MobEffectInstance weak = getEffect(net.minecraft.world.effect.MobEffects.WEAKNESS);
        if (weak != null) {
            victim.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.WEAKNESS, 160, weak.getAmplifier() + 1), this);
        }
        if (MildewSteel.effect(this, MildewSteel.BURNING_SOUL) != null) {
            victim.igniteForSeconds(8);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    victim.getX(), victim.getY(0.5), victim.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
        }
        net.minecraft.world.effect.MobEffectInstance hungry = getEffect(net.minecraft.world.effect.MobEffects.HUNGER);
        if (hungry != null && victim instanceof net.minecraft.world.entity.player.Player player) {
            eatFrom(player, hungry.getAmplifier() + 1);
        }
    }

    /** Eats the first food item in the player's inventory or offhand, healing by
     *  twice its nutrition per hunger level. */
    private void eatFrom(net.minecraft.world.entity.player.Player player, int levels) {
        net.minecraft.world.entity.player.Inventory pack = player.getInventory();
        // The main inventory is checked before the offhand. Armour slots are never checked.
        List<ItemStack> look = new ArrayList<>(pack.items);
        look.addAll(pack.offhand);
        for (ItemStack stack : look) {
            if (stack.isEmpty()) {
                continue;
            }
            net.minecraft.world.food.FoodProperties food = stack.getFoodProperties(this);
            if (food == null) {
                continue;
            }
            heal(2.0F * food.nutrition() * levels);
            if (level() instanceof ServerLevel level) {
                // The particle uses a copy, taken before the shrink, so it still shows the item
                // when the last one is eaten.
                level.sendParticles(
                        new net.minecraft.core.particles.ItemParticleOption(ParticleTypes.ITEM, stack.copy()),
                        getX(), getEyeY(), getZ(), 8, 0.3, 0.2, 0.3, 0.05);
            }
            // The list holds the inventory's own stacks, so this takes the item from the player.
            stack.shrink(1);
            playSound(SoundEvents.GENERIC_EAT, 1.0F, 0.6F);
            return;
        }
    }

    /** The armour and toughness of her frost fleece, worn for a while after she thaws. */
    private static final net.minecraft.world.entity.ai.attributes.AttributeModifier FROST_ARMOUR =
            new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    net.minecraft.resources.ResourceLocation
                            .fromNamespaceAndPath("berksheepmod", "mrs_mildew_s_frost_fleece"),
                    10.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE);
    private static final net.minecraft.world.entity.ai.attributes.AttributeModifier FROST_TOUGHNESS =
            new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    net.minecraft.resources.ResourceLocation
                            .fromNamespaceAndPath("berksheepmod", "mrs_mildew_s_frost_fleece_toughness"),
                    4, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE);

    /** Whether she is frozen solid right now, by either freezing system. */
    private boolean frozenSolid() {
        return MildewSteel.iafFrozen(this) || isFullyFrozen();
    }

    private void frostFleece() {
        if (frozenSolid()) {
            // frozenFor counts consecutive frozen ticks and resets on any unfrozen tick. After 20
            // in a row she thaws.
            if (++frozenFor >= THAW_AFTER) {
                frozenFor = 0;
                MildewSteel.thawIaf(this);
                // Clear vanilla freezing as well.
                setTicksFrozen(0);
                // The fleece lasts 300 ticks from the thaw. A new thaw restarts it rather than
                // adding to it.
                frostFleeceUntil = tickCount + FROST_FLEECE_TICKS;
                playSound(SoundEvents.GLASS_BREAK, 1.2F, 0.7F);
                if (level() instanceof ServerLevel level) {
                    level.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY(0.5), getZ(), 30,
                            getBbWidth() * 0.4, getBbHeight() * 0.3, getBbWidth() * 0.4, 0.05);
                }
            }
        } else {
            frozenFor = 0;
        }
        // Checked every tick, so the armour and toughness modifiers drop the tick the fleece runs
        // out.
        boolean fleece = tickCount < frostFleeceUntil;
        keep(Attributes.ARMOR, FROST_ARMOUR, fleece);
        keep(Attributes.ARMOR_TOUGHNESS, FROST_TOUGHNESS, fleece);
    }

    // --- What she carries ------------------------------------------------------

    /** Ids of the damage and knockback she gains per level of slowness. */
    private static final net.minecraft.resources.ResourceLocation HEAVY_DAMAGE =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", "heavy_damage");
    private static final net.minecraft.resources.ResourceLocation HEAVY_KNOCKBACK =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", "heavy_knockback");

    /** Knockback below this strength is taken normally; at or above it she rebounds it. */
    private static final float REBOUND_STRENGTH = 0.99F;

    /** Slowness makes her hit harder: damage and knockback per level of it. */
    private void heavy() {
        net.minecraft.world.effect.MobEffectInstance slow =
                getEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN);
        // Slowness II has amplifier 1, which gives 2 levels: +8 attack damage and +1.0 knockback.
        int levels = slow == null ? 0 : slow.getAmplifier() + 1;
        keepAmount(Attributes.ATTACK_DAMAGE, HEAVY_DAMAGE, 4.0 * levels);
        keepAmount(Attributes.ATTACK_KNOCKBACK, HEAVY_KNOCKBACK, 0.5 * levels);
    }

    /** Per-tick upkeep of her reactions to what is on her, run from {@link #aiStep}. */
    private void steel() {
        heavy();
        frostFleece();
        tide();
    }

    /** Adds or removes a transient modifier as {@code on} says. */
    private void keep(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                      net.minecraft.world.entity.ai.attributes.AttributeModifier modifier, boolean on) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance instance = getAttribute(attribute);
        if (instance == null || on == instance.hasModifier(modifier.id())) {
            return;
        }
        if (on) {
            instance.addTransientModifier(modifier);
        } else {
            instance.removeModifier(modifier.id());
        }
    }

    /** Keeps a transient additive modifier at {@code amount}, removing it at zero. */
    private void keepAmount(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                            net.minecraft.resources.ResourceLocation id, double amount) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance instance = getAttribute(attribute);
        if (instance == null) {
            return;
        }
        net.minecraft.world.entity.ai.attributes.AttributeModifier now = instance.getModifier(id);
        // An unchanged amount is left alone, so the modifier is not removed and re-added every
        // tick.
        if (now != null && now.amount() == amount) {
            return;
        }
        if (now == null && amount == 0.0) {
            return;
        }
        // Removed before re-adding, because the same id cannot stand twice.
        instance.removeModifier(id);
        if (amount != 0.0) {
            instance.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    id, amount, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // --- Recoil -------------------------------------------------------------------

    /** Strong knockback on her is cancelled and sent back at her attacker. */
    @EventBusSubscriber(modid = "berksheepmod")
    public static final class Shoves {
        @SubscribeEvent
        public static void onKnockBack(net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event) {
            if (!(event.getEntity() instanceof MrsMildew mildew) || mildew.level().isClientSide) {
                return;
            }
            if (event.getOriginalStrength() < REBOUND_STRENGTH) {
                return;
            }
            // She is not moved at all. The full original strength goes to rebound.
            event.setCanceled(true);
            mildew.rebound(event.getOriginalStrength());
        }
    }

    /** Knocks back whoever hurt her this tick or the last, if they are near. */
    private void rebound(float strength) {
        net.minecraft.world.entity.LivingEntity by = getLastHurtByMob();
        // Only an attacker recorded this tick or the tick before is pushed back.
        if (by == null || by == this || tickCount - getLastHurtByMobTimestamp() > 1) {
            return;
        }
        // Only attackers within 16 blocks are pushed. The direction passed to knockback points
        // from the attacker to her, and knockback pushes against it, driving the attacker away
        // from her. hurtMarked makes the new motion reach the client.
        if (by.distanceToSqr(this) > 16 * 16) {
            return;
        }
        by.knockback(strength, getX() - by.getX(), getZ() - by.getZ());
        by.hurtMarked = true;
        playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.0F, 0.6F);
    }

    public int getAttackAnimationTick() {
        return attackAnimationTick;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The bar tracks her health fraction. It is updated on each server AI step.
        bossEvent.setProgress(getHealth() / getMaxHealth());
    }

    // The boss bar is shown to the players who can see her.
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        bossEvent.setName(getDisplayName());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (hasCustomName()) {
            bossEvent.setName(getDisplayName());
        }
        // Charged is written only when true, so an absent key loads as uncharged.
        entityData.set(DATA_CHARGED, tag.getBoolean("Charged"));
        flock.clear();
        // The flock is stored as UUIDs in int-array form, and only entries of that type are read
        // back.
        for (net.minecraft.nbt.Tag id : tag.getList("Flock", net.minecraft.nbt.Tag.TAG_INT_ARRAY)) {
            flock.add(net.minecraft.nbt.NbtUtils.loadUUID(id));
        }
        // Only her own knowledge is saved and loaded. A pact's shared knowledge is not part of her
        // tag.
        own.loadFrom(tag);
        entityData.set(DATA_KILLS, tag.getInt("Kills"));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (isPowered()) {
            tag.putBoolean("Charged", true);
        }
        net.minecraft.nbt.ListTag counted = new net.minecraft.nbt.ListTag();
        for (UUID id : flock) {
            counted.add(net.minecraft.nbt.NbtUtils.createUUID(id));
        }
        tag.put("Flock", counted);
        own.saveInto(tag);
        tag.putInt("Kills", getKills());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CHARGED, false);
        builder.define(DATA_KILLS, 0);
    }

    public boolean isPowered() {
        return entityData.get(DATA_CHARGED);
    }

    protected SoundEvent getAmbientSound() {
        return SoundEvents.SHEEP_AMBIENT;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SHEEP_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.SHEEP_DEATH;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SHEEP_STEP, 0.6F, 0.7F);
    }

    public float getVoicePitch() {
        return 0.55F;
    }

    /** Targets the best-ranked visible player, the nearest among equals, and
     *  switches to a better-ranked one when it appears. */
    private static final class RankedPlayers extends NearestAttackableTargetGoal<net.minecraft.world.entity.player.Player> {
        private RankedPlayers(MrsMildew mildew) {
            super(mildew, net.minecraft.world.entity.player.Player.class, 10, true, false, null);
        }

        @Override
        protected void findTarget() {
            // This replaces the vanilla nearest-player choice with the rank-based one.
            target = best();
        }

        /** The highest-ranked player she can see, skipping one she shuns. */
        @Nullable
        private net.minecraft.world.entity.player.Player best() {
            if (!(mob.level() instanceof ServerLevel level)) {
                return null;
            }
            List<net.minecraft.world.entity.player.Player> seen =
                    level.getNearbyPlayers(targetConditions, mob, getTargetSearchArea(getFollowDistance()));
            if (seen.isEmpty()) {
                return null;
            }
            RaceRank ranks = RaceRank.of(level);
            net.minecraft.world.entity.player.Player best = null;
            int bestRank = -1;
            double bestAway = Double.MAX_VALUE;
            for (net.minecraft.world.entity.player.Player player : seen) {
                if (mob instanceof MrsMildew mildew && mildew.shuns(player)) {
                    continue;
                }
                int rank = ranks.rank(player.getUUID());
                double away = player.distanceToSqr(mob);
                // The higher rank wins, and among equal ranks the nearer player.
                if (rank > bestRank || rank == bestRank && away < bestAway) {
                    best = player;
                    bestRank = rank;
                    bestAway = away;
                }
            }
            return best;
        }

        /** Ticks until the next check for a better-ranked player. */
        private int recheckIn;

        @Override
        public void tick() {
            // recheckIn starts at 0, so the first tick checks at once. After that, checks come
            // every 20 ticks.
            if (--recheckIn > 0) {
                return;
            }
            recheckIn = 20;
            if (!(mob.level() instanceof ServerLevel level)) {
                return;
            }
            net.minecraft.world.entity.player.Player better = best();
            // A player she already targets is kept.
            if (better == null || better == mob.getTarget()) {
                return;
            }
            net.minecraft.world.entity.LivingEntity current = mob.getTarget();
            if (current instanceof net.minecraft.world.entity.player.Player chasing) {
                RaceRank ranks = RaceRank.of(level);
                // Only a strictly higher rank takes her off a player she is chasing.
                if (ranks.rank(better.getUUID()) <= ranks.rank(chasing.getUUID())) {
                    return;
                }
            }
            mob.setTarget(better);
        }
    }

    public static boolean hidesIn(BerkianSheep sheep) {
        return !sheep.hasNaturalCoat() && sheep.getColor() == DyeColor.BLACK;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // She is never despawned for being far from players.
        return false;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0)
                .add(Attributes.ATTACK_DAMAGE, 30.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                // Room for the absorption soakUp gives; the game keeps absorption within it.
                .add(Attributes.MAX_ABSORPTION, SOAK_CAP);
    }

    // --- Summoning --------------------------------------------------------------

    /** Raises her at {@code at}, in place of {@code sheep} if one is given, which is removed. */
    @Nullable
    public static MrsMildew emerge(ServerLevel level, @Nullable BerkianSheep sheep, Vec3 at) {
        MrsMildew boss = ModEntities.MRS_MILDEW.get().create(level);
        if (boss == null) {
            return null;
        }
        // Lift her, up to eight blocks, until she fits.
        Vec3 spot = at;
        // The body is raised a block at a time, at most 8 times. If she still collides after 8
        // lifts, she is placed there anyway.
        for (int lift = 0; lift < 8 && !level.noCollision(
                boss, boss.getType().getSpawnAABB(spot.x, spot.y, spot.z)); lift++) {
            spot = spot.add(0, 1, 0);
        }
        boss.moveTo(spot.x, spot.y, spot.z, sheep == null ? 0.0F : sheep.getYRot(), 0.0F);
        // She is finalized before the sheep is removed and before she enters the level.
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(spot)),
                MobSpawnType.EVENT, null);
        if (sheep != null) {
            sheep.discard();
        }
        level.addFreshEntity(boss);
        // Visual-only lightning marks her arrival without hurting anyone.
        net.minecraft.world.entity.LightningBolt bolt =
                net.minecraft.world.entity.EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(spot);
            // Visual only, so the bolt hurts no one and does not set fire.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        return boss;
    }
}
