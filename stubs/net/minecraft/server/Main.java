// Stand-in for a dedicated Minecraft server's start: boots the mod through the loader, then plays the host from the console, one action a line.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

public class Main {
    public static void main(String[] args) throws IOException {
        if (Boolean.getBoolean("fabric-api.datagen")) {
            for (DataGeneratorEntrypoint entrypoint : FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                entrypoint.onInitializeDataGenerator(new FabricDataGenerator());
            }
            System.out.println("Data generation finished");
            return;
        }
        MinecraftServer server = start();
        System.out.println("Done! One action a line; the end of input stops the server.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // A dedicated Minecraft server runs each console line as a command; here a line is one of
        // the actions below, and only a leading slash runs a command.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            run(server, line);
        }
        // End of input stops the server here; Minecraft's console reader just stops reading while
        // the server keeps running.
        System.out.println("Stopping the server");
    }

    /** Calls the "main" entrypoints, then builds the server, whose dispatcher fires the command registration. */
    public static MinecraftServer start() {
        for (ModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            entrypoint.onInitialize();
        }
        return new MinecraftServer();
    }

    /** One console action; a line it cannot do gets a one-line error. */
    public static void run(MinecraftServer server, String input) {
        // A completion keeps its trailing space: "tab NAME: /fly " completes the next word.
        String line = input.startsWith("tab ") ? input : input.trim();
        try {
            String[] words = line.split(" ", 3);
            if (line.isEmpty()) {
                return;
            } else if (line.startsWith("/")) {
                server.performCommand(server.createCommandSourceStack(), line.substring(1));
            } else if (line.startsWith("tab ") && line.contains(": /")) {
                ServerPlayer player = online(server, line.substring(4, line.indexOf(": /")));
                String partial = line.substring(line.indexOf(": /") + 3);
                System.out.println("[" + player.getScoreboardName() + " tab] "
                        + String.join(", ", server.getCompletions(player.createCommandSourceStack(), partial)));
            } else if (words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/")) {
                ServerPlayer player = online(server, words[0].substring(0, words[0].length() - 1));
                server.performCommand(player.createCommandSourceStack(), line.substring(line.indexOf('/') + 1));
            } else if (words[0].equals("tick")) {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tickServer();
                }
            } else if (words.length < 2) {
                throw new IllegalArgumentException("unknown action");
            } else if (words[0].equals("join")) {
                server.join(words[1]);
            } else {
                player(server, words);
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot do '" + line + "': " + e.getMessage());
        }
    }

    private static void player(MinecraftServer server, String[] words) {
        ServerPlayer player = online(server, words[1]);
        switch (words[0]) {
            case "leave" -> server.leave(player);
            case "op" -> {
                server.getPlayerList().op(player.nameAndId());
                System.out.println("Made " + player.getScoreboardName() + " a server operator");
            }
            case "xp" -> player.giveExperiencePoints(Integer.parseInt(words[2]));
            case "mode" -> player.setGameMode(GameType.valueOf(words[2].toUpperCase(Locale.ROOT)));
            case "jump" -> {
                ServerGamePacketListenerImpl connection = server.getConnection(player);
                connection.handlePlayerInput(new ServerboundPlayerInputPacket(true));
                connection.handlePlayerInput(new ServerboundPlayerInputPacket(false));
            }
            case "ride" -> player.startRiding(new Entity(UUID.randomUUID(), "Boat"));
            case "dismount" -> player.stopRiding();
            case "die" -> {
                player.die();
                System.out.println(player.getScoreboardName() + " died");
                // Respawns at once; in Minecraft a dead player respawns only when the client asks
                // for it.
                server.respawn(player);
            }
            default -> throw new IllegalArgumentException("unknown action");
        }
    }

    private static ServerPlayer online(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " is online");
        }
        return player;
    }
}
