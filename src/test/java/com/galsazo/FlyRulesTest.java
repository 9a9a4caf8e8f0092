/*
 * Checks the rules beneath the jobs: total experience with its remaining-time text, name-or-UUID
 * matching in any case for bans and the whitelist, and the levels PermissionHelper gives the
 * console, an op and a plain player. Like the job tests, it drives the harness with console lines
 * and reads the printed output.
 */
package com.galsazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on. */
class FlyRulesTest extends ServerHarness {
    @Test
    void totalExperienceAcrossLevelBandsAndRemainingTimeFormats() {
        // At 1 point a second, seconds equal points. 75 shows as 1分15秒, and 3725 as 1小时2分, with
        // the leftover 5 seconds dropped once hours show.
        String[][] cases = {{"0", "0秒"}, {"45", "45秒"}, {"60", "1分"}, {"75", "1分15秒"}, {"550", "9分10秒"},
                {"3600", "1小时"}, {"3725", "1小时2分"}};
        for (String[] c : cases) {
            String name = "P" + c[0];
            assertHas(run("join " + name, "xp " + name + " " + c[0], name + ": /fly status"),
                    "[" + name + "] §6总经验值: " + c[0] + " 点", "[" + name + "] §6剩余飞行时间: " + c[1] + "\n");
        }
    }

    @Test
    void banAndWhitelistMatchNameOrUuidInAnyCase() {
        run("join Alex", "op Alex", "join Bob");
        String uuid = player("Bob").getUUID().toString().toUpperCase();
        // An upper-cased UUID still whitelists Bob, since matching ignores case.
        assertHas(run("Alex: /fly whiteadd " + uuid, "Bob: /fly"), "[Bob] §6剩余飞行时间: ∞");
        assertHas(run("Alex: /fly ban Bob", "Alex: /fly deban " + uuid, "Alex: /fly banlist"), "[Alex] §a封禁列表为空");
        // A ban written with only an upper-cased name must still match Bob.
        write("galsazo.json", "{\"bannedPlayers\": [{\"name\": \"BOB\", \"uuid\": \"\"}]}");
        assertHas(run("Alex: /fly reload", "Bob: /fly"), "[Bob] §c你已被禁止使用经验飞行功能!");
    }

    @Test
    void permissionLevelsOfConsoleOpAndPlayer() {
        run("join Alex", "op Alex", "join Bob");
        CommandSourceStack console = server.createCommandSourceStack();
        CommandSourceStack op = player("Alex").createCommandSourceStack();
        CommandSourceStack bob = player("Bob").createCommandSourceStack();
        assertEquals(4, PermissionHelper.getPermissionLevel(console));
        assertEquals(2, PermissionHelper.getPermissionLevel(op));
        assertEquals(0, PermissionHelper.getPermissionLevel(bob));
        // An op reports level 2 yet passes a level-4 check.
        assertTrue(PermissionHelper.hasPermission(console, 4) && PermissionHelper.hasPermission(op, 4));
        assertTrue(PermissionHelper.hasPermission(bob, 0));
        assertFalse(PermissionHelper.hasPermission(bob, 1));
        assertTrue(PermissionHelper.isConsoleOrCommandBlock(console));
        assertFalse(PermissionHelper.isConsoleOrCommandBlock(bob));
    }
}
