// Stand-in for Minecraft's Entity: identity and riding; there is no physics, so every entity stands still on the ground.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid;
    private final String name;
    private Entity vehicle;

    public Entity(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getScoreboardName() {
        return name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean startRiding(Entity vehicle) {
        if (this.vehicle != null || vehicle == this) {
            return false;
        }
        this.vehicle = vehicle;
        return true;
    }

    public void stopRiding() {
        vehicle = null;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /**
     * Always true here, whereas Minecraft reports whether the entity actually touches ground.
     */
    public boolean onGround() {
        return true;
    }

    /**
     * Always zero, unlike Minecraft's stored velocity.
     */
    public Vec3 getDeltaMovement() {
        return new Vec3(0, 0, 0);
    }
}
