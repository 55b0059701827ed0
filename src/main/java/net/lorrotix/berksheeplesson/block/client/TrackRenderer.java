/*
 * Draws track blocks as phantom models through their block entity renderer, so they appear only
 * under certain client conditions. Both render and shouldRender depend on visible(), which looks
 * at the local player's hands for a race selector or tuner item. Without one, tracks show only
 * while the roster shows colours and the race HUD is not idle. shouldRender also limits drawing to
 * blocks whose centre is within PHANTOM_REACH of the camera, and getViewDistance reports the same
 * reach. Air-surface tracks go to a translucent layer and all other surfaces to cutout.
 */
package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorrotix.berksheeplesson.block.TrackBlock;
import net.lorrotix.berksheeplesson.block.entity.TrackBlockEntity;
import net.lorrotix.berksheeplesson.race.RaceSelectorItem;
import net.lorrotix.berksheeplesson.race.RaceTunerItem;
import net.lorrotix.berksheeplesson.race.client.ClientRaceHud;
import net.lorrotix.berksheeplesson.race.client.ClientRoster;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws a track block's model while the player holds a race wand, or while a
 * race is running and the roster shows colours. Mist blocks are never drawn
 * here.
 */
public class TrackRenderer implements BlockEntityRenderer<TrackBlockEntity> {

    /**
     * The client singleton is read once, but visible() reads its player on every call, so the
     * check follows the current local player.
     */
    private final Minecraft minecraft = Minecraft.getInstance();

    /** How far from the camera track blocks are still drawn. */
    private static final double PHANTOM_REACH = 48.0;

    /**
     * The context is not used; all model rendering goes through the shared Minecraft instance.
     */
    public TrackRenderer(BlockEntityRendererProvider.Context context) {}

    /**
     * Returns false when there is no local player. A wand in either hand shows tracks whatever the
     * race state; otherwise both the roster colour flag and a non-idle race HUD are needed.
     */
    private boolean visible() {
        Player player = minecraft.player;
        if (player == null) return false;

        if (isWand(player.getMainHandItem())) return true;
        if (isWand(player.getOffhandItem())) return true;

        return ClientRoster.seesColours() && !ClientRaceHud.state().idle();
    }

    private static boolean isWand(ItemStack stack) {
        return stack.getItem() instanceof RaceSelectorItem
                || stack.getItem() instanceof RaceTunerItem;
    }

    /**
     * render passes this one layer both to getBuffer and to renderModel, so the buffer and the
     * drawn layer always agree.
     */
    private static RenderType layer(BlockState state) {
        TrackBlock.Surface surface = TrackBlock.surfaceOf(state);
        return surface == TrackBlock.Surface.AIR ? RenderType.translucent() : RenderType.cutout();
    }

    @Override
    public void render(TrackBlockEntity track, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        BlockState state = track.getBlockState();
        // The mist test needs only the block state, so it runs before visible() looks at the
        // player.
        if (isMist(state) || !visible()) return;

        RenderType layer = layer(state);
        ModelBlockRenderer models = minecraft.getBlockRenderer().getModelRenderer();
        VertexConsumer consumer = buffers.getBuffer(layer);
        var model = minecraft.getBlockRenderer().getBlockModel(state);
        // Without a level no model data can be fetched, so the empty data is used.
        ModelData data = track.getLevel() == null ? ModelData.EMPTY
                : model.getModelData(track.getLevel(), track.getBlockPos(), state, ModelData.EMPTY);
        // Colour multipliers of 1 leave the model's own colours unchanged, and the current pose
        // entry places the model.
        models.renderModel(pose.last(), consumer, state, model, 1f, 1f, 1f, light, overlay, data, layer);
    }

    private static boolean isMist(BlockState state) {
        return state.getBlock() instanceof TrackBlock track && track.isMist();
    }

    @Override
    public boolean shouldRender(TrackBlockEntity track, Vec3 camera) {
        if (isMist(track.getBlockState())) return false;

        // Example: a block whose centre is 50 blocks from the camera fails the 48-block reach, and
        // visible() is never called for it.
        return Vec3.atCenterOf(track.getBlockPos()).closerThan(camera, PHANTOM_REACH) && visible();
    }

    @Override
    public int getViewDistance() {
        // Truncates 48.0 to 48, so the view distance matches the reach used in shouldRender.
        return (int) PHANTOM_REACH;
    }
}
