/*
 * Registers a data-generation entry point whose callback does nothing, so datagen runs produce no
 * output.
 */
package com.galsazo;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class HyskexpflymodDataGenerator implements DataGeneratorEntrypoint {
	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
		// 当前模组不需要数据包生成
	}
}
