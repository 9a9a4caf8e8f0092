/*
 * Supplies the chat and console message templates for an experience-cost flight feature, stored
 * per language code and message key, with one code chosen as current. The constructor builds the
 * zh_cn and en_us packs. load() then makes the config folder, overlays lang.json, applies its
 * saved current language, tops up absent keys from a fresh built-in instance, and writes the file
 * back when it was missing, unreadable as JSON or incomplete. Every named getter goes through
 * getText, which tries the current pack, then zh_cn, then a "Missing translation" marker.
 * Templates keep brace placeholders that callers fill with replacePlaceholders.
 */
package com.galsazo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Holds a built-in message pack per language code and renders it from the current language. Packs
 * read from galsazo/lang.json under the Fabric config directory replace built-in packs of the
 * same code. Any keys those packs lack are then filled back in from the built-in defaults.
 */
public class LangConfig {
    /**
     * A single pretty-printing Gson instance is shared by every save, so lang.json is written
     * indented with one key per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, from the Fabric config directory. load() creates it if
     * absent, and save() writes straight into it, so a missing folder there only shows up as
     * save()'s logged IOException.
     */
    private static final File CONFIG_DIR = new File(
            FabricLoader.getInstance().getConfigDir().toFile(),
            "galsazo"
    );
    /**
     * The one path that load() reads and save() writes; nothing else in the class touches the
     * disk.
     */
    private static final File LANG_FILE = new File(CONFIG_DIR, "lang.json");

    // 语言配置数据
    private String currentLanguage = "zh_cn"; // 默认中文
    /**
     * Maps a language code to that pack's key-to-template map. Entries are only ever added or
     * replaced, never removed, so the zh_cn entry made by the constructor is always present, which
     * getText and getBaseLanguageKeys depend on. setCurrentLanguage accepts only codes found here,
     * so currentLanguage always names an entry. Iteration follows HashMap order, not insertion
     * order, which shows in listings and in the saved JSON.
     */
    private Map<String, Map<String, String>> languages = new HashMap<>();

    // 构造函数初始化语言数据
    public LangConfig() {
        // Every instance starts from the built-in packs alone, including the throwaway ones made
        // in updateMissingKeys and checkLanguageIntegrity. Only load() reads the file.
        initializeLanguages();
    }

