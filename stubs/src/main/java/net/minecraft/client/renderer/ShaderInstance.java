// Stand-in for Minecraft's ShaderInstance (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.Reader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** Reads the shader's definition for its uniforms; there is no GL program to compile. */
public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniformMap = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation shaderLocation, VertexFormat vertexFormat)
            throws IOException {
        this.name = shaderLocation.toString();
        this.vertexFormat = vertexFormat;
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath(shaderLocation.getNamespace(),
                "shaders/core/" + shaderLocation.getPath() + ".json");
        try (Reader reader = new InputStreamReader(provider.open(json), StandardCharsets.UTF_8)) {
            JsonObject definition = JsonParser.parseReader(reader).getAsJsonObject();
            if (definition.has("uniforms")) {
                for (JsonElement element : definition.getAsJsonArray("uniforms")) {
                    JsonObject uniform = element.getAsJsonObject();
                    String uniformName = uniform.get("name").getAsString();
                    int count = uniform.has("count") ? uniform.get("count").getAsInt() : 1;
                    // Only each uniform's name and count are kept here; Minecraft also reads its
                    // type and default values from the JSON.
                    uniformMap.put(uniformName, new Uniform(uniformName, count));
                }
            }
        }
    }

    public Uniform getUniform(String name) {
        return uniformMap.get(name);
    }

    public String getName() {
        return name;
    }

    /**
     * Empty in this stub; Minecraft's close releases the uniforms and the linked GL program.
     */
    @Override
    public void close() {
    }
}
