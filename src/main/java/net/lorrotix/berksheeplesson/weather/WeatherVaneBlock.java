/*
 * A thin post block backed by a block entity. On the server its ticker calls
 * WeatherVaneBlockEntity.serverTick, and comparators read that entity's stored signal through
 * getAnalogOutputSignal. A right-click samples wind and sea at the centre of the block above and
 * shows the player a translated action-bar message with strength, wind name, the direction the
 * wind comes from and, when present, the sea state.
 */
package net.lorrotix.berksheeplesson.weather;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The weather vane: right-click it for the wind and sea above it; a comparator reads
 * the wind strength.
 */
public class WeatherVaneBlock extends BaseEntityBlock {

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Returns the per-instance codec built from simpleCodec(p -> this), which ignores the
        // properties it is given and always yields this same block.
        return blockCodec;
    }

    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(p -> this);


    /**
     * In sixteenths of a block this is a 4 by 4 post centred on the block and running its full
     * height.
     */
    private static final VoxelShape SHAPE = Block.box(6, 0, 6, 10, 16, 10);

    public WeatherVaneBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WeatherVaneBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // No ticker on the client, so the signal is only computed server-side.
        if (level.isClientSide) return null;
        // The helper returns a ticker only when the given type is the weather vane's, so other
        // block entity types get null.
        return createTickerHelper(type, ModBlockEntities.WEATHER_VANE.get(),
            (lvl, p, st, vane) -> WeatherVaneBlockEntity.serverTick(lvl, p, st, vane));
    }

    @Override
    public boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Reads 0 if the block entity is missing or of another type.
        return level.getBlockEntity(pos) instanceof WeatherVaneBlockEntity vane ? vane.signal() : 0;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return Interactions.item(this.useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos,
                                      Player player, InteractionHand hand, BlockHitResult hit) {
        // The client just reports success, and the reading and message happen on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Samples one block above the vane's centre, so a vane at (10, 64, -3) reads at (10.5,
        // 65.5, -2.5).
        Vec3 at = Vec3.atCenterOf(pos).add(0, 1, 0);
        Vec3 wind = Wind.at(level, at.x, at.y, at.z);
        double sea = Sea.state(level, at.x, at.z);
        // A calm sea (value 0 or less) adds nothing to the message.
        net.minecraft.network.chat.Component seaPart = sea > 0
            ? Component.translatable("message.berksheepmod.weather.vane_sea",
                Component.translatable("hud.berksheepmod.sea." + Sea.nameOf(sea)))
            : net.minecraft.network.chat.Component.empty();
        // Knots are rounded to a whole number for the translation, and the final true sends the
        // message to the action bar instead of chat.
        player.displayClientMessage(Component.translatable("message.berksheepmod.weather.vane",
            Component.translatable("message.berksheepmod.weather.knots",
                Math.round(Wind.knots(wind)),
                Component.translatable("hud.berksheepmod.wind." + Wind.nameOf(wind))),
            Component.translatable("message.berksheepmod.weather.from." + fromPoint(wind))).append(seaPart), true);
        return InteractionResult.CONSUME;
    }

    /** The compass point the wind blows in from: east is +x, south is +z. */
    private static String fromPoint(Vec3 wind) {
        // The array is the eight-point compass turned half-way round, because it names where the
        // wind comes from. Wind blowing toward +x lands on index 0, which is "west". Names use
        // underscores to fit translation keys.
        if (wind.lengthSqr() < 1.0E-6) return "nowhere";
        String[] points = { "west", "north_west", "north", "north_east",
            "east", "south_east", "south", "south_west" };
        double deg = Math.toDegrees(Math.atan2(wind.z, wind.x));
        return points[Math.floorMod(Math.round(deg / 45.0), 8)];
    }
}
