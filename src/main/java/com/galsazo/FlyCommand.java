/*
 * Registers the /fly command tree with Brigadier and carries out each branch by reading or
 * changing the shared config and language objects returned by Hyskexpflymod, calling
 * ExperienceFlyManager for flight state. Every branch sits under the root's base permission check.
 * All branches except the plain toggle and the bare status query also require the admin check.
 * Branches that edit bans, the whitelist or the cost change the shared config object and then call
 * save. The toggle and status paths go through the private helpers below, which turn game mode,
 * experience and ban state into localized chat lines.
 */
package com.galsazo;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.text.SimpleDateFormat;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

/**
 * 飞行命令类 - 处理 /fly 命令及其子命令
 * 支持多语言
 */
public class FlyCommand {
    
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * 注册命令到命令分发器
     * 
     * @param dispatcher 命令分发器
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The root requires predicate hides the whole tree from sources that fail the base check.
        // Each child's requires predicate is checked on top of it, so an admin-only branch needs
        // both checks to pass.
        dispatcher.register(Commands.literal("fly")
            .requires(source -> PermissionHelper.hasBasePermission(source))
            
            // /fly - 开启/关闭飞行
            .executes(ctx -> {
                // Plain /fly toggles flight for the caller. A source with no player entity, such
                // as the server console, gets a failure message and result 0, and nothing changes.
                CommandSourceStack source = ctx.getSource();
                Entity entity = source.getEntity();
                
                if (entity instanceof ServerPlayer player) {
                    // toggleFlight sends all of its own messages, including refusals, so this
                    // branch returns 1 even when the toggle was refused.
                    toggleFlight(player);
                    return 1;
                } else {
                    source.sendFailure(Component.literal("This command can only be executed by a player."));
                    return 0;
                }
            })
            
            // /fly reload - 重新加载配置文件
            .then(Commands.literal("reload")
                .requires(source -> PermissionHelper.isAdmin(source))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    // Reload is delegated entirely to Hyskexpflymod; this branch only confirms it.
                    Hyskexpflymod.reloadConfig();
                    // Passing true to sendSuccess also broadcasts the message to other operators
                    // and the server log. Branches that change state pass true, and read-only
                    // listings pass false.
                    source.sendSuccess(() -> Component.literal("§a配置文件重载成功!"), true);
                    return 1;
                })
            )
            
            // /fly cost <number> - 设置经验消耗速率
            .then(Commands.literal("cost")
                .requires(source -> PermissionHelper.isAdmin(source))
                .then(Commands.argument("number", IntegerArgumentType.integer(0))
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        // The argument is declared with a minimum of 0, so Brigadier rejects
                        // negative input before this code runs. A value of 0 is accepted.
                        int cost = IntegerArgumentType.getInteger(ctx, "number");
                        
                        GalsaZoConfig config = Hyskexpflymod.getConfig();
                        config.setCostPerSecond(cost);
                        // The new rate is set on the shared config object and then written with
                        // save. Every branch below that edits the config follows this same
                        // set-then-save order.
                        config.save();
                        
                        // The text is built into a local first because the sendSuccess supplier
                        // lambda can only capture effectively final variables.
                        String message = "§a经验消耗速率已设置为: " + cost + " 点/秒";
                        source.sendSuccess(() -> Component.literal(message), true);
                        return 1;
                    })
                )
            )
            
            // /fly enable - 启用飞行
            .then(Commands.literal("enable")
                .requires(source -> PermissionHelper.isAdmin(source))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    Entity entity = source.getEntity();
                    
                    if (entity instanceof ServerPlayer player) {
                        // Unlike the plain toggle, enable acts on the caller directly. It skips
                        // the ban, game mode and experience checks and sends no message from this
                        // class.
                        ExperienceFlyManager.startFlying(player);
                        return 1;
                    } else {
                        source.sendFailure(Component.literal("This command can only be executed by a player."));
                        return 0;
                    }
                })
            )
            
            // /fly disable - 禁用飞行
            .then(Commands.literal("disable")
                .requires(source -> PermissionHelper.isAdmin(source))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    Entity entity = source.getEntity();
                    
                    if (entity instanceof ServerPlayer player) {
                        // disable likewise calls the manager directly for the caller, with no mode
                        // checks and no message from this class.
                        ExperienceFlyManager.stopFlying(player);
                        return 1;
                    } else {
                        source.sendFailure(Component.literal("This command can only be executed by a player."));
                        return 0;
                    }
                })
            )
            
            // /fly ban <player> - 封禁玩家
            .then(Commands.literal("ban")
                .requires(source -> PermissionHelper.isAdmin(source))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        // EntityArgument.player resolves to exactly one online player or fails
                        // with a command error, so this branch can only ban players who are
                        // online. The deban branch below takes a plain string, so offline names
                        // can be unbanned.
                        ServerPlayer targetPlayer = EntityArgument.getPlayer(ctx, "player");
                        String playerName = targetPlayer.getName().getString();
                        
                        GalsaZoConfig config = Hyskexpflymod.getConfig();
                        // Both the name and the UUID are stored. toggleFlight and the status query
                        // treat a player as banned if either the UUID or the scoreboard name
                        // matches.
                        config.banPlayer(playerName, targetPlayer.getUUID());
                        config.save();
                        
                        String message = "§a已封禁玩家: " + playerName;
                        source.sendSuccess(() -> Component.literal(message), true);
                        
                        // 如果玩家正在飞行，立即强制停止飞行
                        if (ExperienceFlyManager.isFlying(targetPlayer)) {
                            // The ban is saved and announced before flight is stopped.
                            // forceStopFlying runs only when the manager reports the target as
                            // flying, so banning a grounded player just records the entry.
                            ExperienceFlyManager.forceStopFlying(targetPlayer);
                        }
                        
                        return 1;
                    })
                )
            )
            
            // /fly deban <player> - 解除封禁
            .then(Commands.literal("deban")
                .requires(source -> PermissionHelper.isAdmin(source))
                .then(Commands.argument("player", StringArgumentType.string())
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        // StringArgumentType.string accepts a single word or a quoted string, and
                        // the name is passed to unbanPlayer exactly as typed.
                        String playerName = StringArgumentType.getString(ctx, "player");
                        
                        GalsaZoConfig config = Hyskexpflymod.getConfig();
                        config.unbanPlayer(playerName);
                        config.save();
                        
                        String message = "§a已解除封禁玩家: " + playerName;
                        source.sendSuccess(() -> Component.literal(message), true);
                        return 1;
                    })
                )
            )
            
            // /fly banlist - 查看封禁列表
            .then(Commands.literal("banlist")
                .requires(source -> PermissionHelper.isAdmin(source))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    GalsaZoConfig config = Hyskexpflymod.getConfig();
                    // Each entry is a GalsaZoConfig.BannedPlayerInfo, so the listing can show
                    // either the name alone or the name with its UUID.
                    List<GalsaZoConfig.BannedPlayerInfo> bannedPlayers = config.getBannedPlayers();
                    
                    if (bannedPlayers.isEmpty()) {
                        source.sendSuccess(() -> Component.literal("§a封禁列表为空"), false);
                    } else {
                        source.sendSuccess(() -> Component.literal("§6=== 被封禁的玩家列表 ==="), false);
                        
                        for (GalsaZoConfig.BannedPlayerInfo bannedPlayer : bannedPlayers) {
                            // banInfo is assigned exactly once in either branch, so it stays
                            // effectively final and can be captured by the lambda below.
                            String banInfo;
                            // An empty UUID string marks an entry stored by name only. Such rows
                            // show the name-ban label instead of a UUID.
                            if (bannedPlayer.getUuid().isEmpty()) {
                                banInfo = "§c- " + bannedPlayer.getName() + " §7(名称封禁)";
                            } else {
                                banInfo = "§c- " + bannedPlayer.getName() + " §7(UUID: " + bannedPlayer.getUuid() + ")";
                            }
                            source.sendSuccess(() -> Component.literal(banInfo), false);
                        }
                        
                        // The total is the list size. For example, two stored entries print two
                        // rows and then a total of 2.
                        source.sendSuccess(() -> Component.literal("§6总计: " + bannedPlayers.size() + " 个玩家"), false);
                    }
                    return 1;
                })
            )
            
            // /fly whiteadd <player> - 白名单添加
            .then(Commands.literal("whiteadd")
                .requires(source -> PermissionHelper.isAdmin(source))
                .then(Commands.argument("player", StringArgumentType.string())
                    .suggests((ctx, builder) -> {
                        // 建议在线玩家名称
                        return SharedSuggestionProvider.suggest(
                            ctx.getSource().getServer().getPlayerNames(), builder);
                    })
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        // The name comes from a free string rather than an entity argument, so
                        // offline players can be whitelisted. Online names are only offered as tab
                        // suggestions.
                        String playerName = StringArgumentType.getString(ctx, "player");
                        
                        GalsaZoConfig config = Hyskexpflymod.getConfig();
                        LangConfig lang = Hyskexpflymod.getLangConfig();
                        
                        // addWhitelist returns a boolean. save runs only when it returns true. A
                        // false result sends the localized failure text with the name filled into
                        // the player placeholder. Both paths return 1.
                        if (config.addWhitelist(playerName)) {
                            config.save();
                            String msg = LangConfig.replacePlaceholders(lang.getWhiteAddSuccess(), "player", playerName);
                            source.sendSuccess(() -> Component.literal(msg), true);
                        } else {
                            String msg = LangConfig.replacePlaceholders(lang.getWhiteAddFailed(), "player", playerName);
                            source.sendFailure(Component.literal(msg));
                        }
                        return 1;
                    })
                )
            )
            
            // /fly whiteremove <player> - 白名单删除
            .then(Commands.literal("whiteremove")
                .requires(source -> PermissionHelper.isAdmin(source))
                .then(Commands.argument("player", StringArgumentType.string())
                    .suggests((ctx, builder) -> {
                        // 建议配置里的白名单玩家
                        GalsaZoConfig config = Hyskexpflymod.getConfig();
                        // Suggestions here come from the stored whitelist rather than from online
                        // players, so entries for offline players can still be tab-completed.
                        return SharedSuggestionProvider.suggest(config.getWhitelist(), builder);
                    })
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        String playerName = StringArgumentType.getString(ctx, "player");
                        
                        GalsaZoConfig config = Hyskexpflymod.getConfig();
                        LangConfig lang = Hyskexpflymod.getLangConfig();
                        
                        // This mirrors whiteadd: save runs only when removeWhitelist returns true,
                        // and both outcomes fill the player placeholder in their localized
                        // message.
                        if (config.removeWhitelist(playerName)) {
                            config.save();
                            String msg = LangConfig.replacePlaceholders(lang.getWhiteRemoveSuccess(), "player", playerName);
                            source.sendSuccess(() -> Component.literal(msg), true);
                        } else {
                            String msg = LangConfig.replacePlaceholders(lang.getWhiteRemoveFailed(), "player", playerName);
                            source.sendFailure(Component.literal(msg));
                        }
                        return 1;
                    })
                )
            )
            
            // /fly whitelist - 查看白名单
            .then(Commands.literal("whitelist")
                .requires(source -> PermissionHelper.isAdmin(source))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    GalsaZoConfig config = Hyskexpflymod.getConfig();
                    LangConfig lang = Hyskexpflymod.getLangConfig();
                    
                    // The header text and the empty-list text come from the language config. The
                    // per-entry rows and the total line use fixed text.
                    List<String> whitelist = config.getWhitelist();
                    
                    if (whitelist.isEmpty()) {
                        source.sendSuccess(() -> Component.literal(lang.getWhiteListEmpty()), false);
                    } else {
                        source.sendSuccess(() -> Component.literal(lang.getWhiteListHeader()), false);
                        for (String entry : whitelist) {
                            // Each loop iteration has its own effectively final entry, which is
                            // why the lambda can capture it directly.
                            source.sendSuccess(() -> Component.literal("§a- " + entry), false);
                        }
                        source.sendSuccess(() -> Component.literal("§6总计: " + whitelist.size() + " 个玩家"), false);
                    }
                    return 1;
                })
            )
            
            // /fly query <player> - 查询玩家飞行权限
            .then(Commands.literal("query")
                .requires(source -> PermissionHelper.isAdmin(source))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        ServerPlayer targetPlayer = EntityArgument.getPlayer(ctx, "player");
                        
                        // These are the vanilla ability flags, not the manager's state. mayfly
                        // means flight is permitted and flying means the player is airborne in
                        // flight, so creative and spectator players show up here as well.
                        boolean isFlyingAllowed = targetPlayer.getAbilities().mayfly;
                        boolean isCurrentlyFlying = targetPlayer.getAbilities().flying;
                        
                        String statusMessage = "玩家 " + targetPlayer.getName().getString() + 
                                              " - 允许飞行: " + isFlyingAllowed + ", 正在飞行: " + isCurrentlyFlying;
                        
                        source.sendSuccess(() -> Component.literal(statusMessage), false);
                        return 1;
                    })
                )
            )
            
            // /fly debug - 调试信息
            .then(Commands.literal("debug")
                .requires(source -> PermissionHelper.isAdmin(source))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    Entity entity = source.getEntity();
                    
                    if (entity instanceof ServerPlayer player) {
                        // The debug text is split on newlines and each line is sent as a separate
                        // message with the gray code in front. This keeps the color on every line
                        // instead of only the first.
                        String debugInfo = ExperienceFlyManager.getDebugInfo(player);
                        String[] lines = debugInfo.split("\n");
                        for (String line : lines) {
                            source.sendSuccess(() -> Component.literal("§7" + line), false);
                        }
                        return 1;
                    } else {
                        source.sendFailure(Component.literal("Debug info requires a player context."));
                        return 0;
                    }
                })
            )
            
            // /fly lang <language_code> - 语言切换
            .then(Commands.literal("lang")
                .requires(source -> PermissionHelper.isAdmin(source))
                .then(Commands.argument("language_code", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // 建议支持的语言代码
                        LangConfig langConfig = Hyskexpflymod.getLangConfig();
                        // The same list of supported codes feeds both these suggestions and the
                        // check in the executor.
                        return SharedSuggestionProvider.suggest(langConfig.getSupportedLanguageCodes(), builder);
                    })
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        // StringArgumentType.word accepts only an unquoted single token, which
                        // matches the form of a language code.
                        String languageCode = StringArgumentType.getString(ctx, "language_code");
                        
                        LangConfig langConfig = Hyskexpflymod.getLangConfig();
                        
                        // An unsupported code returns 0 before anything is set or saved, so the
                        // current language stays unchanged.
                        if (!langConfig.getSupportedLanguageCodes().contains(languageCode)) {
                            source.sendFailure(Component.literal("不支持的语言代码: " + languageCode));
                            return 0;
                        }
                        
                        // The language is set and saved first. The reload call after it is what
                        // this code relies on to apply the new language.
                        langConfig.setCurrentLanguage(languageCode);
                        langConfig.save();
                        
                        // 重新加载配置以应用新语言
                        Hyskexpflymod.reloadConfig();
                        
                        source.sendSuccess(() -> Component.literal("§a语言已切换到: " + languageCode), true);
                        return 1;
                    })
                )
            )
            
            // /fly checkconfig - 检查配置完整性
            .then(Commands.literal("checkconfig")
                .requires(source -> PermissionHelper.isAdmin(source))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    GalsaZoConfig config = Hyskexpflymod.getConfig();
                    LangConfig lang = Hyskexpflymod.getLangConfig();
                    
                    // All values are read at call time and joined into one message with embedded
                    // newlines. The survival-flight flag is shown as enabled or disabled text.
                    String configCheckMessage = "§e=== 配置完整性检查 ===\n" +
                                               "经验消耗: " + config.getCostPerSecond() + " 点/秒\n" +
                                               "生存模式飞行: " + (config.isEnableSurvivalFlight() ? "启用" : "禁用") + "\n" +
                                               "封禁玩家数: " + config.getBannedPlayers().size() + " 个\n" +
                                               "白名单玩家数: " + config.getWhitelist().size() + " 个\n" +
                                               "当前语言: " + lang.getCurrentLanguage();
                    
                    source.sendSuccess(() -> Component.literal(configCheckMessage), false);
                    return 1;
                })
            )
            
            // /fly updateconfig - 手动更新配置
            .then(Commands.literal("updateconfig")
                .requires(source -> PermissionHelper.isAdmin(source))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    // Checking and updating the config files is delegated entirely to
                    // Hyskexpflymod.
                    Hyskexpflymod.checkAndUpdateConfigs();
                    source.sendSuccess(() -> Component.literal("§a配置已检查并更新完成!"), true);
                    return 1;
                })
            )
            
            // /fly status - 查看状态
            .then(Commands.literal("status")
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    Entity entity = source.getEntity();
                    
                    if (entity instanceof ServerPlayer player) {
                        // Bare /fly status needs only the base permission and reports on the
                        // caller itself.
                        return executeFlyStatus(source, player);
                    } else {
                        source.sendFailure(Component.literal("This command can only be executed by a player."));
                        return 0;
                    }
                })
                .then(Commands.argument("player", EntityArgument.player())
                    .requires(source -> PermissionHelper.isAdmin(source))
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        ServerPlayer targetPlayer = EntityArgument.getPlayer(ctx, "player");
                        // The player-argument form of status requires the admin check, so only
                        // admins can see another player's status.
                        return executeFlyStatus(source, targetPlayer);
                    })
                )
            )
        );
    }
    
    /**
     * 切换玩家的飞行状态
     * 支持多语言
     * 
     * @param player 要操作的玩家
     */
    private static void toggleFlight(ServerPlayer player) {
        // The checks run in a fixed order, and each refusal sends one localized message and
        // returns: ban first, then the survival-flight setting, then creative, adventure and
        // spectator modes. Only a survival player with survival flight enabled reaches the toggle.
        GalsaZoConfig config = Hyskexpflymod.getConfig();
        LangConfig lang = Hyskexpflymod.getLangConfig();
        
        // 检查玩家是否被封禁 - 使用 UUID 和玩家名称双重检查
        if (config.isPlayerBanned(player.getUUID()) || config.isPlayerBanned(player.getScoreboardName())) {
            player.sendSystemMessage(Component.literal(lang.getBannedError()));
            return;
        }
        
        // 检查生存模式飞行权限
        if (isSurvivalMode(player) && !config.isEnableSurvivalFlight()) {
            player.sendSystemMessage(Component.literal(lang.getSurvivalFlightDisabled()));
            return;
        }
        
        // 使用 getGameModeForPlayer() 获取当前游戏模式
        GameType gameMode = player.gameMode.getGameModeForPlayer();
        
        // 创造模式玩家不需要使用此模组
        if (gameMode == GameType.CREATIVE) {
            player.sendSystemMessage(Component.literal(lang.getCreativeModeError()));
            return;
        }
        
        // 探险模式玩家不允许使用飞行功能
        if (gameMode == GameType.ADVENTURE) {
            player.sendSystemMessage(Component.literal(lang.getAdventureModeError()));
            return;
        }
        
        // 旁观模式通常已经允许飞行，告知玩家即可
        if (gameMode == GameType.SPECTATOR) {
            player.sendSystemMessage(Component.literal(lang.getSpectatorModeError()));
            return;
        }
        
        // 检查当前是否正在飞行
        boolean wasFlying = ExperienceFlyManager.isFlying(player);
        
        if (wasFlying) {
            // 关闭飞行
            ExperienceFlyManager.stopFlying(player);
            player.sendSystemMessage(Component.literal(lang.getFlyDisabled()));
        } else {
            // 开启飞行前检查经验或白名单状态
            int totalExp = ExperienceFlyManager.getPlayerTotalExperience(player);
            // Enabling requires experience above 0 or a whitelist match by UUID or name. For
            // example, 0 total experience and no whitelist entry gives the not-enough-experience
            // message, while a whitelisted player with 0 experience still starts flying.
            boolean isWhitelisted = config.isWhitelisted(player.getUUID()) || config.isWhitelisted(player.getScoreboardName());
            
            if (totalExp <= 0 && !isWhitelisted) {
                player.sendSystemMessage(Component.literal(lang.getNotEnoughExp()));
            } else {
                // 开始飞行
                ExperienceFlyManager.startFlying(player);
                // The detail lines are built after startFlying, so the remaining time is read from
                // the state that startFlying leaves behind.
                player.sendSystemMessage(Component.literal(lang.getFlyEnabled()));
                
                // 显示详细信息 - 使用占位符替换
                String expLevelMsg = LangConfig.replacePlaceholders(lang.getExpLevel(), 
                    "level", String.valueOf(player.experienceLevel));
                String remainingTimeMsg = LangConfig.replacePlaceholders(lang.getRemainingTime(), 
                    "time", ExperienceFlyManager.getFormattedRemainingTime(player));
                String expCostMsg = LangConfig.replacePlaceholders(lang.getExpCost(), 
                    "cost", String.valueOf(config.getCostPerSecond()));
                
                player.sendSystemMessage(Component.literal(expLevelMsg));
                player.sendSystemMessage(Component.literal(remainingTimeMsg));
                player.sendSystemMessage(Component.literal(expCostMsg));
                player.sendSystemMessage(Component.literal(lang.getFlyInstructions()));
                player.sendSystemMessage(Component.literal(lang.getInstructionSpace()));
                player.sendSystemMessage(Component.literal(lang.getInstructionShift()));
                player.sendSystemMessage(Component.literal(lang.getInstructionDoubleSpace()));
                player.sendSystemMessage(Component.literal(lang.getFlyTip()));
            }
        }
    }
    
    /**
     * 执行飞行状态查询
     * 支持多语言
     * 
     * @param source 命令来源
     * @param player 目标玩家
     * @return 命令执行结果
     */
    private static int executeFlyStatus(CommandSourceStack source, ServerPlayer player) {
        // Two separate states are reported: isFlying is the manager's flight mode, and
        // isActuallyFlying is whether the player is airborne right now. For example, a player can
        // have the mode on while standing on the ground.
        boolean isFlying = ExperienceFlyManager.isFlying(player);
        boolean isActuallyFlying = ExperienceFlyManager.isActuallyFlying(player);
        int totalExp = ExperienceFlyManager.getPlayerTotalExperience(player);
        boolean isCreative = player.gameMode.getGameModeForPlayer() == GameType.CREATIVE;
        boolean isSpectator = player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
        boolean isAdventure = player.gameMode.getGameModeForPlayer() == GameType.ADVENTURE;
        GalsaZoConfig config = Hyskexpflymod.getConfig();
        LangConfig lang = Hyskexpflymod.getLangConfig();
        // The ban status uses the same UUID-or-name check as toggleFlight.
        boolean isBanned = config.isPlayerBanned(player.getUUID()) || config.isPlayerBanned(player.getScoreboardName());
        
        // 显示状态信息 - 使用占位符替换
        String headerPrefix = "";
        // This is a reference comparison. A player querying itself gets no prefix. The console,
        // whose getPlayer result is null, and admins querying another player get the target's name
        // as a prefix.
        if (source.getPlayer() != player) {
            headerPrefix = "玩家 " + player.getScoreboardName() + " 的";
        }
        // The prefix is inserted only where the header text contains that exact Chinese phrase. A
        // language whose header lacks the phrase is left unchanged by replace, so such a header
        // shows no target name.
        source.sendSystemMessage(Component.literal(lang.getFlyStatusHeader().replace("飞行状态信息", headerPrefix + "飞行状态信息")));
        
        // 显示游戏模式 - 使用占位符替换
        source.sendSystemMessage(Component.literal(LangConfig.replacePlaceholders(lang.getGameMode(), 
            "mode", getGameModeName(player))));
        
        // 飞行模式状态 - 使用占位符替换
        source.sendSystemMessage(Component.literal(LangConfig.replacePlaceholders(lang.getFlyMode(), 
            "status", isFlying ? lang.getEnabled() : lang.getDisabled())));
        
        // 实际飞行状态 - 使用占位符替换
        source.sendSystemMessage(Component.literal(LangConfig.replacePlaceholders(lang.getFlyState(), 
            "state", isActuallyFlying ? lang.getFlyingNow() : lang.getLanded())));
        
        // 经验信息 - 使用占位符替换
        source.sendSystemMessage(Component.literal(LangConfig.replacePlaceholders(lang.getExpLevel(), 
            "level", String.valueOf(player.experienceLevel))));
        // Total experience is shown next to the level because flight is gated on total points, not
        // on levels.
        source.sendSystemMessage(Component.literal(LangConfig.replacePlaceholders(lang.getTotalExp(), 
            "exp", String.valueOf(totalExp))));
        source.sendSystemMessage(Component.literal(LangConfig.replacePlaceholders(lang.getExpCost(), 
            "cost", String.valueOf(config.getCostPerSecond()))));
        
        // 剩余飞行时间
        source.sendSystemMessage(Component.literal(LangConfig.replacePlaceholders(lang.getRemainingTime(), 
            "time", ExperienceFlyManager.getFormattedRemainingTime(player))));
        
        // 封禁状态 - 使用占位符替换
        source.sendSystemMessage(Component.literal(LangConfig.replacePlaceholders(lang.getBanStatus(), 
            "status", isBanned ? lang.getBanned() : lang.getNormal())));
        
        // The status query always returns 1 once the target is resolved, whatever the values
        // shown.
        return 1;
    }
    
    /**
     * 检查玩家是否在生存模式
     * 
     * @param player 要检查的玩家
     * @return 如果是生存模式返回true
     */
    private static boolean isSurvivalMode(ServerPlayer player) {
        // Only SURVIVAL counts. Adventure mode returns false here, even though it is handled
        // separately in toggleFlight.
        return player.gameMode.getGameModeForPlayer() == GameType.SURVIVAL;
    }
    
    /**
     * 获取游戏模式名称
     * 支持多语言
     * 
     * @param player 玩家实体
     * @return 游戏模式的多语言名称
     */
    private static String getGameModeName(ServerPlayer player) {
        LangConfig lang = Hyskexpflymod.getLangConfig();
        
        // Each known mode maps to its localized name. The default branch returns the unknown label
        // for any value not listed above.
        return switch (player.gameMode.getGameModeForPlayer()) {
            case CREATIVE -> lang.getCreative();
            case SURVIVAL -> lang.getSurvival();
            case ADVENTURE -> lang.getAdventure();
            case SPECTATOR -> lang.getSpectator();
            default -> lang.getUnknown();
        };
    }

}