    // 初始化所有语言数据
    private void initializeLanguages() {
        // 中文语言包
        Map<String, String> zh_cn = new HashMap<>();
        // A § followed by one character is a Minecraft formatting code that colours the text after
        // it. Several short entries, such as flyingNow or enabled, carry none.
        zh_cn.put("flyEnabled", "§a飞行模式已开启!");
        zh_cn.put("flyDisabled", "§c飞行模式已关闭");
        zh_cn.put("notEnoughExp", "§c你没有足够的经验点来开启飞行!");
        zh_cn.put("creativeModeError", "§c创造模式下无法使用经验飞行!");
        zh_cn.put("spectatorModeError", "§c旁观模式下无法使用经验飞行!");
        zh_cn.put("adventureModeError", "§c冒险模式下无法使用经验飞行!");
        zh_cn.put("bannedError", "§c你已被禁止使用经验飞行功能!");
        zh_cn.put("deathDetected", "§c检测到死亡事件，飞行模式已自动关闭!");
        zh_cn.put("configReloaded", "§a配置文件已重载!");
        // Brace tokens like {old} and {new} are left in the stored text and swapped by name later.
        // With old=1 and new=2, replacePlaceholders gives "§a经验消耗速率已更新: 1 → 2 点/秒".
        zh_cn.put("costUpdated", "§a经验消耗速率已更新: {old} → {new} 点/秒");
        zh_cn.put("costChangeBroadcast", "§6飞行经验消耗速率已调整为: §e{cost} 点/秒");

        // playerBannedOnline needs {player} and {uuid}, while playerBanned and playerBannedOffline
        // need only {player}.
        zh_cn.put("playerBanned", "§a已封禁玩家: {player}");
        zh_cn.put("playerBannedOnline", "§a已封禁玩家: {player} (UUID: {uuid})");
        zh_cn.put("playerBannedOffline", "§a已封禁玩家: {player} (名称)");
        zh_cn.put("playerUnbanned", "§a已解除封禁: {player}");
        zh_cn.put("banListEmpty", "§a封禁列表为空");
        zh_cn.put("banListHeader", "§6=== 被封禁的玩家列表 ===");
        zh_cn.put("banListFooter", "§6总计: {count} 个玩家");
        zh_cn.put("playerNotFound", "§c未找到被封禁的玩家: {player}");
        zh_cn.put("flyStatusHeader", "§6=== 飞行状态信息 ===");
        zh_cn.put("gameMode", "§6游戏模式: {mode}");
        zh_cn.put("flyMode", "§6飞行模式: {status}");
        zh_cn.put("flyState", "§6飞行状态: {state}");
        zh_cn.put("expLevel", "§6经验等级: Lv.{level}");
        zh_cn.put("totalExp", "§6总经验值: {exp} 点");
        zh_cn.put("expCost", "§6经验消耗: {cost} 点/秒");
        zh_cn.put("remainingTime", "§6剩余飞行时间: {time}");
        zh_cn.put("banStatus", "§6封禁状态: {status}");
        zh_cn.put("flyingNow", "飞行中");
        zh_cn.put("landed", "已降落");
        zh_cn.put("enabled", "开启");
        zh_cn.put("disabled", "关闭");
        zh_cn.put("normal", "§a正常");
        zh_cn.put("banned", "§c已封禁");

        // Each of the three display templates takes a single {time} value and differs from the
        // others only in colour and wording.
        zh_cn.put("flyingDisplay", "§a飞行中 - 剩余时间: {time}");
        zh_cn.put("landedDisplay", "§e已降落 - 剩余时间: {time}");
        zh_cn.put("expUpdateDisplay", "§e经验更新 - 剩余时间: {time}");
        zh_cn.put("takeoffMessage", "§a已起飞，开始消耗经验值");
        zh_cn.put("landMessage", "§e已降落，停止消耗经验值");
        zh_cn.put("creativePaused", "§6创造模式下经验飞行已暂停");
        zh_cn.put("spectatorPaused", "§6旁观模式下经验飞行已暂停");
        zh_cn.put("adventureAutoDisabled", "§c检测到冒险模式，飞行模式已自动关闭!");
        zh_cn.put("survivalAutoDisabled", "§6检测到切换回生存模式，飞行已自动关闭");
        zh_cn.put("forceDisabled", "§c飞行功能已被管理员禁止!");
        zh_cn.put("flyInstructions", "§6操作方式:");
        zh_cn.put("instructionSpace", "§6- §b空格键§6: 上升");
        zh_cn.put("instructionShift", "§6- §bShift键§6: 下降");
        zh_cn.put("instructionDoubleSpace", "§6- §b双击空格键§6: 起飞/降落切换");
        zh_cn.put("flyTip", "§e提示: 系统会自动检测经验值变化并更新剩余时间");
        zh_cn.put("flyRestored", "§a飞行状态已恢复!");
        zh_cn.put("autoRestoreFlying", "§a已自动恢复飞行状态!");
        zh_cn.put("doubleSpaceTip", "§e提示: 双击空格键可以起飞");
        zh_cn.put("queryHeader", "§6=== 飞行玩家查询结果 ===");
        zh_cn.put("queryTotalEnabled", "§a总开启飞行玩家: {count} 人");
        zh_cn.put("queryFlyingNow", "§b飞行中玩家 ({count}人):");
        zh_cn.put("queryLanded", "§e降落中玩家 ({count}人):");
        zh_cn.put("queryPlayerEntry", "  §7- {player}");
        zh_cn.put("queryNoFlyingPlayers", "§c当前没有玩家开启飞行模式");
        zh_cn.put("queryNoPlayersFlying", "§c当前没有玩家在飞行状态");
        zh_cn.put("queryNoPlayersLanded", "§c当前没有玩家在降落状态");
        zh_cn.put("survivalFlightDisabled", "§c生存模式飞行功能已被服务器禁用!");
        zh_cn.put("survivalFlightEnabled", "§a生存模式飞行功能已启用");
        zh_cn.put("survivalFlightDisabledAdmin", "§c生存模式飞行功能已禁用");

        // 游戏模式名称
        zh_cn.put("creative", "创造");
        zh_cn.put("survival", "生存");
        zh_cn.put("adventure", "冒险");
        zh_cn.put("spectator", "旁观");
        zh_cn.put("unknown", "未知");

        // 封禁信息格式
        zh_cn.put("banInfoName", "§c- {name} §7(名称封禁)");
        zh_cn.put("banInfoUUID", "§c- {name} §7(UUID: {uuid})");
        zh_cn.put("banTimeFormat", " §8[封禁时间: {time}]");

        // 调试信息
        zh_cn.put("debugHeader", "§6=== 飞行调试信息 ===");
        zh_cn.put("debugFlightEnabled", "§a飞行模式: 开启");
        zh_cn.put("debugFlightDisabled", "§c飞行模式: 关闭");
        zh_cn.put("debugActuallyFlying", "§a实际飞行: 是");
        zh_cn.put("debugNotFlying", "§c实际飞行: 否");
        zh_cn.put("debugMayFly", "§a允许飞行: 是");
        zh_cn.put("debugMayNotFly", "§c允许飞行: 否");
        zh_cn.put("debugOtherPlayer", "§6正在查看玩家 {player} 的调试信息:");
        zh_cn.put("flyStatusOtherPlayer", "§6正在查看玩家 {player} 的飞行状态:");
        zh_cn.put("permissionDenied", "§c你没有权限查看其他玩家的飞行信息!");

        // 飞行系统错误/修复消息
        zh_cn.put("systemError", "§c飞行系统异常，已自动关闭飞行模式");
        zh_cn.put("stateRepaired", "§a飞行状态已修复");
        zh_cn.put("stateInconsistent", "§c飞行状态不一致");

        // 调试状态信息
        zh_cn.put("debugFlightModeEnabled", "飞行模式开启");
        zh_cn.put("debugActualFlightState", "实际飞行状态");
        zh_cn.put("debugAllowedFlight", "允许飞行");
        zh_cn.put("debugBannedStatus", "被封禁");
        zh_cn.put("debugSurvivalFlightEnabled", "生存飞行启用");
        zh_cn.put("debugRecordedExpLevel", "记录的经验等级");
        zh_cn.put("debugRecordedTotalExp", "记录的总经验");
        zh_cn.put("debugLastGameMode", "上次游戏模式");

        // 经验值单位
        zh_cn.put("expPoints", "点");
        zh_cn.put("expCostPerSecond", "点/秒");
        // Two placeholders share one line: level=5 and exp=120 render "Lv.5 | 120点".
        zh_cn.put("expLevelDisplay", "Lv.{level} | {exp}点");

        // 时间单位
        zh_cn.put("timeSeconds", "秒");
        zh_cn.put("timeMinutes", "分");
        // timeMinutesSeconds and timeHoursMinutes are full templates with two placeholders each,
        // whereas timeSeconds, timeMinutes and timeHours are bare unit suffixes. minutes=2 and
        // seconds=5 give "2分5秒".
        zh_cn.put("timeMinutesSeconds", "{minutes}分{seconds}秒");
        zh_cn.put("timeHours", "小时");
        zh_cn.put("timeHoursMinutes", "{hours}小时{minutes}分");

        // 控制台消息
        zh_cn.put("consoleFlightEnabled", "已启用飞行能力: mayfly={mayfly}, flying={flying}");
        zh_cn.put("consoleFlightRestored", "已恢复飞行能力 for player: {player}, flying={flying}");
        zh_cn.put("consoleSafetyCheckBanned", "安全检测: 玩家 {player} 被封禁，强制关闭飞行");
        zh_cn.put("consoleSafetyCheckDisabled", "安全检测: 生存模式飞行被禁用，强制关闭玩家 {player} 的飞行");
        zh_cn.put("consoleSafetyCheckGameMode", "安全检测: 玩家 {player} 的游戏模式不允许飞行，强制关闭");
        zh_cn.put("consoleSafetyCheckInconsistent", "安全检测: 玩家 {player} 在飞行状态但没有开启飞行模式，强制降落");
        zh_cn.put("consoleSafetyCheckNoExp", "安全检测: 玩家 {player} 经验值不足，强制关闭飞行");
        zh_cn.put("consoleExpDeductionWarning", "警告: 玩家 {player} 的经验扣除间隔异常: {time}ms");
        zh_cn.put("consoleStateRepair", "状态修复: 玩家 {player} 飞行状态不一致 (应该: {should}, 实际: {actual})");
        zh_cn.put("consoleStateRestored", "已恢复飞行状态");
        zh_cn.put("consoleStateClosed", "已关闭异常飞行状态");
        zh_cn.put("consoleDeathDetected", "玩家死亡，自动关闭飞行模式: {player}");

        // 骑乘检测消息
        zh_cn.put("ridingAutoDisabled", "§6检测到骑乘状态，飞行模式已暂停");
        zh_cn.put("ridingResume", "§a已退出骑乘状态，飞行模式已自动恢复!");
        zh_cn.put("consoleRidingDetected", "骑乘检测: 玩家 {player} 开始骑乘 {vehicle}，暂停飞行");
        zh_cn.put("consoleRidingResume", "骑乘检测: 玩家 {player} 退出骑乘，飞行模式已恢复");

        // 语言系统
        zh_cn.put("languageChanged", "§a语言已切换到: {language}");
        zh_cn.put("currentLanguage", "§a当前语言: {language}");
        zh_cn.put("languageNotSupported", "§c不支持的语言: {language}");

        // 调试信息语言化
        zh_cn.put("debugPlayer", "- 玩家: ");
        zh_cn.put("debugUUID", "- UUID: ");
        zh_cn.put("debugGameMode", "- 游戏模式: ");
        zh_cn.put("debugExpLevel", "- 经验等级: ");
        zh_cn.put("debugTotalExp", "- 总经验值: ");
        zh_cn.put("debugRidingPaused", "- 骑乘暂停状态: ");
        // Same text as consoleStateRepair, but under its own key, so editing one of them in
        // lang.json leaves the other as it was.
        zh_cn.put("debugStateRepair", "状态修复: 玩家 {player} 飞行状态不一致 (应该: {should}, 实际: {actual})");
        zh_cn.put("debugFlightStatusInfo", "飞行状态调试信息:");

        // 配置检查消息
        zh_cn.put("configCheckHeader", "§e=== 配置完整性检查 ===");
        zh_cn.put("configCheckMainConfig", "§a主配置文件: 正常");
        zh_cn.put("configCheckMainConfigMissing", "§c主配置文件: 缺失");
        zh_cn.put("configCheckLangConfig", "§a语言配置: 正常");
        zh_cn.put("configCheckLangConfigMissing", "§c语言配置: 缺失");
        zh_cn.put("configCheckSupportedLangs", "§6支持的语言: {languages}");
        // Takes {lang} and {count}. Note that the name here is {lang}, while the language-system
        // entries use {language}, so callers must pass the matching name or the token stays in the
        // output.
        zh_cn.put("configCheckLangMissingKeys", "§e语言 '{lang}' 缺失键: {count}");
        zh_cn.put("configCheckLangComplete", "§a语言 '{lang}': 完整");
        zh_cn.put("configUpdateSuccess", "§a配置已检查并更新完成!");
        zh_cn.put("configUpdateNoChange", "§a所有配置都是最新的，无需更新");
        zh_cn.put("configUpdateMainUpdated", "§a主配置已更新");
        zh_cn.put("configUpdateLangUpdated", "§a语言配置已更新");
        zh_cn.put("configUpdateBothUpdated", "§a主配置和语言配置都已更新");

        // 强制禁用消息
        zh_cn.put("forceDisabledMultiple", "§c已强制关闭 {count} 名生存模式玩家的飞行!");

        // 白名单消息
        zh_cn.put("whiteAddSuccess", "§a已添加玩家 {player} 到白名单，该玩家将永久飞行！");
        // Both whitelist outcome templates take {player}. whiteListHeader and whiteListEmpty take
        // none.
        zh_cn.put("whiteAddFailed", "§c玩家 {player} 已在白名单中！");
        zh_cn.put("whiteRemoveSuccess", "§a已从白名单移除玩家 {player}");
        zh_cn.put("whiteRemoveFailed", "§c玩家 {player} 不在白名单中！");
        zh_cn.put("whiteListHeader", "§6=== 白名单玩家列表 ===");
        zh_cn.put("whiteListEmpty", "§a白名单为空");


        // 英文语言包
        Map<String, String> en_us = new HashMap<>();
        // English pack. When an en_us key is absent, getText falls back to zh_cn rather than to
        // any English text, so a key present only in zh_cn shows Chinese while en_us is current.
        en_us.put("flyEnabled", "§aFlight mode enabled!");
        en_us.put("flyDisabled", "§cFlight mode disabled");
        en_us.put("notEnoughExp", "§cYou don't have enough experience points to fly!");
        en_us.put("creativeModeError", "§cCannot use experience flight in Creative mode!");
        en_us.put("spectatorModeError", "§cCannot use experience flight in Spectator mode!");
        en_us.put("adventureModeError", "§cCannot use experience flight in Adventure mode!");
        en_us.put("bannedError", "§cYou are banned from using experience flight!");
        en_us.put("deathDetected", "§cDeath detected, flight mode automatically disabled!");
        en_us.put("configReloaded", "§aConfiguration reloaded!");
        // Uses the same {old}/{new} names as the zh_cn entry, so one replacePlaceholders call
        // serves either language.
        en_us.put("costUpdated", "§aExperience cost rate updated: {old} → {new} points/sec");
        en_us.put("costChangeBroadcast", "§6Flight experience cost rate changed to: §e{cost} points/sec");

        en_us.put("playerBanned", "§aBanned player: {player}");
        en_us.put("playerBannedOnline", "§aBanned player: {player} (UUID: {uuid})");
        en_us.put("playerBannedOffline", "§aBanned player: {player} (name)");
        en_us.put("playerUnbanned", "§aUnbanned: {player}");
        en_us.put("banListEmpty", "§aBan list is empty");
        en_us.put("banListHeader", "§6=== Banned Players List ===");
        en_us.put("banListFooter", "§6Total: {count} players");
        en_us.put("playerNotFound", "§cBanned player not found: {player}");
        en_us.put("flyStatusHeader", "§6=== Flight Status Information ===");
        en_us.put("gameMode", "§6Game Mode: {mode}");
        en_us.put("flyMode", "§6Flight Mode: {status}");
        en_us.put("flyState", "§6Flight State: {state}");
        en_us.put("expLevel", "§6Experience Level: Lv.{level}");
        en_us.put("totalExp", "§6Total Experience: {exp} points");
        en_us.put("expCost", "§6Experience Cost: {cost} points/sec");
        en_us.put("remainingTime", "§6Remaining Flight Time: {time}");
        en_us.put("banStatus", "§6Ban Status: {status}");
        en_us.put("flyingNow", "Flying");
        en_us.put("landed", "Landed");
        en_us.put("enabled", "Enabled");
        en_us.put("disabled", "Disabled");
        en_us.put("normal", "§aNormal");
        en_us.put("banned", "§cBanned");

        en_us.put("flyingDisplay", "§aFlying - Time left: {time}");
        en_us.put("landedDisplay", "§eLanded - Time left: {time}");
        en_us.put("expUpdateDisplay", "§eExperience updated - Time left: {time}");
        en_us.put("takeoffMessage", "§aTakeoff, started consuming experience");
        en_us.put("landMessage", "§eLanded, stopped consuming experience");
        en_us.put("creativePaused", "§6Experience flight paused in Creative mode");
        en_us.put("spectatorPaused", "§6Experience flight paused in Spectator mode");
        en_us.put("adventureAutoDisabled", "§cAdventure mode detected, flight mode automatically disabled!");
        en_us.put("survivalAutoDisabled", "§6Switched back to Survival mode, flight automatically disabled");
        en_us.put("forceDisabled", "§cFlight function has been disabled by administrator!");
        en_us.put("flyInstructions", "§6Controls:");
        en_us.put("instructionSpace", "§6- §bSpace§6: Ascend");
        en_us.put("instructionShift", "§6- §bShift§6: Descend");
        en_us.put("instructionDoubleSpace", "§6- §bDouble Space§6: Toggle takeoff/landing");
        en_us.put("flyTip", "§eTip: System automatically detects experience changes and updates remaining time");
        en_us.put("flyRestored", "§aFlight status restored!");
        en_us.put("autoRestoreFlying", "§aFlight state automatically restored!");
        en_us.put("doubleSpaceTip", "§eTip: Double tap space to take off");
        en_us.put("queryHeader", "§6=== Flying Players Query Result ===");
        en_us.put("queryTotalEnabled", "§aTotal flying players: {count}");
        en_us.put("queryFlyingNow", "§bCurrently flying players ({count}):");
        en_us.put("queryLanded", "§eCurrently landed players ({count}):");
        en_us.put("queryPlayerEntry", "  §7- {player}");
        en_us.put("queryNoFlyingPlayers", "§cNo players have flight mode enabled");
        en_us.put("queryNoPlayersFlying", "§cNo players are currently flying");
        en_us.put("queryNoPlayersLanded", "§cNo players are currently landed");
        en_us.put("survivalFlightDisabled", "§cSurvival mode flight has been disabled on this server!");
        en_us.put("survivalFlightEnabled", "§aSurvival mode flight enabled");
        en_us.put("survivalFlightDisabledAdmin", "§cSurvival mode flight disabled");

        // Game mode names
        en_us.put("creative", "Creative");
        en_us.put("survival", "Survival");
        en_us.put("adventure", "Adventure");
        en_us.put("spectator", "Spectator");
        en_us.put("unknown", "Unknown");

        // Ban information format
        en_us.put("banInfoName", "§c- {name} §7(Name ban)");
        en_us.put("banInfoUUID", "§c- {name} §7(UUID: {uuid})");
        en_us.put("banTimeFormat", " §8[Banned at: {time}]");

        // Debug information
        en_us.put("debugHeader", "§6=== Flight Debug Information ===");
        en_us.put("debugFlightEnabled", "§aFlight Mode: Enabled");
        en_us.put("debugFlightDisabled", "§cFlight Mode: Disabled");
        en_us.put("debugActuallyFlying", "§aActually Flying: Yes");
        en_us.put("debugNotFlying", "§cActually Flying: No");
        en_us.put("debugMayFly", "§aMay Fly: Yes");
        en_us.put("debugMayNotFly", "§cMay Fly: No");
        en_us.put("debugOtherPlayer", "§6Viewing debug info for player {player}:");
        en_us.put("flyStatusOtherPlayer", "§6Viewing flight status for player {player}:");
        en_us.put("permissionDenied", "§cYou don't have permission to view other players' flight info!");

        // Flight system messages
        en_us.put("systemError", "§cFlight system error, flight mode automatically disabled");
        en_us.put("stateRepaired", "§aFlight state repaired");
        en_us.put("stateInconsistent", "§cFlight state inconsistent");

        // Debug status information
        en_us.put("debugFlightModeEnabled", "Flight Mode Enabled");
        en_us.put("debugActualFlightState", "Actual Flight State");
        en_us.put("debugAllowedFlight", "Allowed to Fly");
        en_us.put("debugBannedStatus", "Banned");
        en_us.put("debugSurvivalFlightEnabled", "Survival Flight Enabled");
        en_us.put("debugRecordedExpLevel", "Recorded Experience Level");
        en_us.put("debugRecordedTotalExp", "Recorded Total Experience");
        en_us.put("debugLastGameMode", "Last Game Mode");

        // Experience value units
        en_us.put("expPoints", "points");
        en_us.put("expCostPerSecond", "points/sec");
        en_us.put("expLevelDisplay", "Lv.{level} | {exp}pts");

        // Time units
        en_us.put("timeSeconds", "s");
        en_us.put("timeMinutes", "m");
        // The English time templates drop the spaces: minutes=2 and seconds=5 render "2m5s".
        en_us.put("timeMinutesSeconds", "{minutes}m{seconds}s");
        en_us.put("timeHours", "h");
        en_us.put("timeHoursMinutes", "{hours}h{minutes}m");

        // Console messages
        en_us.put("consoleFlightEnabled", "Enabled flight ability: mayfly={mayfly}, flying={flying}");
        en_us.put("consoleFlightRestored", "Restored flight ability for player: {player}, flying={flying}");
        en_us.put("consoleSafetyCheckBanned", "Safety check: Player {player} is banned, forcing flight off");
        en_us.put("consoleSafetyCheckDisabled", "Safety check: Survival flight disabled, forcing flight off for player {player}");
        en_us.put("consoleSafetyCheckGameMode", "Safety check: Player {player}'s game mode doesn't allow flight, forcing off");
        en_us.put("consoleSafetyCheckInconsistent", "Safety check: Player {player} is flying but flight mode not enabled, forcing landing");
        en_us.put("consoleSafetyCheckNoExp", "Safety check: Player {player} has insufficient experience, forcing flight off");
        en_us.put("consoleExpDeductionWarning", "Warning: Player {player} has abnormal experience deduction interval: {time}ms");
        en_us.put("consoleStateRepair", "State repair: Player {player} flight state inconsistent (should: {should}, actual: {actual})");
        en_us.put("consoleStateRestored", "Restored flight state");
        en_us.put("consoleStateClosed", "Closed abnormal flight state");
        en_us.put("consoleDeathDetected", "Player death detected, automatically disabled flight mode: {player}");

        // Riding detection messages
        en_us.put("ridingAutoDisabled", "§6Riding detected, flight mode paused");
        en_us.put("ridingResume", "§aStopped riding, flight mode automatically restored!");
        en_us.put("consoleRidingDetected", "Riding detected: Player {player} started riding {vehicle}, pausing flight");
        en_us.put("consoleRidingResume", "Riding detected: Player {player} stopped riding, flight mode restored");

        // Language system
        en_us.put("languageChanged", "§aLanguage changed to: {language}");
        en_us.put("currentLanguage", "§aCurrent language: {language}");
        en_us.put("languageNotSupported", "§cUnsupported language: {language}");

        // Debug information localization
        en_us.put("debugPlayer", "- Player: ");
        en_us.put("debugUUID", "- UUID: ");
        en_us.put("debugGameMode", "- Game Mode: ");
        en_us.put("debugExpLevel", "- Experience Level: ");
        en_us.put("debugTotalExp", "- Total Experience: ");
        en_us.put("debugRidingPaused", "- Riding Paused Status: ");
        en_us.put("debugStateRepair", "State repair: Player {player} flight state inconsistent (should: {should}, actual: {actual})");
        en_us.put("debugFlightStatusInfo", "Flight Status Debug Information:");

        // Configuration check messages
        en_us.put("configCheckHeader", "§e=== Configuration Integrity Check ===");
        en_us.put("configCheckMainConfig", "§aMain Config: OK");
        en_us.put("configCheckMainConfigMissing", "§cMain Config: MISSING");
        en_us.put("configCheckLangConfig", "§aLanguage Config: OK");
        en_us.put("configCheckLangConfigMissing", "§cLanguage Config: MISSING");
        en_us.put("configCheckSupportedLangs", "§6Supported Languages: {languages}");
        en_us.put("configCheckLangMissingKeys", "§eLanguage '{lang}' missing keys: {count}");
        en_us.put("configCheckLangComplete", "§aLanguage '{lang}': Complete");
        en_us.put("configUpdateSuccess", "§aConfigurations have been checked and updated!");
        en_us.put("configUpdateNoChange", "§aAll configurations are up to date, no update needed");
        en_us.put("configUpdateMainUpdated", "§aMain configuration updated");
        en_us.put("configUpdateLangUpdated", "§aLanguage configuration updated");
        en_us.put("configUpdateBothUpdated", "§aBoth main and language configurations updated");

        // Force disable messages
        en_us.put("forceDisabledMultiple", "§cForcefully disabled flight for {count} survival mode players!");

        // Whitelist messages
        en_us.put("whiteAddSuccess", "§aAdded player {player} to whitelist, they can fly forever!");
        en_us.put("whiteAddFailed", "§cPlayer {player} is already in whitelist!");
        en_us.put("whiteRemoveSuccess", "§aRemoved player {player} from whitelist");
        en_us.put("whiteRemoveFailed", "§cPlayer {player} is not in whitelist!");
        en_us.put("whiteListHeader", "§6=== Whitelisted Players ===");
        en_us.put("whiteListEmpty", "§aWhitelist is empty");

        // 存储语言包
        languages.put("zh_cn", zh_cn);
        languages.put("en_us", en_us);
    }

