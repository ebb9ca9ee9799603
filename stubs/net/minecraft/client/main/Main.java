// Stand-in for Minecraft: a console game that draws a frame after each line typed.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.*;
import java.util.ArrayDeque;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.debug.DebugEntryFps;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public class Main {
    public static void main(String[] args) throws IOException {
        Minecraft client = Minecraft.getInstance();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        FabricClientCommandSource source = new FabricClientCommandSource();
        CommandDispatcher<FabricClientCommandSource> dispatcher = null;
        boolean debugScreen = false;
        ArrayDeque<Long> frameTimes = new ArrayDeque<>();

        for (String line; (line = in.readLine()) != null && !line.equals("quit"); ) {
            if (line.equals("join")) {
                client.player = new LocalPlayer();
                dispatcher = new CommandDispatcher<>();
                ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext());
            } else if (line.equals("leave")) {
                client.player = null;
                dispatcher = null;
            } else if (line.equals("f3")) {
                debugScreen = !debugScreen;
            } else if (line.startsWith("/") && dispatcher != null) {
                try {
                    if (!line.endsWith("\t")) dispatcher.execute(line.substring(1), source);
                    else System.out.println("suggestions " + String.join(" ", dispatcher.getCompletionSuggestions(line.substring(1, line.length() - 1), source).join()));
                } catch (CommandSyntaxException e) {
                    source.sendError(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
                }
            }

            long now = System.currentTimeMillis();
            frameTimes.add(now);
            while (frameTimes.peek() <= now - 1000) frameTimes.remove();
            // Counts frames in a sliding one-second window that is updated each frame, whereas
            // Minecraft sets fps once a second from the frames it counted.
            client.fps = frameTimes.size();
            HudElementRegistry.extractRenderState(new GuiGraphicsExtractor(), new DeltaTracker());
            if (debugScreen) new DebugEntryFps().display(debugLine -> System.out.println("debug " + debugLine), null, null, null);
        }
    }
}
