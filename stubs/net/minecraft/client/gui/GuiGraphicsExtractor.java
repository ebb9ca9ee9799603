// Stand-in for Minecraft.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        System.out.printf("text %s at %d,%d color %08x%s%n", text, x, y, color, dropShadow ? " shadow" : "");
    }
}
