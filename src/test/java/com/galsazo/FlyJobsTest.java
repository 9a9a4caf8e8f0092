/*
 * Runs each player-facing job of the flight mod end to end. Each test feeds console lines to the
 * shared harness, then checks the printed chat, action-bar, tab and console text along with player
 * abilities and ExperienceFlyManager state. A line "Name: /fly ..." acts as that player. Lines
 * such as join, xp, op, mode, tick, jump, ride, dismount, die and leave set up the world, and 20
 * ticks make one charged second here. Settings change when a test writes galsazo.json or lang.json
 * and then runs /fly reload as an op.
 */
package com.galsazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** One test a job, driven through the stand-in server as the start drives it. */
class FlyJobsTest extends ServerHarness {
    /**
     * Player messages print with the player's name in brackets. These two are the default zh_cn
     * texts for flight switching on and for too few points.
     */
    private static final String ENABLED = "[Alex] §a飞行模式已开启!";
    private static final String NO_EXP = "[Alex] §c你没有足够的经验点来开启飞行!";

    @Test
    void loadWritesDefaultFilesAndRegistersTheCommand() {
        // BOOT_OUTPUT was captured once when the harness class loaded, so this checks the start-up
        // log rather than anything this test runs.
        assertHas(BOOT_OUTPUT, "GalsaZo Mod has been loaded!");
        // The boot found no files and wrote the defaults: 1 point a second and zh_cn.
        assertEquals(1, json("galsazo.json").get("costPerSecond").getAsInt());
        assertEquals("zh_cn", json("lang.json").get("currentLanguage").getAsString());
        // A fresh player has 0 points, so reaching the not-enough message proves /fly was
        // registered and ran.
        assertHas(run("join Alex", "Alex: /fly"), NO_EXP);
    }

    @Test
    void flyTogglesAndIsRefusedWithItsMessage() {
        // 50 points at 1 point a second gives the 50 seconds reported once flight opens.
        assertHas(run("join Alex", "Alex: /fly", "xp Alex 50", "Alex: /fly"), NO_EXP, ENABLED, "[Alex] §6剩余飞行时间: 50秒");
        assertTrue(player("Alex").getAbilities().flying);
        // A second /fly switches flight off and also removes the ability to fly.
        assertHas(run("Alex: /fly"), "[Alex] §c飞行模式已关闭");
        assertFalse(player("Alex").getAbilities().mayfly);
        // Each non-survival mode is refused with its own text.
        assertHas(run("mode Alex creative", "Alex: /fly", "mode Alex adventure", "Alex: /fly", "mode Alex spectator", "Alex: /fly"),
                "§c创造模式下无法使用经验飞行!", "§c冒险模式下无法使用经验飞行!", "§c旁观模式下无法使用经验飞行!");
        // The file sets one key only. Reload needs op, which is granted on the next line.
        write("galsazo.json", "{\"enableSurvivalFlight\": false}");
        assertHas(run("op Alex", "Alex: /fly reload", "mode Alex survival", "Alex: /fly"), "[Alex] §c生存模式飞行功能已被服务器禁用!");
        // Survival flight is still disabled here, yet the ban message is the one printed, so the
        // ban is checked first.
        assertHas(run("Alex: /fly ban Alex", "Alex: /fly"), "[Alex] §c你已被禁止使用经验飞行功能!");
        assertFalse(ExperienceFlyManager.isFlying(player("Alex")));
    }

    @Test
    void flyingCostsPointsEverySecondUntilTooFewRemain() {
        run("join Alex", "op Alex", "xp Alex 5", "Alex: /fly cost 2", "Alex: /fly");
        // After one second the bar still shows 5 points and 2 seconds (5 / 2 rounded down), read
        // before that second's charge.
        assertHas(run("tick 20"), "[Alex actionbar] §a飞行中 - 剩余时间: 2秒 §7[Lv.0 | 5点] §8(2点/秒)");
        // The charge then lands: 5 - 2 = 3.
        assertEquals(3, ExperienceFlyManager.getPlayerTotalExperience(player("Alex")));
        // The next second takes 3 - 2 = 1. One point cannot pay 2, so flight ends with the
        // not-enough message.
        assertHas(run("tick 40"), NO_EXP);
        assertEquals(1, ExperienceFlyManager.getPlayerTotalExperience(player("Alex")));
        assertFalse(player("Alex").getAbilities().mayfly);
    }

