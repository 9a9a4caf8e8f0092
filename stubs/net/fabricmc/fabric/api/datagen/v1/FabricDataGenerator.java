// Stand-in for Fabric API's FabricDataGenerator: where a mod would add data packs to generate; the mod adds none.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
}
