// Stand-in for Minecraft's MinecraftServer: players joining, leaving and respawning, ticks and commands, with the events Fabric API fires for them.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Saved player data by name: a player who joins again keeps UUID, experience and game mode. */
    private final Map<String, ServerPlayer> savedPlayers = new HashMap<>();
    private final Map<UUID, ServerGamePacketListenerImpl> connections = new HashMap<>();

    public MinecraftServer() {
        // The build context (registries) is left out: the mod's commands read none.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public String[] getPlayerNames() {
        return playerList.getPlayers().stream().map(ServerPlayer::getScoreboardName).toArray(String[]::new);
    }

    public void tickServer() {
        // A tick only fires this event; Fabric API also has START_SERVER_TICK, which this stub
        // lacks.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = savedPlayers.computeIfAbsent(name, n -> new ServerPlayer(this, UUID.randomUUID(), n));
        if (connections.containsKey(player.getUUID())) {
            throw new IllegalArgumentException(name + " is already online");
        }
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(player);
        connections.put(player.getUUID(), connection);
        playerList.getPlayers().add(player);
        System.out.println(name + " joined the game");
        // The packet sender is left out: the mod sends no packets.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, null, this);
        return player;
    }

    public void leave(ServerPlayer player) {
        // No disconnect event fires, unlike Fabric API's ServerPlayConnectionEvents.DISCONNECT.
        connections.remove(player.getUUID());
        playerList.getPlayers().remove(player);
        System.out.println(player.getScoreboardName() + " left the game");
    }

    public ServerGamePacketListenerImpl getConnection(ServerPlayer player) {
        return connections.get(player.getUUID());
    }

    /** The dead player comes back as a new object with the same UUID, game mode and connection, and no experience. */
    public ServerPlayer respawn(ServerPlayer oldPlayer) {
        ServerPlayer newPlayer = new ServerPlayer(this, oldPlayer.getUUID(), oldPlayer.getScoreboardName());
        newPlayer.setGameMode(oldPlayer.gameMode.getGameModeForPlayer());
        List<ServerPlayer> players = playerList.getPlayers();
        players.set(players.indexOf(oldPlayer), newPlayer);
        savedPlayers.put(newPlayer.getScoreboardName(), newPlayer);
        getConnection(newPlayer).player = newPlayer;
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, false);
        return newPlayer;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    public void performCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    public List<String> getCompletions(CommandSourceStack source, String partial) {
        return dispatcher.getCompletionSuggestions(partial, source);
    }
}
