package net.lorrotix.berksheeplesson.block;

import java.util.Locale;

import net.lorrotix.berksheeplesson.block.entity.BlowholeBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/**
 * A vent that erupts on a cycle: quiet between eruptions, a rumble before one,
 * then a burst that throws whatever is in front of it.
 * <p>
 * Can take any facing, so a vent can blow along a wall as well as up at the sky.
 * <p>
 * {@code boiling}: an eruption also scalds the living things it reaches.
 */
public class BlowholeBlock extends Block implements EntityBlock {
    /**
     * Phase order is IDLE → RUMBLE → ERUPT. The lowercase names ("idle", "rumble", "erupt") are
     * the blockstate values, so renaming a constant changes saved states and model files.
     */
    public enum Phase implements StringRepresentable {
        IDLE, RUMBLE, ERUPT;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Phase is kept in the blockstate rather than only in the block entity, so the client's
     * animateTick can read it.
     */
    public static final EnumProperty<Phase> PHASE = EnumProperty.create("phase", Phase.class);
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    /**
     * How long the quiet lasts, a little random so a floor of them drifts apart
     * instead of breathing in lock-step: roughly 4 to 8 seconds.
     */
    public static final int IDLE_MIN = 80, IDLE_MAX = 160;
    /**
     * Both lengths are in ticks: 30 ticks is 1.5 seconds.
     */
    public static final int RUMBLE = 30, ERUPT = 30;

    /** How far a burst reaches, in blocks, ahead of the vent. */
    public static final int HEIGHT = 12;

    /** How far ahead a vent watches for a victim. */
    public static final int NOTICE = 5;

    public static final float SET_OFF = 0.1f;

    /** Launch speed of an upward burst, in blocks per tick. */
    static final double LAUNCH = 1.55D;

    /**
     * Tags an entity an eruption threw, so {@link SoftLanding} knows the fall that's
     * coming was caused by the vent.
     */
    public static final String LAUNCHED = "berksheepmod:blowhole_launched";

    /**
     * These are fixed per block instance, so plain and boiling vents are separate blocks.
     */
    public final boolean boiling;
    public final boolean redstone;

    /**
     * This constructor makes a vent with redstone off.
     */
    public BlowholeBlock(BlockBehaviour.Properties properties, boolean boiling) {
        this(properties, boiling, false);
    }

    public BlowholeBlock(BlockBehaviour.Properties properties, boolean boiling, boolean redstone) {
        super(properties);
        this.boiling = boiling;
        this.redstone = redstone;
        registerDefaultState(stateDefinition.any().setValue(PHASE, Phase.IDLE).setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PHASE, FACING);
    }

    /** Blow away from what you place it against: a ceiling vent points down. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BlowholeBlockEntity(pos, state);
    }

    /**
     * <strong>Both sides tick.</strong> The server runs the eruption cycle; the
     * client keeps its own copy to animate it.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Any other type gets no ticker, so the casts below only ever see a BlowholeBlockEntity.
        if (type != ModBlockEntities.BLOWHOLE.get()) {
            return null;
        }
        return level.isClientSide
                ? (l, p, s, be) -> ((BlowholeBlockEntity) be).clientTick(s)
                : (l, p, s, be) -> ((BlowholeBlockEntity) be).serverTick((ServerLevel) l, p, s);
    }

    /** Scheduled ticks do nothing: the block entity drives the cycle. */
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /**
     * nextInt(81) gives 0..80, so the idle length falls in 80..160 ticks, both ends included.
     */
    public static int idle(RandomSource random) {
        return IDLE_MIN + random.nextInt(IDLE_MAX - IDLE_MIN + 1);
    }

    /** The area ahead of the vent in which it notices entities. */
    public static AABB notice(BlockPos pos, Direction facing) {
        // A trim of 0 gives the full block width. For example, facing UP at y=64, the box spans y
        // 65 to 70 (five blocks).
        return reach(pos, facing, NOTICE, 0.0D);
    }

