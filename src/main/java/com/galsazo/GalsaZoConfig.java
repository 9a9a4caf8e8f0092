/*
 * Holds the flight cost, the survival-flight switch, a ban list and a whitelist, and reads and
 * writes them as JSON in a folder under the Fabric config directory. load() parses the file with
 * Gson and then repairs it in two passes. The first pass restores keys absent from the raw JSON,
 * and the second replaces fields that ended up null. Each pass saves the file when it changes
 * something. Ban and whitelist lookups match names and UUID strings as plain text, ignoring case.
 * The mutating methods change only the in-memory lists, so they reach disk only through a later
 * save().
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
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Settings for experience-paid flight, stored as pretty-printed JSON under the Fabric config
 * directory in a "galsazo" folder; field names are the JSON keys, so renaming a field drops its
 * stored value on the next load.
 */
public class GalsaZoConfig {
    /**
     * One instance serves both load and save; pretty printing writes indented output with one key
     * per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved when the class loads, so the Fabric loader must be running before this class is
     * first used.
     */
    private static final File CONFIG_DIR = new File(FabricLoader.getInstance().getConfigDir().toFile(), "galsazo");
    private static final File CONFIG_FILE = new File(CONFIG_DIR, "galsazo.json");

    /**
     * Field initialisers double as the defaults: the repair methods copy values from a freshly
     * constructed instance, so changing an initialiser changes what gets restored.
     */
    private int costPerSecond = 1;
    private boolean enableSurvivalFlight = true;
    /**
     * Stored as an array of objects with name, uuid and banTime keys.
     */
    private List<BannedPlayerInfo> bannedPlayers = new ArrayList<>();  // 封禁玩家列表（记录名称和封禁时间）
    private List<String> whitelist = new ArrayList<>();  // 白名单列表（玩家名称或UUID）

    public int getCostPerSecond() {
        return costPerSecond;
    }

    public void setCostPerSecond(int costPerSecond) {
        this.costPerSecond = costPerSecond;
    }

    public boolean isEnableSurvivalFlight() {
        return enableSurvivalFlight;
    }

    public void setEnableSurvivalFlight(boolean enableSurvivalFlight) {
        this.enableSurvivalFlight = enableSurvivalFlight;
    }

    /**
     * Returns the live list, so changes a caller makes here affect this config and are written on
     * the next save().
     */
    public List<BannedPlayerInfo> getBannedPlayers() {
        return bannedPlayers;
    }

    public void setBannedPlayers(List<BannedPlayerInfo> bannedPlayers) {
        this.bannedPlayers = bannedPlayers;
    }

