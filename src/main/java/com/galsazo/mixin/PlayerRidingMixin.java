/*
 * Pauses experience flight when a server player successfully mounts an entity, and resumes it on
 * dismount. The mount hook runs after startRiding returns and acts only when it returned true and
 * the player is flying; it then pauses flight, tells the player and logs to the console. The
 * dismount hook runs at the start of every stopRiding call and resumes flight only when the
 * manager recorded a riding pause.
 */
package com.galsazo.mixin;

import com.galsazo.ExperienceFlyManager;
import com.galsazo.Hyskexpflymod;
import com.galsazo.LangConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 玩家骑乘事件混入类 - 当玩家开始骑乘时暂停飞行
 */
@Mixin(Entity.class)
public class PlayerRidingMixin {
    
    /**
     * 拦截玩家开始骑乘操作
     * 当玩家成功开始骑乘时（startRiding 返回 true），检查是否正在飞行，如果是则暂停飞行
     */
    @Inject(method = "startRiding", at = @At("RETURN"))
    private void onStartRiding(Entity vehicle, CallbackInfoReturnable<Boolean> cir) {
        // 检查当前实体是否是服务器玩家，且骑乘已开始
        if ((Object) this instanceof ServerPlayer serverPlayer && cir.getReturnValue()) {
            // 检查该玩家是否正在飞行
            if (ExperienceFlyManager.isFlying(serverPlayer)) {
                // 暂时停止飞行
                ExperienceFlyManager.pauseFlyingForRiding(serverPlayer);
                
                // 发送国际化提示消息给玩家
                LangConfig lang = Hyskexpflymod.getLangConfig();
                // The notice is sent only after the pause has been recorded, using text from the
                // mod's current language config.
                serverPlayer.sendSystemMessage(Component.literal(lang.getRidingAutoDisabled()));
                
                // 服务器控制台日志
                String consoleMsg = LangConfig.replacePlaceholders(
                    lang.getConsoleRidingDetected(),
                    "player", serverPlayer.getScoreboardName(),
                    "vehicle", vehicle.getDisplayName().getString()
                );
                // The logged line is the configured template with its player and vehicle
                // placeholders filled by the scoreboard name and the vehicle's display name.
                System.out.println(consoleMsg);
            }
        }
    }
    
    /**
     * 拦截玩家停止骑乘操作
     * 当玩家从载具上下来时，恢复之前暂停的飞行
     */
    @Inject(method = "stopRiding", at = @At("HEAD"))
    private void onStopRiding(CallbackInfo ci) {
        // 检查当前实体是否是服务器玩家
        if ((Object) this instanceof ServerPlayer serverPlayer) {
            // 检查该玩家是否之前因为骑乘而暂停了飞行
            if (ExperienceFlyManager.wasPausedForRiding(serverPlayer)) {
                // 恢复飞行状态
                ExperienceFlyManager.resumeFlyingAfterRiding(serverPlayer);
            }
        }
    }
}