    @Test
    void landedPlayerPaysNothingAndSeesExperienceChanges() {
        // The two quick jumps land the player (see the double-tap test), so flight stays on but
        // grounded.
        run("join Alex", "xp Alex 30", "Alex: /fly", "jump Alex", "jump Alex");
        // Grounded for a full second, the player gets no action bar and keeps all 30 points.
        assertFalse(run("tick 20").contains("actionbar"));
        assertEquals(30, ExperienceFlyManager.getPlayerTotalExperience(player("Alex")));
        // xp adds to the total: 30 + 10 = 40, exactly the cost of levels 1 to 4 (7 + 9 + 11 + 13),
        // hence Lv.4. The change shows within 5 ticks, before any second has passed.
        assertHas(run("xp Alex 10", "tick 5"), "[Alex actionbar] §e经验更新 - 剩余时间: 40秒 §7[Lv.4 | 40点]");
    }

    @Test
    void tickStopsFlightThatIsNoLongerAllowed() {
        run("join Alex", "op Alex", "xp Alex 100", "Alex: /fly");
        // The ban written here takes effect on the reload, not on the write.
        write("galsazo.json", "{\"bannedPlayers\": [{\"name\": \"Alex\", \"uuid\": \"\"}]}");
        // The next second's check forces flight off, logs to the console and tells the player.
        assertHas(run("Alex: /fly reload", "tick 20"), "安全检测: 玩家 Alex 被封禁，强制关闭飞行", "[Alex] §c你已被禁止使用经验飞行功能!");
        // A switch to adventure after take-off is stopped by the following tick with adventure's
        // refusal text.
        assertHas(run("join Ada", "xp Ada 100", "Ada: /fly", "mode Ada adventure", "tick 20"),
                "安全检测: 玩家 Ada 的游戏模式不允许飞行", "[Ada] §c冒险模式下无法使用经验飞行!");
        assertFalse(ExperienceFlyManager.isFlying(player("Ada")));
        // Creative and spectator pause flight instead of stopping it, so the manager still counts
        // the player as flying. Each player is named after the mode.
        String[][] modes = {{"creative", "创造"}, {"spectator", "旁观"}};
        for (String[] mode : modes) {
            assertHas(run("join " + mode[0], "xp " + mode[0] + " 100", mode[0] + ": /fly", "mode " + mode[0] + " " + mode[0], "tick 20"),
                    "[" + mode[0] + "] §6" + mode[1] + "模式下经验飞行已暂停");
            assertTrue(ExperienceFlyManager.isFlying(player(mode[0])));
        }
        // Mounting before /fly makes the tick pause flight and record riding as the cause.
        assertHas(run("join Eve", "xp Eve 100", "ride Eve", "Eve: /fly", "tick 20"), "[Eve] §6检测到骑乘状态，飞行模式已暂停");
        assertTrue(ExperienceFlyManager.wasPausedForRiding(player("Eve")));
    }

    @Test
    void doubleTapWithin200MillisecondsLandsAndTakesOff() throws InterruptedException {
        run("join Alex", "xp Alex 100", "Alex: /fly");
        // Double taps go by wall-clock time between run calls, not by game ticks.
        run("jump Alex");
        // Waiting past the 200 ms window makes the next jump a first tap again.
        Thread.sleep(250);
        assertFalse(run("jump Alex").contains("已降落"));
        // This jump follows the last one within the window, so it lands the player and stops the
        // cost.
        assertHas(run("jump Alex"), "[Alex] §e已降落，停止消耗经验值");
        assertFalse(player("Alex").getAbilities().flying);
        // Another quick pair takes off again.
        assertHas(run("jump Alex", "jump Alex"), "[Alex] §a已起飞，开始消耗经验值");
        assertTrue(player("Alex").getAbilities().flying);
    }

    @Test
    void ridingPausesFlightAndDismountingResumesIt() {
        // tick 5 stays under one second, so nothing is charged before riding.
        run("join Alex", "xp Alex 100", "Alex: /fly", "tick 5");
        assertHas(run("ride Alex"), "[Alex] §6检测到骑乘状态，飞行模式已暂停", "骑乘检测: 玩家 Alex 开始骑乘 Boat，暂停飞行");
        // While paused for riding, the player may not fly at all.
        assertFalse(player("Alex").getAbilities().mayfly);
        // Dismounting restores both the flying flag and the manager's state without another /fly.
        assertHas(run("dismount Alex"), "[Alex] §a已退出骑乘状态，飞行模式已自动恢复!");
        assertTrue(player("Alex").getAbilities().flying && ExperienceFlyManager.isFlying(player("Alex")));
    }