    /**
     * The blocks ahead of the face out to {@code length}, shrunk by {@code trim}
     * on the axes across the jet.
     */
    static AABB reach(BlockPos pos, Direction facing, int length, double trim) {
        // The box starts at the block touching the face, so the vent's own block is never in the
        // box.
        BlockPos first = pos.relative(facing);
        BlockPos last = pos.relative(facing, length);
        // The union of the two end blocks covers all length blocks. Only the two axes across the
        // jet shrink, so the jet's length is unchanged. A trim of 0.1 narrows a 1.0 block to 0.8.
        return new AABB(first).minmax(new AABB(last))
                .deflate(facing.getAxis() == Direction.Axis.X ? 0.0D : trim,
                        facing.getAxis() == Direction.Axis.Y ? 0.0D : trim,
                        facing.getAxis() == Direction.Axis.Z ? 0.0D : trim);
    }

    public void startEruption(ServerLevel level, BlockPos pos, BlockState state) {
        // UPDATE_CLIENTS sends the new phase to clients for the particles, without neighbour
        // updates.
        level.setBlock(pos, state.setValue(PHASE, Phase.ERUPT), Block.UPDATE_CLIENTS);
        level.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1.2f, 1.6f);
        level.playSound(null, pos, SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.BLOCKS, 2.0f, 0.8f);
        if (boiling) {
            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.5f, 0.6f);
            // Scalding happens once, here at the start of an eruption, not on every erupting tick.
            scald(level, pos, state.getValue(FACING));
        }
    }

    public void startRumble(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(PHASE, Phase.RUMBLE), Block.UPDATE_CLIENTS);
        level.playSound(null, pos, SoundEvents.WARDEN_HEARTBEAT, SoundSource.BLOCKS, 2.0f, 0.5f);
    }

    /**
     * The blast itself: throws everything in the jet's reach along it. Sideways
     * bursts also lift a little.
     */
    public void erupting(ServerLevel level, BlockPos pos, Direction facing, int left) {
        Vec3 along = Vec3.atLowerCornerOf(facing.getNormal());
        // An UP burst gets 1.55, DOWN gets 0.93, and a sideways burst gets 1.24 along the jet plus
        // 0.45 upward.
        Vec3 push = facing == Direction.UP ? along.scale(LAUNCH)
                : facing == Direction.DOWN ? along.scale(LAUNCH * 0.6D)
                : along.scale(LAUNCH * 0.8D).add(0, 0.45, 0);
        // Passengers are skipped; only entities that are not riding anything get pushed.
        for (Entity entity : level.getEntities((Entity) null, reach(pos, facing, HEIGHT, 0.1D),
                e -> !e.isSpectator() && !e.isPassenger())) {
            Vec3 motion = entity.getDeltaMovement();
            // Don't fight something already going where the water wants it.
            if (motion.dot(push) < push.lengthSqr() * 0.8D) {
                // Drop the speed along the jet and keep half of the sideways drift.
                Vec3 kept = motion.subtract(along.scale(motion.dot(along))).scale(0.5D);
                entity.setDeltaMovement(kept.add(push));
                // Marks the entity so its new velocity is sent to its client; otherwise a player
                // would not move.
                entity.hurtMarked = true;
                // Clears any fall distance built up before the launch, so it is not added to the
                // coming fall.
                entity.fallDistance = 0.0F;
                // Lets SoftLanding cancel the damage of the fall that follows.
                entity.getPersistentData().putBoolean(LAUNCHED, true);
            }
        }
        // A splash plays only when left is a multiple of 6, not on every erupting tick.
        if (left % 6 == 0) {
            level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 1.5f, 0.7f);
        }
    }

    /**
     * Hurts every living thing in the jet's reach once, when a boiling eruption
     * starts.
     */
    private static void scald(ServerLevel level, BlockPos pos, Direction facing) {
        // This box has no trim, so it is slightly wider than the push box with its 0.1 trim.
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class,
                reach(pos, facing, HEIGHT, 0.0D), e -> !e.isSpectator())) {
            // The water still puts out fire.
            living.clearFire();
            // Both lookups throw if the scald damage type is missing from the registry.
            living.hurt(new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(SCALDED)), SCALD);
        }
    }

    /** Damage type dealt by a boiling eruption. */
    public static final ResourceKey<DamageType> SCALDED = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("berksheepmod", "scald"));

    /**
     * 2.0 damage is one heart.
     */
    static final float SCALD = 2.0F;

    /** Client particles for each phase. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        Direction facing = state.getValue(FACING);
        Vec3 along = Vec3.atLowerCornerOf(facing.getNormal());
        // The mouth is the centre of the vent's face on the jet side.
        Vec3 mouth = Vec3.atCenterOf(pos).add(along.scale(0.5D));
        // Two axes both at right angles to the jet, whatever the facing.
        Vec3 a = facing.getAxis() == Direction.Axis.Y ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // along and a are unit vectors at right angles, so b is also a unit vector, at right
        // angles to both.
        Vec3 b = along.cross(a);

        switch (state.getValue(PHASE)) {
            case IDLE -> {
                // A tell, not a spectacle: the quiet has to still read as quiet.
                if (random.nextInt(4) == 0) {
                    Vec3 v = along.scale(0.05D);
                    level.addParticle(boiling ? ParticleTypes.CLOUD : ParticleTypes.SPLASH,
                            mouth.x, mouth.y, mouth.z, v.x, v.y, v.z);
                }
            }
            case RUMBLE -> {
                if (boiling && random.nextInt(3) == 0) {
                    Vec3 p = mouth.add(along.scale(0.2D));
                    level.addParticle(ParticleTypes.CLOUD, p.x, p.y, p.z,
                            along.x * 0.08D, along.y * 0.08D, along.z * 0.08D);
                }
                for (int i = 0; i < 4; i++) {
                    // Spread up to ±0.35 across the mouth on both cross axes.
                    Vec3 p = mouth.add(a.scale((random.nextDouble() - 0.5D) * 0.7D))
                            .add(b.scale((random.nextDouble() - 0.5D) * 0.7D));
                    level.addParticle(ParticleTypes.BUBBLE, p.x, p.y, p.z,
                            along.x * 0.2D, along.y * 0.2D, along.z * 0.2D);
                    level.addParticle(ParticleTypes.SPLASH, p.x, p.y, p.z,
                            along.x * 0.1D, along.y * 0.1D, along.z * 0.1D);
                }
            }
            case ERUPT -> {
                for (int i = 0; i < 24; i++) {
                    // Particles are scattered along the whole jet, from the mouth out to just
                    // short of HEIGHT.
                    double out = random.nextDouble() * HEIGHT;
                    Vec3 p = mouth.add(along.scale(out))
                            .add(a.scale((random.nextDouble() - 0.5D) * 0.9D))
                            .add(b.scale((random.nextDouble() - 0.5D) * 0.9D));
                    // Particle speed falls between 0.4 and 1.0 along the jet.
                    double speed = 0.4D + random.nextDouble() * 0.6D;
                    // On a boiling vent, the even-numbered of the 24 particles are clouds and the
                    // rest are splashes.
                    level.addParticle(boiling && i % 2 == 0 ? ParticleTypes.CLOUD : ParticleTypes.SPLASH,
                            p.x, p.y, p.z,
                            along.x * speed + (random.nextDouble() - 0.5D) * 0.1D,
                            along.y * speed,
                            along.z * speed + (random.nextDouble() - 0.5D) * 0.1D);
                }
                // Water falls from the end of the jet, scattered ±1 block on x and z.
                Vec3 end = mouth.add(along.scale(HEIGHT));
                level.addParticle(ParticleTypes.FALLING_WATER,
                        end.x + (random.nextDouble() - 0.5D) * 2.0D, end.y,
                        end.z + (random.nextDouble() - 0.5D) * 2.0D, 0, 0, 0);
            }
        }
    }

    /** Cancels the fall damage of an entity an eruption launched, once. */
    @EventBusSubscriber(modid = "berksheepmod")
    public static final class SoftLanding {
        /**
         * There is no instance; only the static handler is used.
         */
        private SoftLanding() {
        }

        @SubscribeEvent
        public static void onFall(LivingFallEvent event) {
            if (!(event.getEntity() instanceof LivingEntity entity)) {
                return;
            }
            CompoundTag data = entity.getPersistentData();
            // A missing key reads as false, so entities that were never launched fall as normal.
            if (!data.getBoolean(LAUNCHED)) {
                return;
            }
            // The flag is cleared on the first fall after a launch, so only that landing is
            // softened. It stays set until that fall comes, however late.
            data.remove(LAUNCHED);
            // A multiplier of 0 removes the fall damage.
            event.setDamageMultiplier(0.0F);
        }
    }
}
