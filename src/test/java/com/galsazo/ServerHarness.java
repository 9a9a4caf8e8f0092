/*
 * Boots the mod once per run: a static block deletes both settings files and captures what
 * Main.start prints, so the boot writes fresh defaults. Each test gets a new MinecraftServer.
 * After each test the files are deleted and the config is reloaded. Tests act through run, which
 * hands lines to Main.run and returns everything printed, and check with assertHas, json and
 * player.
 */
package com.galsazo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Boots the mod once as the start does, then gives each test a new server and leaves a fresh config/. */
abstract class ServerHarness {
    static final Path DIR = Path.of("config", "galsazo");
    static final String BOOT_OUTPUT;

    static {
        clearFiles();
        BOOT_OUTPUT = capture(Main::start);
    }

    MinecraftServer server;

    @BeforeEach
    void newServer() {
        // A new server drops the players of earlier tests.
        server = new MinecraftServer();
    }

    @AfterEach
    void freshConfig() {
        clearFiles();
        // Reloading with no files present keeps one test's bans, rates or language out of the
        // next.
        Hyskexpflymod.reloadConfig();
    }

    /** Console lines, as the start reads them; returns what was printed. */
    String run(String... lines) {
        return capture(() -> {
            for (String line : lines) {
                Main.run(server, line);
            }
        });
    }

    static String capture(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush and UTF-8 keep the Chinese text whole, and finally restores the real stream
        // even if the action throws.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    static void assertHas(String output, String... parts) {
        for (String part : parts) {
            // Parts may appear anywhere and in any order. A newline inside a part pins two lines
            // together.
            assertTrue(output.contains(part), () -> "missing \"" + part + "\" in:\n" + output);
        }
    }

    static void write(String file, String text) {
        try {
            // Replaces the whole file with exactly this text, partial or invalid JSON included.
            Files.writeString(DIR.resolve(file), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject json(String file) {
        try {
            return JsonParser.parseString(Files.readString(DIR.resolve(file))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void clearFiles() {
        try {
            Files.deleteIfExists(DIR.resolve("galsazo.json"));
            Files.deleteIfExists(DIR.resolve("lang.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