    @Test
    void respawnStopsFlight() {
        run("join Alex", "xp Alex 100", "Alex: /fly");
        // Dying replaces the player object, and the lookup by name then returns the new one.
        ServerPlayer before = player("Alex");
        assertHas(run("die Alex"), "[Alex] §c检测到死亡事件，飞行模式已自动关闭!");
        assertNotSame(before, player("Alex"));
        // Flight must not carry over to the respawned player.
        assertFalse(ExperienceFlyManager.isFlying(player("Alex")));
    }

    @Test
    void rejoiningRestoresFlight() {
        // tick 5 charged nothing, so all 100 points remain when Alex leaves.
        run("join Alex", "xp Alex 100", "Alex: /fly", "tick 5", "leave Alex");
        // 100 seconds shows as 1分40秒, and rejoining reports and restores flight.
        assertHas(run("join Alex"), "[Alex] §a飞行状态已恢复!", "[Alex] §6剩余飞行时间: 1分40秒", "[Alex] §a已自动恢复飞行状态!");
        assertTrue(player("Alex").getAbilities().flying);
    }

    @Test
    void reloadRereadsBothFiles() {
        run("join Alex", "op Alex");
        write("galsazo.json", "{\"costPerSecond\": 7}");
        write("lang.json", "{\"languages\": {\"zh_cn\": {\"notEnoughExp\": \"CUSTOM\"}}}");
        // The reload must pick up both files: the rate of 7 and the one custom text.
        assertHas(run("Alex: /fly reload", "Alex: /fly checkconfig", "Alex: /fly"), "§a配置文件重载成功!", "经验消耗: 7 点/秒", "[Alex] CUSTOM");
    }

    @Test
    void costSetsAndSavesTheRate() {
        // -1 never reaches the mod: the integer argument's minimum of 0 rejects it while parsing,
        // and that message goes to the sender.
        assertHas(run("join Alex", "op Alex", "Alex: /fly cost 5", "Alex: /fly cost -1"),
                "§a经验消耗速率已设置为: 5 点/秒", "[Alex] Integer must not be less than 0, found -1");
        // The accepted rate is saved to galsazo.json.
        assertEquals(5, json("galsazo.json").get("costPerSecond").getAsInt());
    }

    @Test
    void enableAndDisableTheAdminsOwnFlight() {
        run("join Alex", "op Alex", "xp Alex 100", "Alex: /fly enable");
        assertTrue(ExperienceFlyManager.isFlying(player("Alex")) && player("Alex").getAbilities().flying);
        run("Alex: /fly disable");
        // disable clears the manager's state and the ability alike.
        assertFalse(ExperienceFlyManager.isFlying(player("Alex")) || player("Alex").getAbilities().mayfly);
    }

    @Test
    void banDebanAndBanlist() {
        run("join Alex", "op Alex", "join Bob", "xp Bob 100", "Bob: /fly");
        // Banning a flying player tells that player too. banlist shows name, UUID and a count.
        assertHas(run("Alex: /fly ban Bob", "Alex: /fly banlist"), "[Alex] §a已封禁玩家: Bob", "[Bob] §c飞行功能已被管理员禁止!",
                "[Alex] §c- Bob §7(UUID: " + player("Bob").getUUID() + ")", "§6总计: 1 个玩家");
        // An unknown name is refused with a no-player message.
        assertHas(run("Alex: /fly ban Nobody"), "[Alex] No player was found");
        // deban ignores case: lowercase bob clears the ban made as Bob.
        assertHas(run("Alex: /fly deban bob", "Alex: /fly banlist"), "§a已解除封禁玩家: bob", "[Alex] §a封禁列表为空");
    }