    // 获取当前语言
    public String getCurrentLanguage() {
        return currentLanguage;
    }

    // 设置语言
    public void setCurrentLanguage(String language) {
        // Unknown codes are ignored without any signal, so a caller that must report failure
        // should check isLanguageSupported first. Only the in-memory choice changes; lang.json
        // keeps the old code until save() runs.
        if (languages.containsKey(language)) {
            this.currentLanguage = language;
        }
    }

    // 以下是所有语言文本的getter方法，根据当前语言返回相应文本
    public String getFlyEnabled() { return getText("flyEnabled"); }
    /**
     * Each getter returns the raw template for one key, placeholders intact. The lookup runs again
     * on every call, so a language switch takes effect on the next call with nothing cached.
     */
    public String getFlyDisabled() { return getText("flyDisabled"); }
    public String getNotEnoughExp() { return getText("notEnoughExp"); }
    public String getCreativeModeError() { return getText("creativeModeError"); }
    public String getSpectatorModeError() { return getText("spectatorModeError"); }
    public String getAdventureModeError() { return getText("adventureModeError"); }
    public String getBannedError() { return getText("bannedError"); }
    public String getDeathDetected() { return getText("deathDetected"); }
    public String getConfigReloaded() { return getText("configReloaded"); }
    /**
     * Returns the template with {old} and {new} still unfilled.
     */
    public String getCostUpdated() { return getText("costUpdated"); }
    public String getCostChangeBroadcast() { return getText("costChangeBroadcast"); }

