// Stand-in for Minecraft's ServerGamePacketListenerImpl: a connected player's packet handler.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** The server moves the player by the keys it holds; there is no movement here. */
    public void handlePlayerInput(ServerboundPlayerInputPacket packet) {
    }
}
