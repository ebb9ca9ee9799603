// Stand-in for Minecraft.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private ChatFormatting style;

    MutableComponent(String text) { this.text = text; }
    /**
     * Replaces any earlier style, whereas Minecraft merges formats.
     */
    public MutableComponent withStyle(ChatFormatting format) { style = format; return this; }
    public String toString() { return style + " " + text; }
}