    public String getPlayerBanned() { return getText("playerBanned"); }
    public String getPlayerBannedOnline() { return getText("playerBannedOnline"); }
    public String getPlayerBannedOffline() { return getText("playerBannedOffline"); }
    public String getPlayerUnbanned() { return getText("playerUnbanned"); }
    public String getBanListEmpty() { return getText("banListEmpty"); }
    public String getBanListHeader() { return getText("banListHeader"); }
    /**
     * Template holding a {count} placeholder for the number of banned entries listed.
     */
    public String getBanListFooter() { return getText("banListFooter"); }
    public String getPlayerNotFound() { return getText("playerNotFound"); }
    public String getFlyStatusHeader() { return getText("flyStatusHeader"); }
    /**
     * Takes {mode}. The game-mode name getters further down supply plain words that fit it.
     */
    public String getGameMode() { return getText("gameMode"); }
    public String getFlyMode() { return getText("flyMode"); }
    public String getFlyState() { return getText("flyState"); }
    public String getExpLevel() { return getText("expLevel"); }
    public String getTotalExp() { return getText("totalExp"); }
    public String getExpCost() { return getText("expCost"); }
    public String getRemainingTime() { return getText("remainingTime"); }
    public String getBanStatus() { return getText("banStatus"); }
    public String getFlyingNow() { return getText("flyingNow"); }
    public String getLanded() { return getText("landed"); }
    public String getEnabled() { return getText("enabled"); }
    public String getDisabled() { return getText("disabled"); }
    /**
     * normal and banned carry their own colour codes, unlike enabled and disabled just above.
     */
    public String getNormal() { return getText("normal"); }
    public String getBanned() { return getText("banned"); }

