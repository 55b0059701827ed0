// Stand-in for Minecraft's CommandSourceStack (1.21.1 API): only what berksheepmod calls.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, where, and with which permission level; feedback goes to the source. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source; this.worldPosition = worldPosition; this.level = level; this.permissionLevel = permissionLevel;
        this.textName = textName; this.displayName = displayName; this.server = server; this.entity = entity;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return worldPosition; }
    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public Component getDisplayName() { return displayName; }
    /**
     * allowLogging is ignored here, so no one else hears of the command; Minecraft's also
     * broadcasts the message to operators when it is true and the source informs admins. The stub
     * also has no silent flag.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (source.acceptsSuccess()) source.sendSystemMessage(message.get());
    }
    public void sendFailure(Component message) {
        if (source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
    public void sendSystemMessage(Component message) { source.sendSystemMessage(message); }
}
