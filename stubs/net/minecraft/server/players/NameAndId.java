// Stand-in for Minecraft's NameAndId: a player's profile as the op list keeps it.
package net.minecraft.server.players;

import java.util.UUID;

public record NameAndId(UUID id, String name) {
}
