// Stand-in for Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft instance = new Minecraft();
    public final Font font = new Font();
    private final Window window = new Window();
    public LocalPlayer player; // null outside a world
    public int fps; // frames drawn in the last second
    public static Minecraft getInstance() { return instance; }
    public Window getWindow() { return window; }
}
