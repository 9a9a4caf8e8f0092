// Stand-in for Minecraft's ServerboundPlayerInputPacket: the keys a client holds, of which only jump is kept here.
package net.minecraft.network.protocol.game;

public class ServerboundPlayerInputPacket {
    private final boolean jumping;

    public ServerboundPlayerInputPacket(boolean jumping) {
        this.jumping = jumping;
    }
}
