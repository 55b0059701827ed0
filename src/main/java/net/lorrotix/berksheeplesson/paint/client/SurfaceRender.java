package net.lorrotix.berksheeplesson.paint.client;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.SurfacePaint;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerBlockEntity;

/**
 * Draws paint over banners, shields and armour, as an extra pass on the same model parts the
 * vanilla renderers draw.
 */
public final class SurfaceRender {
	private SurfaceRender() {}

	/** Decoded paint grids, keyed weakly by the tag they were loaded from. */
	private static final Cache<CompoundTag, PaintGrid> GRIDS = CacheBuilder.newBuilder()
			.weakKeys().maximumSize(512L).build();

	@Nullable
	private static ShieldModel shield;

	@Nullable
	private static ModelPart flag;

	// State set by the renderers around a draw and read by the hooks inside it.

	/** The paint of the banner being drawn. */
	@Nullable
	private static CompoundTag banner;

	/** The paint of the banner or shield item being drawn. */
	@Nullable
	private static CompoundTag item;

	/** The armour being drawn, or {@code null} outside it. */
	@Nullable
	private static ItemStack armour;

	/** Which slot that armour is in. */
	@Nullable
	private static EquipmentSlot armourSlot;

	/** The base texture of the armour pass being drawn. */
	@Nullable
	private static ResourceLocation armourTexture;

	/** Whether the armour trim pass is being drawn. */
	private static boolean trim;

	/**
	 * @param paint the paint tag of a block entity or item stack
	 * @return its grid, or {@code null} for none
	 */
	@Nullable
	static PaintGrid gridOf(@Nullable final CompoundTag paint) {
		if (paint == null)
			return null;

		try {
			return GRIDS.get(paint, () -> {
				final var grid = PaintGrid.load(paint);
				return grid == null ? new PaintGrid(1, 1) : grid;
			});
		} catch (ExecutionException e) {
			return null;
		}
	}

	/**
	 * @param grid the paint
	 * @param skin the underlying texture, or {@code null} for none
	 * @return the render type the paint is drawn with
	 */
	private static RenderType paint(final PaintGrid grid, @Nullable final ResourceLocation skin) {
		return SurfacePaintType.paint(PaintTextures.of(grid, PaintTextures.skinOf(skin)));
	}

	/** @return the shield model, baked the first time it is needed */
	public static ShieldModel shieldModel() {
		if (shield == null)
			shield = new ShieldModel(
					Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.SHIELD));
		return shield;
	}

	/** @return the banner's flag part, baked the first time it is needed */
	static ModelPart flagModel() {
		if (flag == null)
			flag = Minecraft.getInstance().getEntityModels()
					.bakeLayer(ModelLayers.BANNER).getChild("flag");
		return flag;
	}

	// The banner

	/**
	 * Names the paint of the banner about to be drawn. A banner with no level is an item being
	 * drawn, and takes the item's paint.
	 */
	public static void bannerBegin(final BannerBlockEntity be) {
		banner = be.getLevel() != null ? SurfacePaint.paintTag(be) : item;
	}

	public static void bannerEnd() {
		banner = null;
	}

	/**
	 * Draws the banner's paint over the part its patterns were drawn on.
	 *
	 * @param isBanner whether the patterns were drawn for a banner
	 */
	public static void afterPatterns(final PoseStack pose, final MultiBufferSource buffers,
			final int light, final int overlay, final ModelPart part, final boolean isBanner) {

		if (!isBanner)
			return;

		final PaintGrid grid = gridOf(banner);
		if (grid == null || grid.isEmpty())
			return;

		part.render(pose, buffers.getBuffer(paint(grid, null)), light, overlay);
	}

	// The shield item

	/** Names the paint of a banner or shield stack about to be drawn. */
	public static void itemBegin(final ItemStack stack) {
		item = SurfacePaint.isBanner(stack) || SurfacePaint.isShield(stack) ? SurfacePaint.paintTag(stack) : null;
	}

	/** Draws the paint over a shield item; other items draw nothing here. */
	public static void itemEnd(final ItemStack stack, final PoseStack pose,
			final MultiBufferSource buffers, final int light, final int overlay) {

		final CompoundTag paint = item;
		item = null;

		if (!SurfacePaint.isShield(stack))
			return;

		pose.pushPose();
		// Flips the pose the way the shield model is drawn for items.
		pose.scale(1F, -1F, -1F);

		shieldPaint(paint, pose, buffers, light, overlay);
		pose.popPose();
	}

	// The shield

	/** Draws the paint over the shield's plate and handle in the current pose. */
	public static void shieldPaint(@Nullable final CompoundTag paint, final PoseStack pose,
			final MultiBufferSource buffers, final int light, final int overlay) {

		final PaintGrid grid = gridOf(paint);
		if (grid == null || grid.isEmpty())
			return;

		final ShieldModel model = shieldModel();
		final VertexConsumer buffer = buffers.getBuffer(paint(grid, null));

		model.plate().render(pose, buffer, light, overlay);
		model.handle().render(pose, buffer, light, overlay);
	}

	// Armour

	/**
	 * Names the armour piece about to be drawn.
	 *
	 * @param wearer the entity wearing it
	 */
	public static void armourBegin(final LivingEntity wearer, final EquipmentSlot slot) {
		armour = wearer.getItemBySlot(slot);
		armourSlot = slot;
		armourTexture = null;
	}

	public static void armourEnd() {
		armour = null;
		armourSlot = null;
		armourTexture = null;
		trim = false;
	}

	/** Marks whether the trim pass is being drawn. */
	public static void trim(final boolean drawing) {
		trim = drawing;
	}

	private static boolean isOverlay(final ResourceLocation texture) {
		return texture.getPath().endsWith("_overlay.png");
	}

	/** Remembers the texture of a base (non-overlay) armour pass. */
	public static void beforeArmourPass(final ResourceLocation texture) {
		if (!isOverlay(texture))
			armourTexture = texture;
	}

	/**
	 * Draws the armour's paint with the same model after a pass. Dyeable armour is painted only
	 * after its overlay pass.
	 */
	public static void afterArmourPass(final PoseStack pose, final MultiBufferSource buffers,
			final int light, final Model model,
			final ResourceLocation texture) {

		final boolean overlay = isOverlay(texture);

		if (armour == null)
			return;

		if (armour.is(ItemTags.DYEABLE) && !overlay)
			return;

		final PaintGrid grid = gridOf(SurfacePaint.paintTag(armour));
		if (grid == null || grid.isEmpty())
			return;

		model.renderToBuffer(pose, buffers.getBuffer(paint(grid, armourTexture)), light,
				OverlayTexture.NO_OVERLAY, FastColor.ARGB32.colorFromFloat(1F, 1F, 1F, 1F));
	}

	/** @return one more than the armour slot's ordinal, or 0 outside armour or during trim */
	static int armourTag() {
		return armourSlot == null || trim ? 0 : 1 + armourSlot.ordinal();
	}

	@Nullable
	static ResourceLocation armourTexture() {
		return armourTexture;
	}
}
