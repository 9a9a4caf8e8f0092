// Stand-in for Minecraft's CommandBuildContext: the registries commands may look up; the mod reads none.
package net.minecraft.commands;

public interface CommandBuildContext {
}
