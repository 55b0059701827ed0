/*
 * Replaces the overworld's rain and snow rendering with a copy of the vanilla pass whose quads
 * lean with the wind. The top of each quad is shifted by the wind, which is sampled once per frame
 * at the camera. An instance is registered for the overworld effects id when the client mod bus
 * fires the registration event. The constructor fills a fixed 32x32 direction table that the
 * render pass indexes by each column's offset from the camera. Quads are batched by texture: a
 * batch is flushed through drawBatch whenever the pass switches between rain and snow, and once
 * more at the end.
 */
package net.lorrotix.berksheeplesson.weather.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.weather.Wind;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

/**
 * Overworld sky effects whose rain and snow lean with the wind: the vanilla precipitation
 * pass is re-run here with the top of each column shifted by the sampled wind.
 *
 * <p>Registered for the "minecraft:overworld" effects id.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class WindyEffects extends DimensionSpecialEffects.OverworldEffects {

    /**
     * parse with no namespace resolves to the minecraft namespace, so these are the vanilla rain
     * and snow textures.
     */
    private static final ResourceLocation RAIN = ResourceLocation.parse(
            "textures/environment/rain.png");
    private static final ResourceLocation SNOW = ResourceLocation.parse(
            "textures/environment/snow.png");

    /** Sideways slant per block of fall, per unit of felt wind. */
    private static final float LEAN = 0.3F;

    /** Per-column cross-section directions of the precipitation quads, over a 32x32 grid. */
    private final float[] sizeX = new float[1024];
    /**
     * Both tables are indexed as z * 32 + x, with the camera's column at cell 16,16.
     */
    private final float[] sizeZ = new float[1024];

    /**
     * Each entry is the unit vector perpendicular to the cell's offset from the grid centre, so
     * every quad turns its face toward the camera column. For example, x = 20, z = 16 gives dx =
     * 4, dz = 0 and radius 4, so sizeX = 0 and sizeZ = 1: that quad spans along z.
     */
    public WindyEffects() {
        for (int z = 0; z < 32; z++) {
            for (int x = 0; x < 32; x++) {
                float dx = x - 16;
                float dz = z - 16;
                float radius = Mth.sqrt(dx * dx + dz * dz);
                this.sizeX[z << 5 | x] = -dz / radius;
                this.sizeZ[z << 5 | x] = dx / radius;
            }
        }
    }

    /**
     * Runs once on the client mod bus; every dimension whose effects id is the overworld's then
     * draws precipitation through this class.
     */
    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"),
                new WindyEffects());
    }

    /**
     * Vanilla's rain and snow pass, with the top of each column shifted against the felt
     * wind so the fall leans with it.
     */
    @Override
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick,
            LightTexture lightTexture, double camX, double camY, double camZ) {
        // With no rain there is nothing to draw, and returning true still stops the vanilla pass
        // from drawing.
        float rain = level.getRainLevel(partialTick);
        if (rain <= 0.0F) {
            return true;
        }
        // The wind is sampled once at the camera and the fractional game time, so every column
        // leans by the same slope.
        Vec3 felt = Wind.felt(Wind.at(level, camX, camY, camZ,
                level.getGameTime() + (double) partialTick));
        // Negating the wind moves each top vertex upwind, so the fall drifts downwind as it
        // descends. For example, felt.x = 2 gives leanX = -0.6, and a column 10 blocks tall has
        // its top shifted 6 blocks toward -x.
        float leanX = (float) (-felt.x * LEAN);
        float leanZ = (float) (-felt.z * LEAN);

        // The lightmap layer must be on for the light values set on each vertex to take effect; it
        // is turned off again before returning.
        lightTexture.turnOnLightLayer();
        int camBlockX = Mth.floor(camX);
        int camBlockY = Mth.floor(camY);
        int camBlockZ = Mth.floor(camZ);
        Tesselator tesselator = Tesselator.getInstance();
        // Stays null until the first rain or snow column opens a batch.
        BufferBuilder builder = null;
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        // Fancy graphics covers 21x21 = 441 columns, otherwise 11x11 = 121. Both fit inside the
        // 32x32 table.
        int radius = Minecraft.useFancyGraphics() ? 10 : 5;
        RenderSystem.depthMask(Minecraft.useShaderTransparency());
        // -1 means no batch is open yet, 0 means a rain batch is open and 1 means a snow batch is
        // open.
        int state = -1;
        float elapsed = ticks + partialTick;
        RenderSystem.setShader(GameRenderer::getParticleShader);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = camBlockZ - radius; z <= camBlockZ + radius; z++) {
            for (int x = camBlockX - radius; x <= camBlockX + radius; x++) {
                // The column's offset from the camera is shifted by 16 into the table. For
                // example, x = camBlockX + 3 and z = camBlockZ - 2 give 14 * 32 + 19 = 467.
                int column = (z - camBlockZ + 16) * 32 + x - camBlockX + 16;
                // Half of a unit vector, so each quad is one block wide, centred on the column.
                double maxCrossX = this.sizeX[column] * 0.5D;
                double maxCrossZ = this.sizeZ[column] * 0.5D;
                // The biome is read at camera height, and columns without precipitation are
                // skipped.
                pos.set(x, camY, z);
                Biome biome = level.getBiome(pos).value();
                if (!biome.hasPrecipitation()) {
                    continue;
                }
                // The band camY ± radius is raised to the ground. With camY 64, radius 10 and
                // ground 70, the band is 70..74. With ground at 80, both ends are 80 and the
                // column is skipped.
                int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                int lowY = Math.max(camBlockY - radius, ground);
                int highY = Math.max(camBlockY + radius, ground);
                int lightY = Math.max(ground, camBlockY);
                if (lowY == highY) {
                    continue;
                }
                // Seeded from the column's coordinates, so a column gets the same random speed and
                // offsets every frame.
                RandomSource random = RandomSource.create(
                        x * x * 3121 + x * 45238971 ^ z * z * 418711 + z * 13761);
                pos.set(x, lowY, z);
                // The precipitation type is read at the bottom of the drawn band, so it can differ
                // by height.
                Biome.Precipitation precipitation = biome.getPrecipitationAt(pos);
                // The slant accumulates over the column's height, the way a ramp would.
                float leanEast = leanX * (highY - lowY);
                float leanSouth = leanZ * (highY - lowY);
                if (precipitation == Biome.Precipitation.RAIN) {
                    // The open batch must be drawn before the texture is rebound, or its quads
                    // would draw with the new texture.
                    if (state != 0) {
                        if (state >= 0) {
                            drawBatch(builder);
                        }
                        state = 0;
                        RenderSystem.setShaderTexture(0, RAIN);
                        builder = tesselator.begin(VertexFormat.Mode.QUADS,
                                DefaultVertexFormat.PARTICLE);
                    }
                    // Only the column term is masked to 0..31; the tick count is added whole, so
                    // the offset advances by one each tick without wrapping back.
                    int offset = ticks + (x * x * 3121 + x * 45238971 + z * z * 418711
                            + z * 13761 & 31);
                    // The random factor gives each column a fall speed of 3 to 4 times the base,
                    // wrapped modulo 32.
                    float v = (float) (-(offset + partialTick) / 32.0D
                            * (3.0F + random.nextFloat()) % 32.0D);
                    double fromCenterX = x + 0.5D - camX;
                    double fromCenterZ = z + 0.5D - camZ;
                    float fade = (float) Math.sqrt(fromCenterX * fromCenterX
                            + fromCenterZ * fromCenterZ) / radius;
                    // Opacity runs from full rain level at the camera to half at fade = 1. At a
                    // corner, fade = sqrt(200) / 10 ≈ 1.41 gives (1 - 2) * 0.5 + 0.5 = 0, so the
                    // quad is invisible.
                    float alpha = ((1.0F - fade * fade) * 0.5F + 0.5F) * rain;
                    pos.set(x, lightY, z);
                    int light = LevelRenderer.getLightColor(level, pos);
                    // The two top vertices carry the lean and the two bottom vertices do not, so
                    // the quad stays rooted at lowY while its top slants.
                    builder.addVertex(
                                    (float) (x - camX - maxCrossX + 0.5D + leanEast),
                                    (float) (highY - camY),
                                    (float) (z - camZ - maxCrossZ + 0.5D + leanSouth))
                            .setUv(0.0F, lowY * 0.25F + v)
                            .setColor(1.0F, 1.0F, 1.0F, alpha)
                            .setLight(light);
                    builder.addVertex(
                                    (float) (x - camX + maxCrossX + 0.5D + leanEast),
                                    (float) (highY - camY),
                                    (float) (z - camZ + maxCrossZ + 0.5D + leanSouth))
                            .setUv(1.0F, lowY * 0.25F + v)
                            .setColor(1.0F, 1.0F, 1.0F, alpha)
                            .setLight(light);
                    builder.addVertex(
                                    (float) (x - camX + maxCrossX + 0.5D),
                                    (float) (lowY - camY),
                                    (float) (z - camZ + maxCrossZ + 0.5D))
                            .setUv(1.0F, highY * 0.25F + v)
                            .setColor(1.0F, 1.0F, 1.0F, alpha)
                            .setLight(light);
                    builder.addVertex(
                                    (float) (x - camX - maxCrossX + 0.5D),
                                    (float) (lowY - camY),
                                    (float) (z - camZ - maxCrossZ + 0.5D))
                            .setUv(0.0F, highY * 0.25F + v)
                            .setColor(1.0F, 1.0F, 1.0F, alpha)
                            .setLight(light);
                } else if (precipitation == Biome.Precipitation.SNOW) {
                    if (state != 1) {
                        if (state >= 0) {
                            drawBatch(builder);
                        }
                        state = 1;
                        RenderSystem.setShaderTexture(0, SNOW);
                        builder = tesselator.begin(VertexFormat.Mode.QUADS,
                                DefaultVertexFormat.PARTICLE);
                    }
                    // Snow scrolls slowly, with a cycle of 512 ticks.
                    float v = -((ticks & 511) + partialTick) / 512.0F;
                    // The gaussian terms scale with elapsed time, so each column's flakes drift
                    // sideways and vertically at their own rate.
                    float uOffset = (float) (random.nextDouble() + elapsed * 0.01D
                            * (float) random.nextGaussian());
                    float vOffset = (float) (random.nextDouble()
                            + elapsed * (float) random.nextGaussian() * 0.001D);
                    double fromCenterX = x + 0.5D - camX;
                    double fromCenterZ = z + 0.5D - camZ;
                    float fade = (float) Math.sqrt(fromCenterX * fromCenterX
                            + fromCenterZ * fromCenterZ) / radius;
                    // Snow fades from 0.8 times the rain level at the camera to 0.5 at fade = 1.
                    float alpha = ((1.0F - fade * fade) * 0.3F + 0.5F) * rain;
                    pos.set(x, lightY, z);
                    int light = LevelRenderer.getLightColor(level, pos);
                    // The packed light is split into its high and low 16-bit halves. Each half is
                    // lifted three quarters of the way toward 240, so a half of 0 becomes 60 and
                    // 240 stays 240.
                    int blockLight = light >> 16 & 65535;
                    int skyLight = light & 65535;
                    int brightness = (blockLight * 3 + 240) / 4;
                    int sky = (skyLight * 3 + 240) / 4;
                    builder.addVertex(
                                    (float) (x - camX - maxCrossX + 0.5D + leanEast),
                                    (float) (highY - camY),
                                    (float) (z - camZ - maxCrossZ + 0.5D + leanSouth))
                            .setUv(0.0F + uOffset, lowY * 0.25F + v + vOffset)
                            .setColor(1.0F, 1.0F, 1.0F, alpha)
                            .setUv2(sky, brightness);
                    builder.addVertex(
                                    (float) (x - camX + maxCrossX + 0.5D + leanEast),
                                    (float) (highY - camY),
                                    (float) (z - camZ + maxCrossZ + 0.5D + leanSouth))
                            .setUv(1.0F + uOffset, lowY * 0.25F + v + vOffset)
                            .setColor(1.0F, 1.0F, 1.0F, alpha)
                            .setUv2(sky, brightness);
                    builder.addVertex(
                                    (float) (x - camX + maxCrossX + 0.5D),
                                    (float) (lowY - camY),
                                    (float) (z - camZ + maxCrossZ + 0.5D))
                            .setUv(1.0F + uOffset, highY * 0.25F + v + vOffset)
                            .setColor(1.0F, 1.0F, 1.0F, alpha)
                            .setUv2(sky, brightness);
                    builder.addVertex(
                                    (float) (x - camX - maxCrossX + 0.5D),
                                    (float) (lowY - camY),
                                    (float) (z - camZ - maxCrossZ + 0.5D))
                            .setUv(0.0F + uOffset, highY * 0.25F + v + vOffset)
                            .setColor(1.0F, 1.0F, 1.0F, alpha)
                            .setUv2(sky, brightness);
                }
            }
        }
        // Draws whatever batch is still open after the last column.
        if (state >= 0) {
            drawBatch(builder);
        }
        // Restores culling, blending and the lightmap layer that this pass changed.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        lightTexture.turnOffLightLayer();
        // true tells the renderer that precipitation was handled here, so the vanilla pass is
        // skipped.
        return true;
    }

    /**
     * builder is null when no batch was opened, and build yields null when no vertices were added,
     * so empty batches draw nothing.
     */
    private static void drawBatch(@Nullable BufferBuilder builder) {
        if (builder == null) {
            return;
        }
        MeshData mesh = builder.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }
}
