// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console when there is no entity) and where its answers go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(MinecraftServer server, Entity entity) {
        this.server = server;
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        if (getPlayer() != null) {
            getPlayer().sendSystemMessage(message);
        } else {
            System.out.println(message.getString());
        }
    }

    /** Answers the source; a broadcast from a player is also logged on the console. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component component = message.get();
        sendSystemMessage(component);
        // Other operators get no copy here, unlike Minecraft, which also sends the broadcast to
        // them.
        if (broadcastToAdmins && getPlayer() != null) {
            System.out.println("[" + getPlayer().getScoreboardName() + ": " + component.getString() + "]");
        }
    }

    public void sendFailure(Component message) {
        sendSystemMessage(message);
    }
}
