// Stand-in for Minecraft.
package net.minecraft.client.player;

public class LocalPlayer {
}
