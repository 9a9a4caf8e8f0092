/*
 * Grants survival-mode players flight that is paid for in experience points, tracked per player in
 * static maps keyed by UUID. startFlying checks the survival switch, the ban list, the game mode
 * and the balance, then stores a FlyingPlayer snapshot and turns on the ability flags. stopFlying,
 * the riding pause and resume, and the restore on join move that entry between flyingPlayers and
 * ridingPausedPlayers or drop it. The server calls tick once per server tick: every 20th call runs
 * safety checks and charges the configured cost for airborne players, and every 5th call refreshes
 * the action bar when experience changes while landed. Whitelisted players fly without charge and
 * see an infinite time, and a double tap of space reported through onSpacePressed switches an
 * enrolled player between flying and landed.
 */
package com.galsazo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class ExperienceFlyManager {

	// 已开启经验飞行的玩家
	private static final Map<UUID, FlyingPlayer> flyingPlayers = new HashMap<>();

	// 骑乘状态的玩家（临时禁用飞行）
	private static final Map<UUID, FlyingPlayer> ridingPausedPlayers = new HashMap<>();

	// tick计数器，每20 ticks（1秒）消耗一次经验
	private static int tickCounter = 0;

	// 检查玩家是否在白名单中
	private static boolean isWhitelisted(ServerPlayer player) {
		// A match on either the UUID or the scoreboard name exempts the player, so the config may
		// list players in either form.
		GalsaZoConfig config = Hyskexpflymod.getConfig();
		return config.isWhitelisted(player.getUUID()) ||
				config.isWhitelisted(player.getScoreboardName());
	}

	// 原版经验计算
	private static int getTotalExperienceForLevel(int level) {
		// Vanilla total points needed to reach a level from zero, in three bands. Level 10 gives
		// 100+60=160, level 20 gives 1000-810+360=550, and level 35 gives 5512.5-5687.5+2220=2045;
		// the int cast truncates any fraction.
		if (level <= 16) {
			return level * level + 6 * level;
		} else if (level <= 31) {
			return (int) (2.5 * level * level - 40.5 * level + 360);
		} else {
			return (int) (4.5 * level * level - 162.5 * level + 2220);
		}
	}

	// 当前等级总经验计算
	private static int calculateTotalExperience(ServerPlayer player) {
		// experienceProgress is the 0..1 fraction of the current level's step, so multiplying by
		// that step and truncating gives the partial points. Level 10 at progress 0.5 gives 160 +
		// (int)(0.5*27) = 173.
		int level = player.experienceLevel;
		int progress = (int) (player.experienceProgress * getXpNeededForNextLevel(level));
		return getTotalExperienceForLevel(level) + progress;
	}

	// 升级经验计算
	private static int getXpNeededForNextLevel(int level) {
		// Points for the single step from this level to the next: level 10 needs 27, level 20
		// needs 62 and level 35 needs 157. The band edges sit one below those in
		// getTotalExperienceForLevel because this value describes the step that starts at the
		// given level.
		if (level <= 15) {
			return 2 * level + 7;
		} else if (level <= 30) {
			return 5 * level - 38;
		} else {
			return 9 * level - 158;
		}
	}

	// 定义模式检查
	private static boolean isCreativeMode(ServerPlayer player) {
		// Each mode helper reads the player's current server-side game mode at call time, so its
		// result follows a mode switch at once.
		return player.gameMode.getGameModeForPlayer() == GameType.CREATIVE;
	}

	private static boolean isSpectatorMode(ServerPlayer player) {
		return player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
	}

	private static boolean isAdventureMode(ServerPlayer player) {
		return player.gameMode.getGameModeForPlayer() == GameType.ADVENTURE;
	}

	private static boolean isSurvivalMode(ServerPlayer player) {
		return player.gameMode.getGameModeForPlayer() == GameType.SURVIVAL;
	}

	private static boolean isAllowedGameMode(ServerPlayer player) {
		// 只有生存模式可以使用
		GalsaZoConfig config = Hyskexpflymod.getConfig();
		// Only survival qualifies, and only while the config switch is on; creative, spectator and
		// adventure all give false here, which is why callers branch on the specific mode
		// afterwards.
		return isSurvivalMode(player) && config.isEnableSurvivalFlight();
	}

	// 保存飞行状态（目前为空实现）
	private static void saveFlightState(ServerPlayer player) {
	}

	// 加载状态
	private static void restoreFlightState(ServerPlayer player) {
		// Called from the join listener. It acts only when an entry for this UUID is still in
		// flyingPlayers, and then drops the entry, leaves it untouched, or re-enables the
		// abilities from the stored wasFlying flag.
		LangConfig lang = Hyskexpflymod.getLangConfig();
		GalsaZoConfig config = Hyskexpflymod.getConfig();
		UUID playerId = player.getUUID();
		FlyingPlayer flyingPlayer = flyingPlayers.get(playerId);

		if (flyingPlayer != null) {
			// 如果配置禁止生存飞行，直接停止
			if (isSurvivalMode(player) && !config.isEnableSurvivalFlight()) {
				// The entry is dropped, so the player has to start paid flight again once the
				// switch is back on.
				flyingPlayers.remove(playerId);
				player.sendSystemMessage(Component.literal(lang.getSurvivalFlightDisabled()));
				return;
			}

			// 检查游戏模式是否允许
			if (!isAllowedGameMode(player)) {
				// 处理特殊模式（创造/旁观）
				if (isCreativeMode(player)) {
					// 创造模式 - 不恢复飞行状态
					player.sendSystemMessage(Component.literal(lang.getCreativePaused()));
					// Creative and spectator keep the entry and leave the abilities as they are,
					// since those modes supply flight of their own.
					return;
				} else if (isSpectatorMode(player)) {
					// 旁观模式 - 不恢复飞行状态
					player.sendSystemMessage(Component.literal(lang.getSpectatorPaused()));
					return;
				} else if (isAdventureMode(player)) {
					// 冒险模式 - 自动停止飞行
					flyingPlayers.remove(playerId);
					// Adventure drops the entry, the same outcome the tick loop gives when
					// survival becomes adventure.
					player.sendSystemMessage(Component.literal(lang.getAdventureAutoDisabled()));
					return;
				}
			}

			// 检查经验是否足够
			int currentExp = calculateTotalExperience(player);
			// The test is against zero, not against the configured cost, so any positive balance
			// restores flight; the next per-second charge ends it if the balance is below the
			// cost.
			if (currentExp <= 0 && !isWhitelisted(player)) {
				flyingPlayers.remove(playerId);
				player.sendSystemMessage(Component.literal(lang.getNotEnoughExp()));
				return;
			}

			// 恢复飞行状态
			player.getAbilities().mayfly = true;
			// mayfly is granted on every restore, but the player is put airborne only if airborne
			// when the entry was last updated; onUpdateAbilities sends both flags to the client.
			player.getAbilities().flying = flyingPlayer.wasFlying();
			player.onUpdateAbilities();

			// 如果之前是飞行状态，确保实时显示
			if (flyingPlayer.wasFlying()) {
				updateFlightDisplay(player);
			}

			// 通知玩家
			player.sendSystemMessage(Component.literal(lang.getFlyRestored()));

			// The remaining-time text is built the same way as the action-bar readout, from the
			// current balance and cost.
			String remainingTimeMsg = LangConfig.replacePlaceholders(lang.getRemainingTime(),
					"time", getFormattedRemainingTime(player));
			player.sendSystemMessage(Component.literal(remainingTimeMsg));

			// 根据之前状态给出提示
			if (flyingPlayer.wasFlying()) {
				player.sendSystemMessage(Component.literal(lang.getAutoRestoreFlying()));
			} else {
				player.sendSystemMessage(Component.literal(lang.getDoubleSpaceTip()));
			}

			String consoleMsg = LangConfig.replacePlaceholders(lang.getConsoleFlightRestored(),
					"player", player.getScoreboardName(),
					"flying", String.valueOf(flyingPlayer.wasFlying()));
			System.out.println(consoleMsg);
		}
	}

	// 开始飞行功能
	public static void startFlying(ServerPlayer player) {
		// Checks run in a fixed order: survival switch, ban, game mode, experience. The first
		// failure sends one message and returns before any map or ability is touched.
		LangConfig lang = Hyskexpflymod.getLangConfig();
		GalsaZoConfig config = Hyskexpflymod.getConfig();

		// 如果配置禁止生存飞行，不允许开启
		if (isSurvivalMode(player) && !config.isEnableSurvivalFlight()) {
			player.sendSystemMessage(Component.literal(lang.getSurvivalFlightDisabled()));
			return;
		}

		// 检查封禁
		if (isPlayerBanned(player)) {
			player.sendSystemMessage(Component.literal(lang.getBannedError()));
			return;
		}

		// 先检查游戏模式
		if (!isAllowedGameMode(player)) {
			if (isCreativeMode(player)) {
				player.sendSystemMessage(Component.literal(lang.getCreativeModeError()));
			} else if (isSpectatorMode(player)) {
				player.sendSystemMessage(Component.literal(lang.getSpectatorModeError()));
			} else if (isAdventureMode(player)) {
				player.sendSystemMessage(Component.literal(lang.getAdventureModeError()));
			}
			// Survival with the switch off was already answered above, so this block only messages
			// the three other modes.
			return;
		}

		// 检查经验
		int currentExp = calculateTotalExperience(player);

		// Same zero threshold as the restore path: a balance of 1 point is enough to start, even
		// if the cost per second is higher.
		if (currentExp <= 0 && !isWhitelisted(player)) {
			player.sendSystemMessage(Component.literal(lang.getNotEnoughExp()));
			return;
		}

		UUID playerId = player.getUUID();

		// 创建FlyingPlayer
		FlyingPlayer flyingPlayer = new FlyingPlayer(player);
		// The snapshot of level, total and mode is taken now, so the first tick pass compares
		// against the state at the moment flight was enabled.
		flyingPlayer.setLastExperienceLevel(player.experienceLevel);
		flyingPlayer.setLastTotalExperience(calculateTotalExperience(player));
		flyingPlayer.setWasFlying(player.getAbilities().flying);
		flyingPlayer.setLastGameMode(player.gameMode.getGameModeForPlayer());

		// 将玩家加入飞行列表
		flyingPlayers.put(playerId, flyingPlayer);

		// 立即设置经验扣除时间戳
		if (!isWhitelisted(player)) {
			// Seeding the timestamp here makes the first checkExpDeductionSafety call measure from
			// the enable time instead of taking its first-record path.
			lastExpDeductionTime.put(playerId, System.currentTimeMillis());
		}

		// 开启飞行权限
		player.getAbilities().mayfly = true;
		// The player is put airborne at once and is charged from the next 20-tick pass onward.
		player.getAbilities().flying = true;
		player.onUpdateAbilities();

		// 立即更新显示
		updateFlightDisplay(player);

		// 立即保存飞行状态
		saveFlightState(player);

		// 控制台输出
		String consoleMsg = LangConfig.replacePlaceholders(lang.getConsoleFlightEnabled(),
				"mayfly", String.valueOf(player.getAbilities().mayfly),
				"flying", String.valueOf(player.getAbilities().flying));
		System.out.println(consoleMsg);
	}

	// 停止飞行功能
	public static void stopFlying(ServerPlayer player) {
		// Removes the player from flyingPlayers, ridingPausedPlayers and lastExpDeductionTime, so
		// it also cancels a riding pause; removing an absent key does nothing, so it works when
		// the player has no entry.
		UUID playerId = player.getUUID();
		FlyingPlayer flyingPlayer = flyingPlayers.remove(playerId);
		ridingPausedPlayers.remove(playerId);

		// 清除经验扣除时间记录
		lastExpDeductionTime.remove(playerId);

		// 关闭飞行权限
		if (isSurvivalMode(player) || isAdventureMode(player)) {
			// Abilities are revoked only in survival and adventure; creative and spectator keep
			// the flight their own modes grant.
			player.getAbilities().mayfly = false;
			player.getAbilities().flying = false;
			player.onUpdateAbilities();
		}

		// 清空状态栏
		player.sendSystemMessage(Component.literal(""), true);

		// 立即保存飞行状态
		saveFlightState(player);
	}

	// 骑乘时暂停飞行
	public static void pauseFlyingForRiding(ServerPlayer player) {
		// The same FlyingPlayer object moves into ridingPausedPlayers, keeping its snapshot and
		// wasFlying flag; nothing happens if the player has no entry in flyingPlayers.
		UUID playerId = player.getUUID();
		FlyingPlayer flyingPlayer = flyingPlayers.get(playerId);

		if (flyingPlayer != null) {
			// 保存当前飞行状态到临时Map
			ridingPausedPlayers.put(playerId, flyingPlayer);

			// 停止飞行但不删除记录
			player.getAbilities().mayfly = false;
			player.getAbilities().flying = false;
			player.onUpdateAbilities();

			// 清空显示
			player.sendSystemMessage(Component.literal(""), true);

			// 从主飞行Map中移除
			flyingPlayers.remove(playerId);

			LangConfig lang = Hyskexpflymod.getLangConfig();
			// The vehicle name falls back to a fixed label when getVehicle returns null.
			String consoleMsg = LangConfig.replacePlaceholders(lang.getConsoleRidingDetected(),
					"player", player.getScoreboardName(),
					"vehicle", player.getVehicle() != null ? player.getVehicle().getDisplayName().getString() : "未知");
			System.out.println(consoleMsg);
		}
	}

	// 检查玩家是否在骑乘状态下被暂停飞行
	public static boolean wasPausedForRiding(ServerPlayer player) {
		// True only between pauseFlyingForRiding and the matching resume or a stopFlying call.
		return ridingPausedPlayers.containsKey(player.getUUID());
	}

	// 骑乘结束后恢复飞行状态
	public static void resumeFlyingAfterRiding(ServerPlayer player) {
		// Moves the entry back and restores the abilities from the wasFlying stored at pause time.
		// The level and total snapshot is not refreshed, so experience gained while riding counts
		// as a change on the next tick pass.
		UUID playerId = player.getUUID();
		FlyingPlayer flyingPlayer = ridingPausedPlayers.get(playerId);

		if (flyingPlayer != null) {
			// 恢复到主飞行Map
			flyingPlayers.put(playerId, flyingPlayer);

			// 恢复飞行权限
			player.getAbilities().mayfly = true;
			player.getAbilities().flying = flyingPlayer.wasFlying();
			player.onUpdateAbilities();

			// 从临时Map中移除
			ridingPausedPlayers.remove(playerId);

			// 更新显示
			if (flyingPlayer.wasFlying()) {
				updateFlightDisplay(player);
			}

			LangConfig lang = Hyskexpflymod.getLangConfig();
			player.sendSystemMessage(Component.literal(lang.getRidingResume()));

			String consoleMsg = LangConfig.replacePlaceholders(lang.getConsoleRidingResume(),
					"player", player.getScoreboardName());
			System.out.println(consoleMsg);
		}
	}

	// 检查玩家是否在飞行
	public static boolean isFlying(ServerPlayer player) {
		// True means enrolled in paid flight, not airborne; a landed enrolled player is included.
		// isActuallyFlying reads the airborne flag.
		return flyingPlayers.containsKey(player.getUUID());
	}

	// 安全检查
	private static void performSafetyCheck(ServerPlayer player, FlyingPlayer flyingPlayer) {
		// Each failing check stops or pauses the player and returns, so at most one action happens
		// per call, in the order ban, switch, mode, airborne flag, experience, riding. Nothing is
		// returned; callers learn the outcome by checking whether the player is still in
		// flyingPlayers.
		UUID playerId = player.getUUID();
		LangConfig lang = Hyskexpflymod.getLangConfig();
		GalsaZoConfig config = Hyskexpflymod.getConfig();

		// 检查封禁
		if (isPlayerBanned(player)) {
			String bannedMsg = LangConfig.replacePlaceholders(lang.getConsoleSafetyCheckBanned(),
					"player", player.getScoreboardName());
			System.out.println(bannedMsg);
			stopFlying(player);
			player.sendSystemMessage(Component.literal(lang.getBannedError()));
			return;
		}

		// 检查配置
		if (isSurvivalMode(player) && !config.isEnableSurvivalFlight()) {
			String disabledMsg = LangConfig.replacePlaceholders(lang.getConsoleSafetyCheckDisabled(),
					"player", player.getScoreboardName());
			System.out.println(disabledMsg);
			stopFlying(player);
			player.sendSystemMessage(Component.literal(lang.getSurvivalFlightDisabled()));
			return;
		}

		// 创造/旁观模式下只暂停飞行，由 tick 处理
		if (isCreativeMode(player) || isSpectatorMode(player)) {
			// Creative and spectator return before the mode check so their entries survive; the
			// tick loop decides what happens when they leave those modes.
			return;
		}

		// 游戏模式检查
		if (!isAllowedGameMode(player)) {
			// Flight is stopped first and the mode-specific message is sent afterwards.
			String gameModeMsg = LangConfig.replacePlaceholders(lang.getConsoleSafetyCheckGameMode(),
					"player", player.getScoreboardName());
			System.out.println(gameModeMsg);
			stopFlying(player);
			if (isCreativeMode(player)) {
				player.sendSystemMessage(Component.literal(lang.getCreativeModeError()));
			} else if (isSpectatorMode(player)) {
				player.sendSystemMessage(Component.literal(lang.getSpectatorModeError()));
			} else if (isAdventureMode(player)) {
				player.sendSystemMessage(Component.literal(lang.getAdventureModeError()));
			}
			return;
		}

		// 飞行状态一致性检查
		if (player.getAbilities().flying && !flyingPlayers.containsKey(playerId)) {
			// Only the airborne flag is cleared here; mayfly and the maps stay as they are.
			String inconsistentMsg = LangConfig.replacePlaceholders(lang.getConsoleSafetyCheckInconsistent(),
					"player", player.getScoreboardName());
			System.out.println(inconsistentMsg);
			player.getAbilities().flying = false;
			player.onUpdateAbilities();
			return;
		}

		// 检查经验是否足够
		int currentExp = calculateTotalExperience(player);
		// Experience is checked before riding, so a rider with no points is stopped outright
		// rather than paused.
		if (currentExp <= 0 && !isWhitelisted(player)) {
			String noExpMsg = LangConfig.replacePlaceholders(lang.getConsoleSafetyCheckNoExp(),
					"player", player.getScoreboardName());
			System.out.println(noExpMsg);
			stopFlying(player);
			player.sendSystemMessage(Component.literal(lang.getNotEnoughExp()));
			return;
		}

		// 检查骑乘状态
		if (player.isPassenger()) {
			// Riding is checked last; pausing removes the entry from flyingPlayers, so the calling
			// tick pass skips the rest of its work for this player.
			String ridingMsg = LangConfig.replacePlaceholders(lang.getConsoleRidingDetected(),
					"player", player.getScoreboardName(),
					"vehicle", player.getVehicle() != null ? player.getVehicle().getDisplayName().getString() : "未知");
			System.out.println(ridingMsg);
			pauseFlyingForRiding(player);
			player.sendSystemMessage(Component.literal(lang.getRidingAutoDisabled()));
			return;
		}
	}

	// 经验扣除安全检查
	private static final Map<UUID, Long> lastExpDeductionTime = new HashMap<>();

	/**
	 * Keeps one timestamp per player in lastExpDeductionTime. A missing entry is seeded with the
	 * current time; otherwise a gap over 5000 ms is logged with its length and the timestamp
	 * advances. Both paths return true. Example: last at 10000 ms and now 16200 ms gives a 6200 ms
	 * gap and a warning.
	 */
	private static boolean checkExpDeductionSafety(ServerPlayer player) {
		UUID playerId = player.getUUID();
		Long lastDeduction = lastExpDeductionTime.get(playerId);

		if (lastDeduction == null) {
			// 首次记录
			lastExpDeductionTime.put(playerId, System.currentTimeMillis());
			return true;
		}

		long currentTime = System.currentTimeMillis();
		long timeSinceLastDeduction = currentTime - lastDeduction;

		// 如果超过5秒没有扣除经验，记录警告但允许继续
		if (timeSinceLastDeduction > 5000) {
			LangConfig lang = Hyskexpflymod.getLangConfig();
			String warningMsg = LangConfig.replacePlaceholders(lang.getConsoleExpDeductionWarning(),
					"player", player.getScoreboardName(),
					"time", String.valueOf(timeSinceLastDeduction));
			System.out.println(warningMsg);
		}

		// 更新扣除时间
		lastExpDeductionTime.put(playerId, currentTime);
		return true;
	}

	// 每个服务器tick调用
	public static void tick(MinecraftServer server) {
		// The counter rises once per call, so the passes run on every 20th and every 5th call. On
		// a multiple of 20 both run, the charging pass first and the display pass right after.
		tickCounter++;
		LangConfig lang = Hyskexpflymod.getLangConfig();

		// 每20 ticks（1秒）处理经验消耗
		if (tickCounter % 20 == 0) {
			// Only online players are visited; entries for players not in the player list stay in
			// the maps untouched.
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				UUID playerId = player.getUUID();
				FlyingPlayer flyingPlayer = flyingPlayers.get(playerId);

				if (flyingPlayer != null) {
					// 安全检查
					performSafetyCheck(player, flyingPlayer);
					// performSafetyCheck returns nothing, so membership in flyingPlayers is the
					// signal: a stopped or riding-paused player is no longer in the map.
					if (!flyingPlayers.containsKey(playerId)) {
						continue; // 如果安全检查导致停止飞行，跳过后续处理
					}
					// 检查玩家是否存活
					if (!player.isAlive()) {
						stopFlying(player);
						player.sendSystemMessage(Component.literal(lang.getFlyDisabled()));
						continue;
					}

					// 检查游戏模式变化
					GameType currentGameMode = player.gameMode.getGameModeForPlayer();
					GameType lastGameMode = flyingPlayer.getLastGameMode();

					// 检测游戏模式变化并处理
					if (currentGameMode != lastGameMode) {
						flyingPlayer.setLastGameMode(currentGameMode);

						// 从创造/旁观切换到生存模式时自动停止
						if ((lastGameMode == GameType.CREATIVE || lastGameMode == GameType.SPECTATOR) &&
								currentGameMode == GameType.SURVIVAL) {
							stopFlying(player);
							player.sendSystemMessage(Component.literal(lang.getSurvivalAutoDisabled()));
							continue;
						}

						// 从生存模式切换到冒险模式时自动停止飞行
						if (lastGameMode == GameType.SURVIVAL && currentGameMode == GameType.ADVENTURE) {
							stopFlying(player);
							player.sendSystemMessage(Component.literal(lang.getAdventureAutoDisabled()));
							continue;
						}
					}

					// 更新飞行状态记录
					flyingPlayer.setWasFlying(player.getAbilities().flying);

					// 检查游戏模式是否允许
					if (!isAllowedGameMode(player)) {
						// 处理特殊模式（只发送一次通知）
						if (isCreativeMode(player)) {
							// The notify flags make the pause message appear once per stay in
							// creative or spectator. They are set back to true further down once
							// the player is in an allowed mode, so the next stay notifies again.
							if (flyingPlayer.shouldNotifyCreativeMode()) {
								player.sendSystemMessage(Component.literal(lang.getCreativePaused()));
								flyingPlayer.setNotifyCreativeMode(false);
							}
							continue;
						} else if (isSpectatorMode(player)) {
							if (flyingPlayer.shouldNotifySpectatorMode()) {
								player.sendSystemMessage(Component.literal(lang.getSpectatorPaused()));
								flyingPlayer.setNotifySpectatorMode(false);
							}
							continue;
						} else if (isAdventureMode(player)) {
							// 冒险模式 - 自动停止飞行
							stopFlying(player);
							player.sendSystemMessage(Component.literal(lang.getAdventureAutoDisabled()));
							continue;
						}
					}

					// 重置状态标志
					flyingPlayer.setNotifyCreativeMode(true);
					flyingPlayer.setNotifySpectatorMode(true);

					// 检查经验值是否有变化
					int currentCalculatedExp = calculateTotalExperience(player);
					// Level and total are both compared with the snapshot, and either difference
					// marks a change and updates the snapshot. Picking up an orb that lifts the
					// total from 173 to 180 sets experienceChanged.
					int currentLevel = player.experienceLevel;
					int lastLevel = flyingPlayer.getLastExperienceLevel();
					int lastExp = flyingPlayer.getLastTotalExperience();

					boolean experienceChanged = false;
					if (currentLevel != lastLevel) {
						experienceChanged = true;
						flyingPlayer.setLastExperienceLevel(currentLevel);
					}
					if (currentCalculatedExp != lastExp) {
						experienceChanged = true;
						flyingPlayer.setLastTotalExperience(currentCalculatedExp);
					}

					// 根据飞行状态处理显示和经验扣除
					if (player.getAbilities().flying) {
						// 正在飞行 - 更新飞行显示
						updateFlightDisplay(player);

						// 扣除经验（非白名单玩家）
						if (!isWhitelisted(player)) {
							// 经验扣除安全检查
							if (!checkExpDeductionSafety(player)) {
								System.out.println(lang.getSystemError());
								stopFlying(player);
								player.sendSystemMessage(Component.literal(lang.getSystemError()));
								continue;
							}

							// The readout above was sent before this charge, so the action bar
							// shows the balance before this second. On success the snapshot takes
							// the post-charge values, so the charge itself is not seen as a change
							// next pass. Example: cost 2 and total 173 leaves 171.
							if (deductExperiencePoint(player)) {
								// 重新计算经验值
								currentCalculatedExp = calculateTotalExperience(player);
								flyingPlayer.setLastExperienceLevel(player.experienceLevel);
								flyingPlayer.setLastTotalExperience(currentCalculatedExp);
							} else {
								// 经验不足时停止飞行
								stopFlying(player);
								player.sendSystemMessage(Component.literal(lang.getNotEnoughExp()));
								continue;
							}
						}
					} else if (experienceChanged) {
						// 未飞行但经验有变化 - 更新临时显示（支持拿取经验球）
						String expUpdateMsg = LangConfig.replacePlaceholders(lang.getExpUpdateDisplay(),
								"time", getFormattedRemainingTime(player));
						// A landed player only sees the readout when experience changed, such as
						// after collecting orbs.
						updateTemporaryDisplay(player, expUpdateMsg);
					}
				}
			}
		}

		// 每5 ticks（0.25秒）更新经验显示
		if (tickCounter % 5 == 0) {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				UUID playerId = player.getUUID();
				FlyingPlayer flyingPlayer = flyingPlayers.get(playerId);

				// Any invalid state (banned, survival switch off, or a mode other than enabled
				// survival) runs the full safety check and skips the rest. Creative and spectator
				// entries therefore go through the check, which leaves them in place.
				if (flyingPlayer != null) {
					// 快速检查基本状态
					if (isPlayerBanned(player) ||
							(isSurvivalMode(player) && !Hyskexpflymod.getConfig().isEnableSurvivalFlight()) ||
							!isAllowedGameMode(player)) {
						// 状态无效时进行完整安全检查
						performSafetyCheck(player, flyingPlayer);
						continue;
					}

					// 玩家死亡检查
					if (!player.isAlive()) {
						stopFlying(player);
						player.sendSystemMessage(Component.literal(lang.getFlyDisabled()));
						continue;
					}

					// 游戏模式变化检查
					GameType currentGameMode = player.gameMode.getGameModeForPlayer();
					GameType lastGameMode = flyingPlayer.getLastGameMode();
					// Only the creative or spectator to survival switch is handled here; adventure
					// is caught by the invalid-state check above.
					if (currentGameMode != lastGameMode) {
						flyingPlayer.setLastGameMode(currentGameMode);
						if ((lastGameMode == GameType.CREATIVE || lastGameMode == GameType.SPECTATOR) &&
								currentGameMode == GameType.SURVIVAL) {
							stopFlying(player);
							player.sendSystemMessage(Component.literal(lang.getSurvivalAutoDisabled()));
							continue;
						}
					}

					// Refreshed every 5 ticks, so a riding pause or a rejoin restores the airborne
					// state from at most a quarter second earlier.
					flyingPlayer.setWasFlying(player.getAbilities().flying);

					// 特殊模式直接跳过
					if (!isAllowedGameMode(player)) {
						if (isCreativeMode(player) || isSpectatorMode(player)) {
							continue;
						} else if (isAdventureMode(player)) {
							stopFlying(player);
							player.sendSystemMessage(Component.literal(lang.getAdventureAutoDisabled()));
							continue;
						}
					}

					// 快速经验变化检测
					int currentLevel = player.experienceLevel;
					int currentCalculatedExp = calculateTotalExperience(player);
					int lastLevel = flyingPlayer.getLastExperienceLevel();
					int lastExp = flyingPlayer.getLastTotalExperience();

					boolean experienceChanged = false;
					if (currentLevel != lastLevel) {
						experienceChanged = true;
						flyingPlayer.setLastExperienceLevel(currentLevel);
					}
					if (currentCalculatedExp != lastExp) {
						experienceChanged = true;
						flyingPlayer.setLastTotalExperience(currentCalculatedExp);
					}

					// 只在未飞行且经验发生变化时更新显示
					if (experienceChanged && !player.getAbilities().flying) {
						// Only landed players are refreshed here; the 20-tick pass already redraws
						// the readout every second for airborne players.
						String expUpdateMsg = LangConfig.replacePlaceholders(lang.getExpUpdateDisplay(),
								"time", getFormattedRemainingTime(player));
						updateTemporaryDisplay(player, expUpdateMsg);
					}
				}
			}
		}
	}

	// 扣除经验点（在tick方法中调用）
	private static boolean deductExperiencePoint(ServerPlayer player) {
		// The whitelist test returns success without charging, so the method gives the right
		// answer even when called without the caller's own whitelist check.
		if (isWhitelisted(player)) {
			return true; // 白名单玩家不扣除经验
		}

		int currentExp = calculateTotalExperience(player);
		int cost = Hyskexpflymod.getConfig().getCostPerSecond();

		// Charges only when the full cost is affordable; otherwise it returns false and leaves
		// experience untouched. With a cost of 5, a total of 7 drops to 2 and returns true, while
		// a total of 3 returns false.
		if (currentExp >= cost) {
			// 直接扣除经验
			player.giveExperiencePoints(-cost);
			return true;
		}
		return false;
	}

	// 计算剩余飞行时间（秒）
	private static int calculateRemainingTime(ServerPlayer player) {
		if (isWhitelisted(player)) {
			// This value pairs with the check in formatTime, which shows it as ∞ only for
			// whitelisted players.
			return 999999; // 显示为无限
		}

		int totalExp = calculateTotalExperience(player);
		int costPerSecond = Hyskexpflymod.getConfig().getCostPerSecond();

		// 确保不会除以0
		if (costPerSecond <= 0) {
			// A non-positive cost is treated as 1 only for this estimate; deductExperiencePoint
			// still uses the configured value.
			costPerSecond = 1;
		}

		// Integer division floors the result: 173 points at a cost of 2 gives 86 seconds.
		return totalExp / costPerSecond;
	}

	// 获取格式化的剩余时间描述
	public static String getFormattedRemainingTime(ServerPlayer player) {
		int remainingSeconds = calculateRemainingTime(player);
		boolean whitelisted = isWhitelisted(player);
		return formatTime(remainingSeconds, whitelisted);
	}

	// 格式化时间显示
	private static String formatTime(int totalSeconds, boolean isWhitelisted) {
		LangConfig lang = Hyskexpflymod.getLangConfig();

		// Both conditions are needed, so a large finite balance of a normal player is still shown
		// as hours and minutes.
		if (isWhitelisted && totalSeconds >= 999999) {
			return "∞";
		}

		// Zero or a negative value shows as zero seconds.
		if (totalSeconds <= 0) {
			return "0" + lang.getTimeSeconds();
		}

		// 计算小时、分钟、秒
		if (totalSeconds >= 3600) { // 大于等于1小时
			// From one hour upward the seconds are dropped: 3725 gives 1 hour and 2 minutes, and
			// 7200 gives the plain hours form with 2.
			int hours = totalSeconds / 3600;
			int minutes = (totalSeconds % 3600) / 60;

			// 只显示小时和分钟，忽略秒
			if (minutes == 0) {
				return hours + lang.getTimeHours();
			} else {
				return LangConfig.replacePlaceholders(lang.getTimeHoursMinutes(),
						"hours", String.valueOf(hours),
						"minutes", String.valueOf(minutes));
			}
		} else if (totalSeconds >= 60) { // 大于等于1分钟小于1小时
			// 86 gives 1 minute and 26 seconds, while 120 gives the plain minutes form with 2.
			int minutes = totalSeconds / 60;
			int seconds = totalSeconds % 60;

			// 显示分钟和秒
			if (seconds == 0) {
				return minutes + lang.getTimeMinutes();
			} else {
				return LangConfig.replacePlaceholders(lang.getTimeMinutesSeconds(),
						"minutes", String.valueOf(minutes),
						"seconds", String.valueOf(seconds));
			}
		} else {
			// 小于1分钟，只显示秒
			return totalSeconds + lang.getTimeSeconds();
		}
	}

	/**
	 * 核心飞行显示算法
	 * 实时更新飞行状态显示，包括剩余时间、经验等级、总经验值和经验消耗。
	 */
	private static void updateFlightDisplay(ServerPlayer player) {
		// Picks the flying or landed template from the current airborne flag, then appends the
		// level-and-total section and the cost per second. The § sequences are Minecraft text
		// formatting codes, and the true flag sends the text to the action bar instead of chat.
		LangConfig lang = Hyskexpflymod.getLangConfig();

		// 计算总经验值
		int currentExp = calculateTotalExperience(player);
		// 获取每秒消耗经验配置
		int costPerSecond = Hyskexpflymod.getConfig().getCostPerSecond();

		// 获取格式化后的剩余飞行时间
		String formattedTime = getFormattedRemainingTime(player);

		String displayText;
		if (player.getAbilities().flying) {
			displayText = LangConfig.replacePlaceholders(lang.getFlyingDisplay(),
					"time", formattedTime);
		} else {
			// 未飞行状态下显示剩余时间
			displayText = LangConfig.replacePlaceholders(lang.getLandedDisplay(),
					"time", formattedTime);
		}

		// 显示经验等级和总经验值
		String expDisplay = LangConfig.replacePlaceholders(lang.getExpLevelDisplay(),
				"level", String.valueOf(player.experienceLevel),
				"exp", String.valueOf(currentExp));

		String fullDisplay = displayText +
				" §7[" + expDisplay + "] " +
				"§8(" + costPerSecond + lang.getExpCostPerSecond() + ")";

		player.sendSystemMessage(Component.literal(fullDisplay), true);
	}

	// 临时显示更新（用于未飞行但经验变化的情况）
	private static void updateTemporaryDisplay(ServerPlayer player, String message) {
		// Builds the same level-and-total and cost tail as updateFlightDisplay, but the caller
		// supplies the leading text, which usually already contains the time.
		LangConfig lang = Hyskexpflymod.getLangConfig();
		int currentExp = calculateTotalExperience(player);
		int costPerSecond = Hyskexpflymod.getConfig().getCostPerSecond();
		String formattedTime = getFormattedRemainingTime(player);

		// 显示经验等级和总经验值
		String expDisplay = LangConfig.replacePlaceholders(lang.getExpLevelDisplay(),
				"level", String.valueOf(player.experienceLevel),
				"exp", String.valueOf(currentExp));

		String fullDisplay = message +
				" §7[" + expDisplay + "] " +
				"§8(" + costPerSecond + lang.getExpCostPerSecond() + ")";

		player.sendSystemMessage(Component.literal(fullDisplay), true);
	}

	// 切换飞行状态方法
	public static void toggleFlightState(ServerPlayer player) {
		// Runs the same checks in the same order as startFlying, then acts only for an enrolled
		// player; a player without an entry gets no reply.
		LangConfig lang = Hyskexpflymod.getLangConfig();
		GalsaZoConfig config = Hyskexpflymod.getConfig();

		// 检查游戏模式
		if (isSurvivalMode(player) && !config.isEnableSurvivalFlight()) {
			player.sendSystemMessage(Component.literal(lang.getSurvivalFlightDisabled()));
			return;
		}

		if (isPlayerBanned(player)) {
			player.sendSystemMessage(Component.literal(lang.getBannedError()));
			return;
		}

		if (!isAllowedGameMode(player)) {
			if (isCreativeMode(player)) {
				player.sendSystemMessage(Component.literal(lang.getCreativeModeError()));
			} else if (isSpectatorMode(player)) {
				player.sendSystemMessage(Component.literal(lang.getSpectatorModeError()));
			} else if (isAdventureMode(player)) {
				player.sendSystemMessage(Component.literal(lang.getAdventureModeError()));
			}
			return;
		}

		FlyingPlayer flyingPlayer = flyingPlayers.get(player.getUUID());
		if (flyingPlayer != null) {
			boolean wasFlying = player.getAbilities().flying;

			// Landing keeps mayfly so another double tap can take off again, and no charge accrues
			// while landed because tick charges only airborne players.
			if (wasFlying) {
				// 从飞行切换到着陆
				player.getAbilities().flying = false;
				player.onUpdateAbilities();

				// 显示剩余时间
				String landedMsg = LangConfig.replacePlaceholders(lang.getLandedDisplay(),
						"time", getFormattedRemainingTime(player));
				updateTemporaryDisplay(player, landedMsg);

				player.sendSystemMessage(Component.literal(lang.getLandMessage()));
			} else {
				// 从着陆切换到飞行
				int currentExp = calculateTotalExperience(player);
				// Taking off needs a positive balance unless the player is whitelisted; a refused
				// takeoff leaves the player landed.
				if (currentExp <= 0 && !isWhitelisted(player)) {
					player.sendSystemMessage(Component.literal(lang.getNotEnoughExp()));
				} else {
					player.getAbilities().flying = true;
					player.onUpdateAbilities();

					// 立即更新飞行显示
					updateFlightDisplay(player);

					player.sendSystemMessage(Component.literal(lang.getTakeoffMessage()));
				}
			}

			// 更新飞行状态记录
			int currentExp = calculateTotalExperience(player);
			// The snapshot is refreshed after the toggle so the next tick pass does not report it
			// as an experience change.
			flyingPlayer.setLastExperienceLevel(player.experienceLevel);
			flyingPlayer.setLastTotalExperience(currentExp);
			flyingPlayer.setWasFlying(player.getAbilities().flying);
		}
	}

	// 玩家死亡时停止飞行
	public static void onPlayerDeath(ServerPlayer player) {
		UUID playerId = player.getUUID();
		// Acts only for players in flyingPlayers; the death message is written to the console
		// after flight is stopped.
		if (flyingPlayers.containsKey(playerId)) {
			stopFlying(player);
			LangConfig lang = Hyskexpflymod.getLangConfig();
			String deathMsg = LangConfig.replacePlaceholders(lang.getConsoleDeathDetected(),
					"player", player.getScoreboardName());
			System.out.println(deathMsg);
		}
	}

	// 获取在线玩家中正在飞行的玩家列表
	public static List<ServerPlayer> getFlyingPlayers(MinecraftServer server) {
		// Collects enrolled online players, whether airborne or landed.
		List<ServerPlayer> result = new ArrayList<>();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (isFlying(player)) {
				result.add(player);
			}
		}
		return result;
	}

	// 状态修复方法
	public static void forceStateRepair(ServerPlayer player) {
		// Treats enrollment as the expected airborne state and forces the flying flag to match it,
		// so an enrolled landed player is put airborne. mayfly is not changed.
		UUID playerId = player.getUUID();
		boolean shouldBeFlying = flyingPlayers.containsKey(playerId);
		boolean isActuallyFlying = player.getAbilities().flying;

		if (shouldBeFlying != isActuallyFlying) {
			LangConfig lang = Hyskexpflymod.getLangConfig();
			String repairMsg = LangConfig.replacePlaceholders(lang.getConsoleStateRepair(),
					"player", player.getScoreboardName(),
					"should", String.valueOf(shouldBeFlying),
					"actual", String.valueOf(isActuallyFlying));
			System.out.println(repairMsg);

			if (shouldBeFlying && !isActuallyFlying) {
				// 应该飞行但实际没飞行 -> 开启飞行
				player.getAbilities().flying = true;
				player.onUpdateAbilities();
				System.out.println(lang.getConsoleStateRestored());
			} else if (!shouldBeFlying && isActuallyFlying) {
				// 不应该飞行但实际飞行了 -> 关闭飞行
				player.getAbilities().flying = false;
				player.onUpdateAbilities();
				System.out.println(lang.getConsoleStateClosed());
			}
		}
	}

	// 玩家飞行状态类
	private static class FlyingPlayer {
		/**
		 * Per-player record shared by flyingPlayers and ridingPausedPlayers. It holds the
		 * last-seen level, total and mode for change detection, the airborne flag used on resume
		 * or rejoin, the once-per-stay notification flags, and the double-tap timing state.
		 */
		private final UUID playerId;
		private long lastSpacePressTime = 0;
		private int spacePressCount = 0;
		private int lastExperienceLevel = 0;
		private int lastTotalExperience = 0;
		private boolean wasFlying = false;
		private boolean notifyCreativeMode = true;
		private boolean notifySpectatorMode = true;
		/**
		 * Starts as SURVIVAL; startFlying overwrites it with the actual mode right after
		 * construction.
		 */
		private GameType lastGameMode = GameType.SURVIVAL;

		public FlyingPlayer(ServerPlayer player) {
			this.playerId = player.getUUID();
		}

		// getter/setter 方法
		public int getLastExperienceLevel() { return lastExperienceLevel; }
		public void setLastExperienceLevel(int lastExperienceLevel) { this.lastExperienceLevel = lastExperienceLevel; }
		public int getLastTotalExperience() { return lastTotalExperience; }
		public void setLastTotalExperience(int lastTotalExperience) { this.lastTotalExperience = lastTotalExperience; }
		public boolean wasFlying() { return wasFlying; }
		public void setWasFlying(boolean wasFlying) { this.wasFlying = wasFlying; }
		public boolean shouldNotifyCreativeMode() { return notifyCreativeMode; }
		public void setNotifyCreativeMode(boolean notifyCreativeMode) { this.notifyCreativeMode = notifyCreativeMode; }
		public boolean shouldNotifySpectatorMode() { return notifySpectatorMode; }
		public void setNotifySpectatorMode(boolean notifySpectatorMode) { this.notifySpectatorMode = notifySpectatorMode; }
		public GameType getLastGameMode() { return lastGameMode; }
		public void setLastGameMode(GameType lastGameMode) { this.lastGameMode = lastGameMode; }

		/**
		 * Counts presses that arrive within 200 ms of the last recorded one. Presses at 0 and 150
		 * ms toggle flight and reset the counter, while presses at 0 and 300 ms make the second
		 * press start a new sequence.
		 */
		public void handleSpacePress(ServerPlayer player) {
			long currentTime = System.currentTimeMillis();

			if (spacePressCount == 0) {
				// 第一次按空格
				spacePressCount = 1;
				lastSpacePressTime = currentTime;
			} else if (currentTime - lastSpacePressTime < 200) {
				// 在200ms内按第二次空格
				spacePressCount++;
				// The count reaches 2 on the first quick second press, so the toggle happens then
				// and the state goes back to zero.
				if (spacePressCount >= 2) {
					// 双击空格开启/关闭飞行
					ExperienceFlyManager.toggleFlightState(player);
					spacePressCount = 0;
					lastSpacePressTime = 0;
				}
			} else {
				// 间隔太长，重置计数
				spacePressCount = 1;
				lastSpacePressTime = currentTime;
			}
		}
	}

	// 封禁检查
	private static boolean isPlayerBanned(ServerPlayer player) {
		// Like the whitelist, a ban listed under either the UUID or the scoreboard name matches.
		GalsaZoConfig config = Hyskexpflymod.getConfig();
		return config.isPlayerBanned(player.getUUID()) ||
				config.isPlayerBanned(player.getScoreboardName());
	}

	public static void forceStopFlying(ServerPlayer player) {
		LangConfig lang = Hyskexpflymod.getLangConfig();
		UUID playerId = player.getUUID();

		// Only enrolled players are affected; the notice is sent after stopFlying has cleared the
		// action bar.
		if (flyingPlayers.containsKey(playerId)) {
			// 直接停止飞行
			stopFlying(player);

			// 通知玩家
			player.sendSystemMessage(Component.literal(lang.getForceDisabled()));
		}
	}

	// 处理空格键按下
	public static void onSpacePressed(ServerPlayer player) {
		// Players without an entry are ignored, so a double tap can only switch an enrolled player
		// between flying and landed and can never start paid flight.
		FlyingPlayer flyingPlayer = flyingPlayers.get(player.getUUID());
		if (flyingPlayer != null) {
			flyingPlayer.handleSpacePress(player);
		}
	}

	// 获取飞行状态
	public static boolean isActuallyFlying(ServerPlayer player) {
		return player.getAbilities().flying;
	}

	// 获取玩家的经验值（公共方法）
	public static int getPlayerTotalExperience(ServerPlayer player) {
		return calculateTotalExperience(player);
	}

	// 玩家详细信息调试方法
	public static String getDebugInfo(ServerPlayer player) {
		// Builds a newline-separated report from live values and the config; the recorded snapshot
		// lines appear only when the player has an entry in flyingPlayers.
		UUID playerId = player.getUUID();
		FlyingPlayer flyingPlayer = flyingPlayers.get(playerId);
		LangConfig lang = Hyskexpflymod.getLangConfig();
		GalsaZoConfig config = Hyskexpflymod.getConfig();

		StringBuilder debug = new StringBuilder();
		debug.append(lang.getDebugFlightStatusInfo()).append("\n");
		debug.append(lang.getDebugPlayer()).append(player.getScoreboardName()).append("\n");
		debug.append(lang.getDebugUUID()).append(playerId).append("\n");
		debug.append("- ").append(lang.getDebugFlightModeEnabled()).append(": ").append(flyingPlayers.containsKey(playerId)).append("\n");
		debug.append("- ").append(lang.getDebugActualFlightState()).append(": ").append(player.getAbilities().flying).append("\n");
		debug.append("- ").append(lang.getDebugAllowedFlight()).append(": ").append(player.getAbilities().mayfly).append("\n");
		debug.append(lang.getDebugGameMode()).append(player.gameMode.getGameModeForPlayer()).append("\n");
		debug.append(lang.getDebugExpLevel()).append(player.experienceLevel).append("\n");
		debug.append(lang.getDebugTotalExp()).append(calculateTotalExperience(player)).append("\n");
		debug.append("- ").append(lang.getDebugBannedStatus()).append(": ").append(isPlayerBanned(player)).append("\n");
		debug.append("- ").append(lang.getDebugSurvivalFlightEnabled()).append(": ").append(config.isEnableSurvivalFlight()).append("\n");
		debug.append(lang.getDebugRidingPaused()).append(ridingPausedPlayers.containsKey(playerId)).append("\n");
		// This label is a literal rather than a LangConfig text, so it does not follow the
		// language setting.
		debug.append("- 白名单: ").append(isWhitelisted(player)).append("\n");

		if (flyingPlayer != null) {
			debug.append("- ").append(lang.getDebugRecordedExpLevel()).append(": ").append(flyingPlayer.getLastExperienceLevel()).append("\n");
			debug.append("- ").append(lang.getDebugRecordedTotalExp()).append(": ").append(flyingPlayer.getLastTotalExperience()).append("\n");
			debug.append("- ").append(lang.getDebugLastGameMode()).append(": ").append(flyingPlayer.getLastGameMode()).append("\n");
		}

		return debug.toString();
	}

	static {
		// 注册玩家登录事件处理
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// The JOIN listener is registered in the static initializer, which Java runs once, the
			// first time the class is used. Joins before that point are not seen.
			ServerPlayer player = handler.getPlayer();
			// 恢复飞行状态
			restoreFlightState(player);
		});
	}
}