    public List<String> getWhitelist() {
        return whitelist;
    }

    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }

    // 检查玩家是否被封禁
    public boolean isPlayerBanned(String playerIdentifier) {
        // Each record is tested against both its name and its uuid, so one string serves either
        // lookup; "Steve" matches a record named "steve".
        for (BannedPlayerInfo bannedPlayer : bannedPlayers) {
            if (bannedPlayer.getName().equalsIgnoreCase(playerIdentifier) || 
                bannedPlayer.getUuid().equalsIgnoreCase(playerIdentifier)) {
                return true;
            }
        }
        return false;
    }
    
    // 检查玩家是否被封禁（通过UUID）
    public boolean isPlayerBanned(UUID playerUUID) {
        // UUID.toString gives the lowercase hyphenated form, and equalsIgnoreCase still matches a
        // uuid stored in upper case.
        return isPlayerBanned(playerUUID.toString());
    }
    
    // 封禁玩家（记录名称、UUID和封禁时间）
    public void banPlayer(String playerName, UUID playerUUID) {
        // 检查是否已经封禁
        for (BannedPlayerInfo bannedPlayer : bannedPlayers) {
            // This comparison is exact and case-sensitive, unlike isPlayerBanned. A record added
            // by the name-only overload carries a different uuid, so it is not matched here, and a
            // new record is appended instead.
            if (bannedPlayer.getUuid().equals(playerUUID.toString())) {
                // 更新现有记录的名称和时间
                bannedPlayer.setName(playerName);
                // Re-banning keeps a single record per UUID and only refreshes its name and time.
                bannedPlayer.setBanTime(new Date());
                return;
            }
        }
        
        // 添加新的封禁记录
        BannedPlayerInfo bannedPlayer = new BannedPlayerInfo();
        bannedPlayer.setName(playerName);
        bannedPlayer.setUuid(playerUUID.toString());
        bannedPlayer.setBanTime(new Date());
        bannedPlayers.add(bannedPlayer);
    }
    
    // 封禁玩家（仅通过名称）
    public void banPlayer(String playerName) {
        // 先检查是否已经封禁（通过名称）
        for (BannedPlayerInfo bannedPlayer : bannedPlayers) {
            // Matches on name alone, ignoring case, and refreshes only the time; the stored name's
            // casing and uuid stay as they were.
            if (bannedPlayer.getName().equalsIgnoreCase(playerName)) {
                // 更新现有记录的时间
                bannedPlayer.setBanTime(new Date());
                return;
            }
        }
        
        // 添加新的封禁记录（UUID留空）
        BannedPlayerInfo bannedPlayer = new BannedPlayerInfo();
        bannedPlayer.setName(playerName);
        bannedPlayer.setUuid("");
        bannedPlayer.setBanTime(new Date());
        bannedPlayers.add(bannedPlayer);
    }
    
    // 解封玩家（支持玩家名称或UUID）
    public void unbanPlayer(String playerIdentifier) {
        // Removes every record that matches either field, so duplicate records for one player all
        // go in one call.
        bannedPlayers.removeIf(bannedPlayer -> 
            bannedPlayer.getName().equalsIgnoreCase(playerIdentifier) || 
            bannedPlayer.getUuid().equalsIgnoreCase(playerIdentifier));
    }

    // 检查玩家是否在白名单其中
    public boolean isWhitelisted(String playerIdentifier) {
        // Entries may be names or UUID strings; both are compared as plain text, ignoring case.
        return whitelist.stream().anyMatch(entry -> entry.equalsIgnoreCase(playerIdentifier));
    }
    
    // 检查玩家是否在白名单中（通过UUID）
    public boolean isWhitelisted(UUID playerUUID) {
        return isWhitelisted(playerUUID.toString());
    }

    // 添加白名单
    public boolean addWhitelist(String playerIdentifier) {
        // Because the duplicate check ignores case, "Alex" is refused when "alex" is present, and
        // the list is left unchanged.
        if (isWhitelisted(playerIdentifier)) {
            return false; // 已经在白名单中
        }
        whitelist.add(playerIdentifier);
        return true;
    }

    // 移除白名单
    public boolean removeWhitelist(String playerIdentifier) {
        // Drops every case variant of the identifier; returns true if at least one entry was
        // removed.
        return whitelist.removeIf(entry -> entry.equalsIgnoreCase(playerIdentifier));
    }

    /**
     * 检查并更新缺失的配置字段
     * @return 是否有配置被更新
     */
    public boolean updateMissingConfig() {
        // Returns true when any field was replaced but does not save; load() and
        // Hyskexpflymod.checkAndUpdateConfigs save on a true result. Example: "whitelist": null in
        // the file leaves the field null after Gson, so it takes the default empty list here.
        boolean modified = false;
        GalsaZoConfig defaultConfig = new GalsaZoConfig();
        
        try {
            // Includes the static GSON and file constants, which the static check below skips.
            Field[] fields = GalsaZoConfig.class.getDeclaredFields();
            
            for (Field field : fields) {
                // Needed because every field is private; it runs before the static check, so
                // static fields are made accessible too.
                field.setAccessible(true);
                
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                
                String fieldName = field.getName();
                Object currentValue = field.get(this);
                // Primitive fields come back boxed and are never null, so costPerSecond and
                // enableSurvivalFlight never take the null branch.
                Object defaultValue = field.get(defaultConfig);
                
                if (currentValue == null) {
                    // 字段值为null，设置默认值
                    field.set(this, defaultValue);
                    modified = true;
                    Hyskexpflymod.LOGGER.info("Added missing config field: {}", fieldName);
                } else if (fieldName.equals("bannedPlayers") && ((List<?>) currentValue).isEmpty() && !((List<?>) defaultValue).isEmpty()) {
                    // bannedPlayers 为空时保持为空，不做任何处理
                } else if (fieldName.equals("whitelist") && currentValue == null) {
                    // 白名单如果为null，初始化为空列表
                    field.set(this, new ArrayList<String>());
                    modified = true;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is logged, and the result still reports the fields changed
            // before it.
            Hyskexpflymod.LOGGER.error("Error updating config fields", e);
        }
        
        return modified;
    }

    // 加载配置文件
    public static GalsaZoConfig load() {
        // 确保配置目录存在
        if (!CONFIG_DIR.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, the failure
            // surfaces as the IOException logged by save().
            CONFIG_DIR.mkdirs();
        }

        // 如果配置文件存在，尝试加载
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                // A top-level value that is not a JSON object makes getAsJsonObject throw
                // IllegalStateException, which the general catch below handles by overwriting the
                // file with defaults.
                JsonObject jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
                // Gson uses the class's no-argument constructor, so keys absent from the JSON
                // already hold their initialiser values; the presence check that follows mainly
                // makes sure those keys get written back to the file.
                GalsaZoConfig config = GSON.fromJson(jsonObject, GalsaZoConfig.class);
                
                // 检查并填充缺失的配置项
                config = checkAndFillMissingConfig(config, jsonObject);
                
                // 检查并更新缺失的字段
                boolean updated = config.updateMissingConfig();
                // Key presence must be checked against the raw JSON before this step, since the
                // object alone cannot show which keys were absent; one load can therefore save
                // twice.
                if (updated) {
                    Hyskexpflymod.LOGGER.info("Main configuration updated with missing fields");
                    config.save(); // 保存更新后的配置
                }
                
                // 确保集合不是 null
                if (config.bannedPlayers == null) {
                    // Last guard for the case where reflection failed part-way, so the list
                    // methods never iterate a null list.
                    config.bannedPlayers = new ArrayList<>();
                }
                if (config.whitelist == null) {
                    config.whitelist = new ArrayList<>();
                }
                return config;
            } catch (IOException | JsonIOException e) {
                // On a read error the file is left untouched; defaults are used for this run.
                Hyskexpflymod.LOGGER.error("Failed to load config file", e);
                return new GalsaZoConfig();
            } catch (Exception e) {
                // JSON 解析或处理出错，使用默认配置
                Hyskexpflymod.LOGGER.error("Error processing config file, using default config", e);
                // Malformed JSON and other processing errors land here; the old file content is
                // replaced with defaults and is not kept.
                GalsaZoConfig config = new GalsaZoConfig();
                config.save(); // 保存默认配置（覆盖旧的或损坏的配置）
                return config;
            }
        }

        // 如果配置文件不存在，创建默认配置
        GalsaZoConfig config = new GalsaZoConfig();
        // On first run this writes the default file so it can be edited.
        config.save();
        return config;
    }

    /**
     * 检查配置文件并填充缺失的配置项
     * @param config 加载的配置对象
     * @param jsonObject JSON对象（用于检查字段）
     * @return 填充后的配置对象
     */
    private static GalsaZoConfig checkAndFillMissingConfig(GalsaZoConfig config, JsonObject jsonObject) {
        // JsonObject.has matches key names exactly, including case. Example: a file holding only
        // {"costPerSecond":3} keeps 3, gets the other three fields from defaults, and is saved
        // once.
        boolean modified = false;
        GalsaZoConfig defaultConfig = new GalsaZoConfig();
        
        try {
            Field[] fields = GalsaZoConfig.class.getDeclaredFields();
            
            for (Field field : fields) {
                field.setAccessible(true);
                String fieldName = field.getName();
                
                // 跳过静态字段
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                
                // 检查JSON中是否存在该字段
                if (!jsonObject.has(fieldName)) {
                    // 字段缺失，使用默认配置的值
                    Hyskexpflymod.LOGGER.warn("Config field '{}' is missing, adding default value", fieldName);
                    Object defaultValue = field.get(defaultConfig);
                    field.set(config, defaultValue);
                    modified = true;
                }
            }
            
            // 如果有修改，保存配置文件
            if (modified) {
                // Saving here happens before load() runs updateMissingConfig.
                config.save();
                Hyskexpflymod.LOGGER.info("Config file updated with missing fields");
            }
        } catch (Exception e) {
            Hyskexpflymod.LOGGER.error("Error checking config fields", e);
        }
        
        // Returns the same instance it was given, now updated in place.
        return config;
    }

    // 保存配置文件
    public void save() {
        // FileWriter truncates the file when it opens and encodes with the platform default
        // charset. The IOException is only logged, so callers carry on with the in-memory values.
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            Hyskexpflymod.LOGGER.error("Failed to save config file", e);
        }
    }

    /**
     * 封禁玩家信息类
     */
    public static class BannedPlayerInfo {
        /**
         * A plain record mapped by Gson; uuid is kept as a string so it compares directly with the
         * identifiers passed to the lookup methods.
         */
        private String name;
        private String uuid;
        /**
         * Refreshed on every repeat ban of the same record.
         */
        private Date banTime;
        
        public String getName() {
            return name;
        }
        
        public void setName(String name) {
            this.name = name;
        }
        
        public String getUuid() {
            return uuid;
        }
        
        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
        
        public Date getBanTime() {
            return banTime;
        }
        
        public void setBanTime(Date banTime) {
            this.banTime = banTime;
        }
    }
}
