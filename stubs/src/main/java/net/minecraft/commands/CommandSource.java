// Stand-in for Minecraft's CommandSource (1.21.1 API): only what berksheepmod calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command's feedback goes (the console, a player). */
public interface CommandSource {
    void sendSystemMessage(Component message);
    boolean acceptsSuccess();
    boolean acceptsFailure();
    boolean shouldInformAdmins();
}