    public String getFlyingDisplay() { return getText("flyingDisplay"); }
    public String getLandedDisplay() { return getText("landedDisplay"); }
    public String getExpUpdateDisplay() { return getText("expUpdateDisplay"); }
    public String getTakeoffMessage() { return getText("takeoffMessage"); }
    public String getLandMessage() { return getText("landMessage"); }
    public String getCreativePaused() { return getText("creativePaused"); }
    public String getSpectatorPaused() { return getText("spectatorPaused"); }
    public String getAdventureAutoDisabled() { return getText("adventureAutoDisabled"); }
    public String getSurvivalAutoDisabled() { return getText("survivalAutoDisabled"); }
    public String getForceDisabled() { return getText("forceDisabled"); }
    public String getFlyInstructions() { return getText("flyInstructions"); }
    public String getInstructionSpace() { return getText("instructionSpace"); }
    public String getInstructionShift() { return getText("instructionShift"); }
    public String getInstructionDoubleSpace() { return getText("instructionDoubleSpace"); }
    public String getFlyTip() { return getText("flyTip"); }
    public String getFlyRestored() { return getText("flyRestored"); }
    public String getAutoRestoreFlying() { return getText("autoRestoreFlying"); }
    public String getDoubleSpaceTip() { return getText("doubleSpaceTip"); }
    public String getQueryHeader() { return getText("queryHeader"); }
    public String getQueryTotalEnabled() { return getText("queryTotalEnabled"); }
    public String getQueryFlyingNow() { return getText("queryFlyingNow"); }
    public String getQueryLanded() { return getText("queryLanded"); }
    /**
     * Per-entry template with {player}. The two leading spaces are part of the stored text.
     */
    public String getQueryPlayerEntry() { return getText("queryPlayerEntry"); }
    public String getQueryNoFlyingPlayers() { return getText("queryNoFlyingPlayers"); }
    public String getQueryNoPlayersFlying() { return getText("queryNoPlayersFlying"); }
    public String getQueryNoPlayersLanded() { return getText("queryNoPlayersLanded"); }
    public String getSurvivalFlightDisabled() { return getText("survivalFlightDisabled"); }
    public String getSurvivalFlightEnabled() { return getText("survivalFlightEnabled"); }
    public String getSurvivalFlightDisabledAdmin() { return getText("survivalFlightDisabledAdmin"); }
    /**
     * Plain mode names with no § codes, so they take the colour of whatever template they are
     * inserted into.
     */
    public String getCreative() { return getText("creative"); }
    public String getSurvival() { return getText("survival"); }
    public String getAdventure() { return getText("adventure"); }
    public String getSpectator() { return getText("spectator"); }
    public String getUnknown() { return getText("unknown"); }
    public String getBanInfoName() { return getText("banInfoName"); }
    /**
     * Needs both {name} and {uuid} filled. banTimeFormat next takes {time} and begins with a
     * space.
     */
    public String getBanInfoUUID() { return getText("banInfoUUID"); }
    public String getBanTimeFormat() { return getText("banTimeFormat"); }
    public String getDebugHeader() { return getText("debugHeader"); }
    public String getDebugFlightEnabled() { return getText("debugFlightEnabled"); }
    public String getDebugFlightDisabled() { return getText("debugFlightDisabled"); }
    public String getDebugActuallyFlying() { return getText("debugActuallyFlying"); }
    public String getDebugNotFlying() { return getText("debugNotFlying"); }
    public String getDebugMayFly() { return getText("debugMayFly"); }
    public String getDebugMayNotFly() { return getText("debugMayNotFly"); }
    public String getDebugOtherPlayer() { return getText("debugOtherPlayer"); }
    public String getFlyStatusOtherPlayer() { return getText("flyStatusOtherPlayer"); }
    public String getPermissionDenied() { return getText("permissionDenied"); }
    public String getSystemError() { return getText("systemError"); }
    public String getStateRepaired() { return getText("stateRepaired"); }
    public String getStateInconsistent() { return getText("stateInconsistent"); }

