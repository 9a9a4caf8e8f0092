// Stand-in for Fabric API's PacketSender: sends a player custom packets; the mod sends none.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
