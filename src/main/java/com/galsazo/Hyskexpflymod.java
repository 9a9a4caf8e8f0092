package com.galsazo;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hyskexpflymod implements ModInitializer {
	public static final String MOD_ID = "galsazo-mod";

	// This logger is used to write text to the console and the log file.
	// It is considered best practice to use your mod id as the logger's name.
	// That way, it's clear which mod wrote info, warnings, and errors.
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	
	/**
	 * Static and replaced on reload, so callers should fetch it through getConfig rather than keep
	 * the reference.
	 */
	private static GalsaZoConfig config;
	private static LangConfig langConfig;

	@Override
	public void onInitialize() {
		// 加载配置文件
		config = GalsaZoConfig.load();
		langConfig = LangConfig.load();
		
		// 注册命令
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			FlyCommand.register(dispatcher);
		});
		
		// 注册服务器tick，用于更新飞行状态
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			ExperienceFlyManager.tick(server);
		});
		
		// 注册死亡处理事件
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			// Flight state is keyed on the old player object, so it is checked and cleared there
			// before the respawned player gets the message. A player returning alive keeps flight.
			if (!alive && ExperienceFlyManager.isFlying(oldPlayer)) {
				ExperienceFlyManager.stopFlying(oldPlayer);
				newPlayer.sendSystemMessage(Component.literal(langConfig.getDeathDetected()));
			}
		});
		
		LOGGER.info("GalsaZo Mod has been loaded!");
	}
	
	public static GalsaZoConfig getConfig() {
		return config;
	}
	
	public static LangConfig getLangConfig() {
		return langConfig;
	}
	
	public static void reloadConfig() {
		// Each load may rewrite files on disk, either with defaults or with added missing fields.
		config = GalsaZoConfig.load();
		langConfig = LangConfig.load();
	}
	
	/**
	 * 检查并更新所有配置文件的缺失字段
	 */
	public static void checkAndUpdateConfigs() {
		// Both checks run before either save so that both files are updated in the same pass.
		boolean configUpdated = config.updateMissingConfig();
		boolean langUpdated = langConfig.updateMissingKeys();
		
		if (configUpdated || langUpdated) {
			if (configUpdated) {
				config.save();
				LOGGER.info("Main configuration updated with missing fields");
			}
			if (langUpdated) {
				langConfig.save();
				LOGGER.info("Language configuration updated with missing keys");
			}
			LOGGER.info("All configurations have been updated successfully");
		} else {
			LOGGER.info("All configurations are up to date");
		}
	}
	
	/**
	 * 获取配置完整性报告
	 * @return 配置报告字符串
	 */
	public static String getConfigIntegrityReport() {
		StringBuilder report = new StringBuilder();
		report.append("=== Configuration Integrity Report ===\n");
		
		// 检查主配置
		report.append("Main Config: ").append(config != null ? "OK" : "MISSING").append("\n");
		
		// 检查语言配置
		if (langConfig != null) {
			report.append("Language Config: OK\n");
			
			// 检查每种支持的语言
			List<String> languages = langConfig.getSupportedLanguageCodes();
			report.append("Supported Languages: ").append(String.join(", ", languages)).append("\n");
			
			// 检查每种语言的完整性
			for (String langCode : languages) {
				List<String> missingKeys = langConfig.checkLanguageIntegrity(langCode);
				if (!missingKeys.isEmpty()) {
					report.append("Language '").append(langCode).append("' missing keys: ").append(missingKeys.size()).append("\n");
				}
			}
		} else {
			report.append("Language Config: MISSING\n");
		}
		
		return report.toString();
	}
}
