// Stand-in for Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.*;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    // The game's own layers draw nothing here.
    private static final List<Identifier> order = new ArrayList<>(List.of(VanillaHudElements.CHAT));
    private static final Map<Identifier, HudElement> elements = new HashMap<>();

    public static void attachElementBefore(Identifier beforeThis, Identifier identifier, HudElement element) {
        order.add(order.indexOf(beforeThis), identifier);
        elements.put(identifier, element);
    }

    public static void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Identifier identifier : order) elements.getOrDefault(identifier, (g, d) -> {}).extractRenderState(graphics, deltaTracker);
    }
}