    // 调试状态信息
    public String getDebugFlightModeEnabled() { return getText("debugFlightModeEnabled"); }
    public String getDebugActualFlightState() { return getText("debugActualFlightState"); }
    public String getDebugAllowedFlight() { return getText("debugAllowedFlight"); }
    public String getDebugBannedStatus() { return getText("debugBannedStatus"); }
    public String getDebugSurvivalFlightEnabled() { return getText("debugSurvivalFlightEnabled"); }
    public String getDebugRecordedExpLevel() { return getText("debugRecordedExpLevel"); }
    public String getDebugRecordedTotalExp() { return getText("debugRecordedTotalExp"); }
    public String getDebugLastGameMode() { return getText("debugLastGameMode"); }

    // 经验值单位
    public String getExpPoints() { return getText("expPoints"); }
    public String getExpCostPerSecond() { return getText("expCostPerSecond"); }
    /**
     * A two-placeholder template, not a bare unit like the two getters above it.
     */
    public String getExpLevelDisplay() { return getText("expLevelDisplay"); }

    // 时间单位
    public String getTimeSeconds() { return getText("timeSeconds"); }
    public String getTimeMinutes() { return getText("timeMinutes"); }
    /**
     * Needs {minutes} and {seconds}. The single-unit getters around it return suffixes with no
     * placeholders.
     */
    public String getTimeMinutesSeconds() { return getText("timeMinutesSeconds"); }
    public String getTimeHours() { return getText("timeHours"); }
    public String getTimeHoursMinutes() { return getText("timeHoursMinutes"); }

    // 控制台消息
    public String getConsoleFlightEnabled() { return getText("consoleFlightEnabled"); }
    public String getConsoleFlightRestored() { return getText("consoleFlightRestored"); }
    public String getConsoleSafetyCheckBanned() { return getText("consoleSafetyCheckBanned"); }
    public String getConsoleSafetyCheckDisabled() { return getText("consoleSafetyCheckDisabled"); }
    public String getConsoleSafetyCheckGameMode() { return getText("consoleSafetyCheckGameMode"); }
    public String getConsoleSafetyCheckInconsistent() { return getText("consoleSafetyCheckInconsistent"); }
    public String getConsoleSafetyCheckNoExp() { return getText("consoleSafetyCheckNoExp"); }
    public String getConsoleExpDeductionWarning() { return getText("consoleExpDeductionWarning"); }
    /**
     * Needs {player}, {should} and {actual}.
     */
    public String getConsoleStateRepair() { return getText("consoleStateRepair"); }
    public String getConsoleStateRestored() { return getText("consoleStateRestored"); }
    public String getConsoleStateClosed() { return getText("consoleStateClosed"); }
    public String getConsoleDeathDetected() { return getText("consoleDeathDetected"); }

    // 骑乘检测消息
    public String getRidingAutoDisabled() { return getText("ridingAutoDisabled"); }
    public String getRidingResume() { return getText("ridingResume"); }
    public String getConsoleRidingDetected() { return getText("consoleRidingDetected"); }
    public String getConsoleRidingResume() { return getText("consoleRidingResume"); }

    // 语言系统
    public String getLanguageChanged() { return getText("languageChanged"); }
    /**
     * Distinct from getCurrentLanguage, which returns the code. This one returns the message
     * stored under the key currentLanguage inside the active pack, not the top-level
     * currentLanguage field of lang.json.
     */
    public String getCurrentLanguageText() { return getText("currentLanguage"); }
    public String getLanguageNotSupported() { return getText("languageNotSupported"); }