    @Test
    void whitelistedPlayerFliesFree() {
        run("join Alex", "op Alex", "join Bob");
        // whiteadd takes names of players who have not joined. bob after Bob counts as a
        // duplicate, and the list keeps the first spelling.
        assertHas(run("Alex: /fly whiteadd Bob", "Alex: /fly whiteadd bob", "Alex: /fly whitelist", "Alex: /fly whiteremove Carl"),
                "§a已添加玩家 Bob 到白名单", "[Alex] §c玩家 bob 已在白名单中！", "[Alex] §a- Bob", "[Alex] §c玩家 Carl 不在白名单中！");
        // A whitelisted player is never charged, so the time left is infinite, in chat and in the
        // bar.
        assertHas(run("Bob: /fly", "tick 20"), "[Bob] §6剩余飞行时间: ∞", "[Bob actionbar] §a飞行中 - 剩余时间: ∞");
        assertTrue(player("Bob").getAbilities().flying);
        assertHas(run("Alex: /fly whiteremove BOB", "Alex: /fly whitelist"), "§a已从白名单移除玩家 BOB", "[Alex] §a白名单为空");
    }

    @Test
    void queryShowsAbilities() {
        assertHas(run("join Alex", "op Alex", "join Bob", "xp Bob 9", "Bob: /fly", "Alex: /fly query Bob"),
                "[Alex] 玩家 Bob - 允许飞行: true, 正在飞行: true");
    }

    @Test
    void debugListsTheSendersState() {
        // Nothing has been charged yet, so the recorded total equals the live 9.
        assertHas(run("join Alex", "op Alex", "xp Alex 9", "Alex: /fly", "Alex: /fly debug"),
                "[Alex] §7- 玩家: Alex", "[Alex] §7- 飞行模式开启: true", "[Alex] §7- 总经验值: 9", "[Alex] §7- 记录的总经验: 9");
    }

    @Test
    void langSwitchesMessagesAndKeepsAFileLanguage() {
        run("join Alex", "op Alex");
        // An unsupported code is refused with a message to the sender.
        assertHas(run("Alex: /fly lang en_us", "Alex: /fly", "Alex: /fly lang xx_yy"),
                "§a语言已切换到: en_us", "[Alex] §cYou don't have enough experience points to fly!", "[Alex] 不支持的语言代码: xx_yy");
        // A file holding only fr_fr with one text adds fr_fr as a language once reloaded.
        write("lang.json", "{\"languages\": {\"fr_fr\": {\"notEnoughExp\": \"Pas assez d'XP\"}}}");
        // fr_fr lacks the reload and status texts, so those still print in zh_cn, and the second
        // reload keeps fr_fr selected. Each newline pins a pair to adjacent lines.
        assertHas(run("Alex: /fly reload", "Alex: /fly lang fr_fr", "Alex: /fly", "Alex: /fly reload", "Alex: /fly", "Alex: /fly status"),
                "§a语言已切换到: fr_fr", "[Alex] Pas assez d'XP\n[Alex] §a配置文件重载成功!", "[Alex] Pas assez d'XP\n[Alex] §6=== 飞行状态信息 ===");
        assertEquals("fr_fr", Hyskexpflymod.getLangConfig().getCurrentLanguage());
    }

    @Test
    void checkconfigReportsTheSettings() {
        // Bob counts as whitelisted though he never joined.
        assertHas(run("join Alex", "op Alex", "Alex: /fly whiteadd Bob", "Alex: /fly checkconfig"),
                "经验消耗: 1 点/秒", "生存模式飞行: 启用", "白名单玩家数: 1 个", "当前语言: zh_cn");
    }

    @Test
    void updateconfigKeepsHandEditedTexts() {
        write("lang.json", "{\"languages\": {\"zh_cn\": {\"flyEnabled\": \"CUSTOM\"}}}");
        assertHas(run("join Alex", "op Alex", "Alex: /fly reload", "Alex: /fly updateconfig"),
                "All configurations are up to date", "[Alex] §a配置已检查并更新完成!");
        // updateconfig leaves the hand-edited text in place.
        assertEquals("CUSTOM", json("lang.json").getAsJsonObject("languages").getAsJsonObject("zh_cn").get("flyEnabled").getAsString());
    }

    @Test
    void statusForSelfAndForAnotherPlayer() {
        run("join Alex", "op Alex", "join Bob", "xp Bob 30");
        assertHas(run("Bob: /fly status"), "[Bob] §6=== 飞行状态信息 ===", "[Bob] §6总经验值: 30 点", "[Bob] §6封禁状态: §a正常");
        // An op may read another player's status: 30 points at 1 a second gives 30 seconds.
        assertHas(run("Alex: /fly status Bob"), "[Alex] §6=== 玩家 Bob 的飞行状态信息 ===", "[Alex] §6剩余飞行时间: 30秒");
    }

