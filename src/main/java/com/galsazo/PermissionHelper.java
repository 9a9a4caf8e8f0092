/*
 * Answers command permission checks for a command source. Any source whose entity is not a server
 * player, such as the console or a command block, passes every check except hasBasePermission.
 * Players are judged only by operator status on the server's player list. The requested level is
 * compared only against zero, and getPermissionLevel reports 2 for ops and 0 for other players.
 */
package com.galsazo;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class PermissionHelper {
    // 检查基础权限
    public static boolean hasBasePermission(CommandSourceStack source) {
        // 仅玩家拥有基础权限
        return source.getEntity() instanceof ServerPlayer;
    }

    public static boolean isAdmin(CommandSourceStack source) {
        // Sources without a player entity count as admins.
        if (!(source.getEntity() instanceof ServerPlayer)) return true;
        if (source.getEntity() instanceof ServerPlayer player) {
            return source.getServer().getPlayerList().isOp(player.nameAndId());
        }
        return false;
    }

    // 检查权限级别：大于0的级别要求玩家是OP
    public static boolean hasPermission(CommandSourceStack source, int permissionLevel) {
        if (!(source.getEntity() instanceof ServerPlayer)) {
            return true; // 控制台和命令方块拥有所有权限
        }
        // Example: hasPermission(source, 0) is true for any player, and hasPermission(source, 4)
        // is true for any op, since levels above zero are not told apart.
        if (permissionLevel <= 0) return true; // 级别0及以下无需权限
        
        if (source.getEntity() instanceof ServerPlayer player) {
            return source.getServer().getPlayerList().isOp(player.nameAndId());
        }
        return false;
    }

    // 检查是否为控制台或命令方块
    public static boolean isConsoleOrCommandBlock(CommandSourceStack source) {
        return !(source.getEntity() instanceof ServerPlayer);
    }

    // 获取权限级别
    public static int getPermissionLevel(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            if (source.getServer().getPlayerList().isOp(player.nameAndId())) {
                return 2; // 操作员
            } else {
                return 0; // 普通玩家
            }
        }
        // Non-player sources report 4, in line with their unconditional pass in the other checks.
        return 4; // 控制台和命令方块拥有最高权限
    }
}
