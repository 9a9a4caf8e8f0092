// Stand-in for Minecraft's ServerPlayer: game mode, abilities, experience and the messages a player receives.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Entity {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public int experienceLevel;
    /** Fraction of the current level's span, 0 to 1. */
    public float experienceProgress;
    private int totalPoints;
    private final Abilities abilities = new Abilities();
    private final MinecraftServer server;
    private boolean alive = true;

    public ServerPlayer(MinecraftServer server, UUID uuid, String name) {
        super(uuid, name);
        this.server = server;
    }

    public NameAndId nameAndId() {
        return new NameAndId(getUUID(), getScoreboardName());
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Sends the abilities to the client; there is no client here. */
    public void onUpdateAbilities() {
    }

    public void setGameMode(GameType gameType) {
        gameMode.changeGameModeForPlayer(gameType);
        abilities.mayfly = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        abilities.flying = gameType == GameType.SPECTATOR || (abilities.flying && abilities.mayfly);
    }

    /** Adds (or with a negative amount takes) points; level and progress follow the level spans. */
    public void giveExperiencePoints(int points) {
        totalPoints = Math.max(0, totalPoints + points);
        int left = totalPoints;
        experienceLevel = 0;
        while (left >= xpSpan(experienceLevel)) {
            left -= xpSpan(experienceLevel);
            experienceLevel++;
        }
        // The middle of the point, so that progress * span read back as a float rounds down to it.
        experienceProgress = (left + 0.5f) / xpSpan(experienceLevel);
    }

    private static int xpSpan(int level) {
        return level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158;
    }

    public boolean isAlive() {
        return alive;
    }

    public void die() {
        alive = false;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println("[" + getScoreboardName() + (overlay ? " actionbar] " : "] ") + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }
}