    @Test
    void tabCompletesNamesWhitelistAndLanguages() {
        run("join Alex", "op Alex", "join Bob", "Alex: /fly whiteadd Carl");
        // whiteadd suggests online players in join order.
        assertHas(run("tab Alex: /fly whiteadd "), "[Alex tab] Alex, Bob");
        // whiteremove suggests whitelist entries, Carl included, who never joined.
        assertHas(run("tab Alex: /fly whiteremove "), "[Alex tab] Carl");
        // The newline shows en_us is the whole list for the prefix e.
        assertHas(run("tab Alex: /fly lang e"), "[Alex tab] en_us\n");
    }

    @Test
    void nonOpsGetOnlyFlyAndStatusAndTheConsoleNoFly() {
        run("join Bob", "xp Bob 10");
        // A non-op is offered only status after /fly.
        assertHas(run("tab Bob: /fly "), "[Bob tab] status\n");
        // Op-only nodes are hidden from Bob, so they read as unknown commands, while a bare status
        // and /fly still work.
        assertHas(run("Bob: /fly reload", "Bob: /fly status Bob", "Bob: /fly status", "Bob: /fly"),
                "[Bob] Unknown or incomplete command: fly reload", "[Bob] Unknown or incomplete command: fly status Bob",
                "[Bob] §6=== 飞行状态信息 ===", "[Bob] §a飞行模式已开启!");
        // The console is refused at fly itself, so both lines report the whole input. The newline
        // stops the first part matching inside the second.
        assertHas(run("/fly", "/fly reload"), "Unknown or incomplete command: fly\n", "Unknown or incomplete command: fly reload");
    }

    @Test
    void settingsFilesAreFilledRepairedAndKept() {
        // Partial files keep their values, and the missing keys are filled in and written back.
        write("galsazo.json", "{\"costPerSecond\": 4}");
        write("lang.json", "{\"languages\": {\"zh_cn\": {\"flyEnabled\": \"CUSTOM\"}}}");
        Hyskexpflymod.reloadConfig();
        assertEquals(4, json("galsazo.json").get("costPerSecond").getAsInt());
        assertTrue(json("galsazo.json").get("enableSurvivalFlight").getAsBoolean());
        assertEquals("CUSTOM", json("lang.json").getAsJsonObject("languages").getAsJsonObject("zh_cn").get("flyEnabled").getAsString());
        assertTrue(json("lang.json").getAsJsonObject("languages").getAsJsonObject("zh_cn").has("notEnoughExp"));
        // Unparsable JSON is replaced by defaults on the next load, so the cost returns to 1.
        write("galsazo.json", "not json {");
        Hyskexpflymod.reloadConfig();
        assertEquals(1, json("galsazo.json").get("costPerSecond").getAsInt());
    }

    @Test
    void datagenEntrypointIsDeclaredAndRuns() throws Exception {
        // The first fabric-datagen entrypoint must be the mod's generator.
        assertTrue(FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class).get(0)
                instanceof HyskexpflymodDataGenerator);
        // With this property set, the test expects Main.main to run data generation. Clearing it
        // in finally keeps it from later tests.
        System.setProperty("fabric-api.datagen", "true");
        try {
            assertHas(capture(() -> {
                try {
                    // Main.main declares IOException, which a Runnable cannot throw, so it is
                    // wrapped.
                    Main.main(new String[0]);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }), "Data generation finished");
        } finally {
            System.clearProperty("fabric-api.datagen");
        }
    }

    @Test
    void publicCallsForOtherCode() {
        run("join Alex", "xp Alex 100", "Alex: /fly");
        ServerPlayer alex = player("Alex");
        assertEquals(java.util.List.of(alex), ExperienceFlyManager.getFlyingPlayers(server));
        // Forcing the flag off creates the mismatch that forceStateRepair logs and corrects.
        alex.getAbilities().flying = false;
        assertHas(capture(() -> ExperienceFlyManager.forceStateRepair(alex)), "状态修复: 玩家 Alex 飞行状态不一致 (应该: true, 实际: false)");
        assertTrue(alex.getAbilities().flying);
        assertHas(capture(() -> ExperienceFlyManager.onPlayerDeath(alex)), "玩家死亡，自动关闭飞行模式: Alex");
        assertFalse(ExperienceFlyManager.isFlying(alex));
        // After the default setup, both config sections must report OK.
        assertHas(Hyskexpflymod.getConfigIntegrityReport(), "Main Config: OK", "Language Config: OK", "Supported Languages: ");
    }
}
