/*
 * Swaps the fps line on the F3 debug screen for the mod's generated value whenever fakeF3 is on.
 */
package com.example.fakefpsmod.mixin;

import com.example.fakefpsmod.FakeFPSMod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.components.debug.DebugEntryFps;
import net.minecraft.client.gui.components.debug.DebugScreenDisplayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(DebugEntryFps.class)
public class FpsDebugHudEntryMixin {
    @Inject(method = "display", at = @At("HEAD"), cancellable = true)
    private void injectFakeFps(DebugScreenDisplayer displayer, @Nullable Level world, @Nullable LevelChunk clientChunk, @Nullable LevelChunk chunk, CallbackInfo ci) {
        // When enabled, it adds the fake line as a priority line and cancels the vanilla display,
        // so the real fps line never appears. The number only advances while the HUD overlay runs.
        if (FakeFPSMod.fakeF3) {
            displayer.addPriorityLine(FakeFPSMod.currentFakeFps + " fps T: inf");
            ci.cancel();
        }
    }
}
