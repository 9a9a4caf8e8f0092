/*
 * Detects the moment a flying player presses jump and passes that single press to
 * ExperienceFlyManager. At the start of handlePlayerInput, the jump state is read from the packet
 * by reflection, with several fallbacks, and compared with the state from the previous packet.
 * Only a change from false to true for a flying player calls onSpacePressed, so holding the key
 * does not repeat the action.
 */
package com.galsazo.mixin;

import com.galsazo.ExperienceFlyManager;

import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 玩家输入混入类 - 监听空格键输入
 */
@Mixin(ServerGamePacketListenerImpl.class)
public class PlayerInputMixin {
    
    @Shadow 
    public ServerPlayer player;
    
    /**
     * This field is added to each packet listener, so the previous jump state is kept per
     * connection. It starts false, so a jump held in the first packet counts as a press.
     */
    private boolean lastJumpState = false;
    
    /**
     * 拦截玩家输入包处理
     */
    @Inject(method = "handlePlayerInput", at = @At("HEAD"))
    private void onPlayerInput(ServerboundPlayerInputPacket packet, CallbackInfo ci) {
        boolean isJumping = isJumping(packet);
        
        // 检测空格键按下 (从false变为true)
        if (isJumping && !lastJumpState) {
            if (ExperienceFlyManager.isFlying(player)) {
                ExperienceFlyManager.onSpacePressed(player);
            }
        }
        
        // This is updated on every packet, flying or not, so a key already held when flight begins
        // only counts after it is released and pressed again.
        lastJumpState = isJumping;
    }
    
    /**
     * 检查玩家是否按住跳跃键 - 带备用方案
     */
    private boolean isJumping(ServerboundPlayerInputPacket packet) {
        // A missing jumping field falls through to the later strategies, while any other
        // reflection failure goes straight to the state-based guess.
        try {
            // 方案1: 直接反射获取 jumping 字段
            java.lang.reflect.Field field = packet.getClass().getDeclaredField("jumping");
            field.setAccessible(true);
            return field.getBoolean(packet);
        } catch (NoSuchFieldException e) {
            try {
                // 方案2: 遍历所有 boolean 字段，取第一个作为跳跃字段
                java.lang.reflect.Field[] fields = packet.getClass().getDeclaredFields();
                // Returns the first boolean field found, whatever its name; if there is none,
                // control goes on to the flags lookup.
                for (java.lang.reflect.Field field : fields) {
                    if (field.getType() == boolean.class) {
                        field.setAccessible(true);
                        return field.getBoolean(packet);
                    }
                }
            } catch (Exception fallbackException) {
            }
            
            try {
                // 方案3: 通过 flags 字节检查（备用方案1）
                java.lang.reflect.Field flagsField = packet.getClass().getDeclaredField("flags");
                flagsField.setAccessible(true);
                byte flags = flagsField.getByte(packet);
                // Reads jump as the bit with value 2 in the flags byte, so flags 3 gives true and
                // flags 1 gives false.
                return (flags & 2) != 0; // 检查第1位是否设置了跳跃标志
            } catch (Exception ex) {
                // 备用方案2: 通过移动方向和玩家状态推断（最终fallback）
                return isPlayerAttemptingJump();
            }
        } catch (Exception e) {
            // 备用方案2: 通过移动方向和玩家状态推断
            return isPlayerAttemptingJump();
        }
    }
    
    /**
     * 通过玩家状态推断是否正在尝试跳跃（备用方案）
     */
    private boolean isPlayerAttemptingJump() {
        if (player == null) return false;
        
        // 检查多个条件来判断玩家是否在尝试跳跃：
        
        // 1. 检查玩家是否在地面上
        if (player.onGround()) {
            return false;
        }
        
        // 2. 检查玩家是否在空中且有向上的速度（跳跃时的物理表现）
        double yVelocity = player.getDeltaMovement().y;
        if (yVelocity > 0) {
            return true;
        }
        
        
        return false;
    }
}
