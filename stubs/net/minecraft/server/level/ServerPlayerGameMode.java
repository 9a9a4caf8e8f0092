// Stand-in for Minecraft's ServerPlayerGameMode: a player's current game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /**
     * Abilities untouched, unlike Minecraft.
     */
    public void changeGameModeForPlayer(GameType gameType) {
        this.gameModeForPlayer = gameType;
    }
}