    // 调试信息语言化
    public String getDebugPlayer() { return getText("debugPlayer"); }
    public String getDebugUUID() { return getText("debugUUID"); }
    public String getDebugGameMode() { return getText("debugGameMode"); }
    public String getDebugExpLevel() { return getText("debugExpLevel"); }
    public String getDebugTotalExp() { return getText("debugTotalExp"); }
    public String getDebugRidingPaused() { return getText("debugRidingPaused"); }
    public String getDebugStateRepair() { return getText("debugStateRepair"); }
    public String getDebugFlightStatusInfo() { return getText("debugFlightStatusInfo"); }

    // 配置检查消息
    public String getConfigCheckHeader() { return getText("configCheckHeader"); }
    public String getConfigCheckMainConfig() { return getText("configCheckMainConfig"); }
    public String getConfigCheckMainConfigMissing() { return getText("configCheckMainConfigMissing"); }
    public String getConfigCheckLangConfig() { return getText("configCheckLangConfig"); }
    public String getConfigCheckLangConfigMissing() { return getText("configCheckLangConfigMissing"); }
    public String getConfigCheckSupportedLangs() { return getText("configCheckSupportedLangs"); }
    /**
     * Uses the {lang} placeholder rather than {language}.
     */
    public String getConfigCheckLangMissingKeys() { return getText("configCheckLangMissingKeys"); }
    public String getConfigCheckLangComplete() { return getText("configCheckLangComplete"); }
    public String getConfigUpdateSuccess() { return getText("configUpdateSuccess"); }
    public String getConfigUpdateNoChange() { return getText("configUpdateNoChange"); }
    public String getConfigUpdateMainUpdated() { return getText("configUpdateMainUpdated"); }
    public String getConfigUpdateLangUpdated() { return getText("configUpdateLangUpdated"); }
    public String getConfigUpdateBothUpdated() { return getText("configUpdateBothUpdated"); }

    // 强制禁用消息
    public String getForceDisabledMultiple() { return getText("forceDisabledMultiple"); }

    // 白名单消息
    public String getWhiteAddSuccess() { return getText("whiteAddSuccess"); }
    public String getWhiteAddFailed() { return getText("whiteAddFailed"); }
    public String getWhiteRemoveSuccess() { return getText("whiteRemoveSuccess"); }
    public String getWhiteRemoveFailed() { return getText("whiteRemoveFailed"); }
    public String getWhiteListHeader() { return getText("whiteListHeader"); }
    public String getWhiteListEmpty() { return getText("whiteListEmpty"); }

    // 通用文本获取方法
    private String getText(String key) {
        // Lookup runs in three steps: the current pack, then the zh_cn pack, then the literal
        // "Missing translation: " followed by the key. For example, a file-only pack "fr_fr"
        // holding just flyEnabled returns its own text for that key and zh_cn text for every other
        // key.
        Map<String, String> langMap = languages.get(currentLanguage);
        // containsKey decides, so a key mapped to an empty string is returned empty instead of
        // falling back.
        if (langMap != null && langMap.containsKey(key)) {
            return langMap.get(key);
        }
        // 如果当前语言没有该键，回退到中文
        Map<String, String> zhMap = languages.get("zh_cn");
        // zhMap cannot be null here because the zh_cn entry is never removed. A key absent from
        // zh_cn as well yields a visible marker, so this method never returns null.
        return zhMap.getOrDefault(key, "Missing translation: " + key);
    }

    // 获取支持的语言列表
    public String getSupportedLanguages() {
        // Joins the codes with ", " in HashMap order, for example "zh_cn, en_us" or the reverse.
        // Codes loaded only from lang.json are included.
        return String.join(", ", languages.keySet());
    }

    // 检查语言是否支持
    public boolean isLanguageSupported(String language) {
        // The same test that setCurrentLanguage applies, so a true result means the setter will
        // switch.
        return languages.containsKey(language);
    }

    // 检查并更新缺失的配置项
    public boolean updateMissingKeys() {
        // Returns true when at least one language or key was added, and load() uses that to decide
        // whether to rewrite the file. Existing keys keep their file text even when it differs
        // from the built-in default.
        boolean modified = false;
        // A fresh instance supplies the built-in packs, since this object's maps may already hold
        // text from the file.
        LangConfig defaultConfig = new LangConfig();
        Map<String, Map<String, String>> defaultLanguages = defaultConfig.languages;

        // Walks only the built-in codes, so packs that exist only in lang.json are never topped up
        // or checked here.
        for (String langCode : defaultLanguages.keySet()) {
            Map<String, String> defaultLangMap = defaultLanguages.get(langCode);
            Map<String, String> currentLangMap = languages.get(langCode);

            // Adds a missing built-in language as a copy of its default pack, which counts as a
            // modification.
            if (currentLangMap == null) {
                languages.put(langCode, new HashMap<>(defaultLangMap));
                modified = true;
                Hyskexpflymod.LOGGER.info("Added missing language: {}", langCode);
            } else {
                // Key-by-key top-up: a pack from lang.json holding 3 of the built-in keys gets
                // every other built-in key added, with one log line per key, and modified becomes
                // true.
                for (String key : defaultLangMap.keySet()) {
                    if (!currentLangMap.containsKey(key)) {
                        currentLangMap.put(key, defaultLangMap.get(key));
                        modified = true;
                        Hyskexpflymod.LOGGER.info("Added missing key '{}' to language '{}'", key, langCode);
                    }
                }
            }
        }

        return modified;
    }

    // 检查语言包完整性
    public List<String> checkLanguageIntegrity(String langCode) {
        // Collects the keys present in the built-in zh_cn pack but absent from langCode's current
        // pack. An empty list means the pack is complete.
        List<String> missingKeys = new ArrayList<>();
        // A fresh instance gives the built-in key set, untouched by anything loaded from the file.
        LangConfig defaultConfig = new LangConfig();
        // The reference is always built-in zh_cn, whatever langCode is checked. Keys that exist
        // only in en_us or only in the file are neither required nor reported.
        Map<String, String> defaultLangMap = defaultConfig.languages.get("zh_cn");
        Map<String, String> currentLangMap = languages.get(langCode);

        // An unknown code returns a one-element list holding a marker text instead of key names,
        // so its size is 1, not the number of missing keys.
        if (currentLangMap == null) {
            missingKeys.add("整个语言缺失");
            return missingKeys;
        }

        // Reported keys follow the HashMap iteration order of the reference pack, not the order in
        // which they were defined.
        for (String key : defaultLangMap.keySet()) {
            if (!currentLangMap.containsKey(key)) {
                missingKeys.add(key);
            }
        }

        return missingKeys;
    }

