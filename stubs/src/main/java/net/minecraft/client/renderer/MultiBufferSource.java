// Stand-in for Minecraft's MultiBufferSource (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;

public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    VertexConsumer getBuffer(RenderType type);

    /**
     * One open builder per render type; ending a batch builds it and hands the mesh to nobody (no GL). Text drawn into
     * it is kept as text (no glyphs here) until the next frame clears it.
     */
    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();
        private final List<Component> drawnText = new ArrayList<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer) {
            this.sharedBuffer = sharedBuffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return startedBuilders.computeIfAbsent(type,
                    t -> new BufferBuilder(sharedBuffer, t.mode(), t.format()));
        }

        public List<Component> drawnText() {
            return drawnText;
        }

        public void endBatch() {
            for (RenderType type : startedBuilders.keySet().toArray(new RenderType[0])) endBatch(type);
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = startedBuilders.remove(type);
            if (builder == null) return;
            MeshData mesh = builder.build();
            if (mesh != null) {
                type.setupRenderState();
                mesh.close();
                type.clearRenderState();
            }
        }
    }
}
