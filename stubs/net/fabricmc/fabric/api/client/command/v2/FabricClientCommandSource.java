// Stand-in for Fabric API.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

public class FabricClientCommandSource {
    public void sendFeedback(Component message) { System.out.println("chat " + message); }
    /**
     * Unlike Fabric's, sendError adds no red style here.
     */
    public void sendError(Component message) { sendFeedback(message); }
}