    // 获取所有支持的语言代码
    public List<String> getSupportedLanguageCodes() {
        // Returns a new list, so callers can change it without touching the stored packs.
        return new ArrayList<>(languages.keySet());
    }

    // 获取基础语言（中文）的所有键
    public Set<String> getBaseLanguageKeys() {
        // Returns HashMap's live key view of the current zh_cn pack, which after load() may be the
        // file's version topped up with built-in keys. Removing from this set removes entries from
        // the pack, and readers see later additions.
        return languages.get("zh_cn").keySet();
    }

    /**
     * Builds the runtime configuration: make the folder, start from the built-ins, overlay
     * lang.json, restore missing keys, and save when needed. Each call rereads the file and
     * returns a new, independent object.
     */
    public static LangConfig load() {
        // Runs before any save() can happen, because save() writes into this folder. The result of
        // mkdirs is not checked, so a failure appears only as save()'s logged error.
        if (!CONFIG_DIR.exists()) {
            CONFIG_DIR.mkdirs();
        }

        LangConfig config = new LangConfig();

        // On the first run the file is absent, so the defaults are saved as a new file. The later
        // updateMissingKeys then finds nothing to add, so there is no second write.
        if (LANG_FILE.exists()) {
            try (FileReader reader = new FileReader(LANG_FILE)) {
                // The whole document must be a JSON object. A top-level array or primitive makes
                // getAsJsonObject throw IllegalStateException, which lands in the general catch
                // below.
                JsonObject jsonObject = JsonParser.parseReader(reader).getAsJsonObject();

                // 从文件加载语言数据，覆盖同名的内置语言包
                if (jsonObject.has("languages")) {
                    // A languages value that is not an object also throws here and goes to the
                    // general catch.
                    JsonObject languagesObj = jsonObject.getAsJsonObject("languages");
                    for (String langKey : languagesObj.keySet()) {
                        // Each file pack replaces the built-in pack of the same code as a whole
                        // rather than being merged key by key. Built-in keys it lacks come back in
                        // updateMissingKeys.
                        JsonObject langObj = languagesObj.getAsJsonObject(langKey);
                        Map<String, String> langMap = new HashMap<>();
                        for (String key : langObj.keySet()) {
                            // Every value must be a JSON primitive. getAsString on an object,
                            // array or JSON null throws, which stops processing the rest of the
                            // file.
                            langMap.put(key, langObj.get(key).getAsString());
                        }
                        // A pack is stored only after all of its keys parse. A failure partway
                        // through a pack leaves the built-in version of that code in place, while
                        // packs stored before it stay replaced.
                        config.languages.put(langKey, langMap);
                    }
                }

                // 加载当前语言
                if (jsonObject.has("currentLanguage")) {
                    // Applied after the file's languages are merged, so a language defined only in
                    // the file can stay chosen; an unknown code leaves "zh_cn".
                    config.setCurrentLanguage(jsonObject.get("currentLanguage").getAsString());
                }
            } catch (IOException | JsonIOException e) {
                // I/O failures are only logged. lang.json stays as it is on disk, and the config
                // keeps whatever was merged before the error. Malformed JSON does not land here:
                // Gson reports it as JsonSyntaxException, which the next catch handles.
                Hyskexpflymod.LOGGER.error("Failed to load lang config file", e);
            } catch (Exception e) {
                // Any other failure, malformed JSON included, continues with the in-memory state
                // at the moment of the error.
                Hyskexpflymod.LOGGER.error("Error processing lang config file, using default lang", e);
                // Overwrites lang.json with that state: the built-in packs, any file packs stored
                // before the error, and the current language as it stood then.
                config.save();
            }
        } else {
            // Writes the full built-in packs, so an editable file exists after the first run.
            config.save();
        }

        // 检查并更新缺失的键
        boolean updated = config.updateMissingKeys();
        // Runs on every path, including after a failed read. A true result writes the topped-up
        // packs back, so lang.json gains any new built-in keys; when nothing was added, the file
        // is left as it was read.
        if (updated) {
            Hyskexpflymod.LOGGER.info("Language configuration updated with missing keys");
            config.save();
        }

        return config;
    }

    /**
     * Serialises the whole in-memory state, meaning the current language and every pack including
     * file-only ones, and replaces lang.json completely. IOExceptions are logged, not thrown, so
     * callers cannot tell whether the write succeeded.
     */
    public void save() {
        // Opened before the JSON is built. The folder must already exist, which load() ensures.
        try (FileWriter writer = new FileWriter(LANG_FILE)) {
            JsonObject jsonObject = new JsonObject();
            // Added first, and since a Gson JsonObject keeps insertion order, this field comes
            // before languages in the output.
            jsonObject.addProperty("currentLanguage", currentLanguage);

            // 保存语言数据
            JsonObject languagesObj = new JsonObject();
            // Packs and their keys are written in HashMap iteration order, so a save can reorder
            // entries compared with how the file was written by hand.
            for (Map.Entry<String, Map<String, String>> langEntry : languages.entrySet()) {
                JsonObject langObj = new JsonObject();
                for (Map.Entry<String, String> textEntry : langEntry.getValue().entrySet()) {
                    langObj.addProperty(textEntry.getKey(), textEntry.getValue());
                }
                languagesObj.add(langEntry.getKey(), langObj);
            }
            jsonObject.add("languages", languagesObj);

            // Gson writes into the buffered writer. Closing it at the end of the
            // try-with-resources flushes the text to disk.
            GSON.toJson(jsonObject, writer);
        } catch (IOException e) {
            Hyskexpflymod.LOGGER.error("Failed to save lang config file", e);
        }
    }

    // 占位符替换方法
    public static String replacePlaceholders(String text, String... replacements) {
        // Arguments are name/value pairs with the names given without braces, which are added
        // here. replacePlaceholders("{player} (UUID: {uuid})", "player", "p1", "uuid", "42")
        // returns "p1 (UUID: 42)".
        String result = text;
        // Steps through the pairs two at a time and applies them in order. A value that itself
        // contains a later pair's placeholder, such as "{uuid}", is replaced again when that pair
        // comes.
        for (int i = 0; i < replacements.length; i += 2) {
            // With an odd number of arguments, the last name has no value. It is skipped and its
            // placeholder stays in the text.
            if (i + 1 < replacements.length) {
                // String.replace swaps every occurrence, not just the first. A null value or null
                // text throws NullPointerException, while a null name simply looks for the literal
                // "{null}". Placeholders with no matching pair stay as written.
                result = result.replace("{" + replacements[i] + "}", replacements[i + 1]);
            }
        }
        // With no replacements, the text comes back unchanged.
        return result;
    }
}
