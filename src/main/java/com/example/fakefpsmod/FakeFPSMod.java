/*
 * Draws a randomly drifting frames-per-second number on the in-game HUD and lets the player tune
 * it with client chat commands, keeping the settings in a JSON file. At startup the config is
 * loaded, a starting value is rolled in range, the overlay is registered and the /fakefps command
 * tree is added. The overlay callback is the only place the number advances, on a timer of roughly
 * 550–850 ms, so it stays frozen whenever no player exists or the HUD is turned off. Every command
 * that changes a setting writes the full config straight back to disk, and the debug-screen mixin
 * reads the same public static fields.
 */
package com.example.fakefpsmod;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class FakeFPSMod implements ClientModInitializer {
    /**
     * Relative path, so it resolves against the game's working directory.
     */
    private static final File CONFIG_FILE = new File("config/fakefpsmod.json");
    /**
     * Both the command suggestions and the validation use this list.
     */
    private static final List<String> VALID_POSITIONS = Arrays.asList(
            "top_left", "top_right", "top_center",
            "bottom_left", "bottom_right", "bottom_center"
    );
    private static final Random random = new Random();

    /**
     * Bounds are inclusive; every update clamps the displayed value into [minFps, maxFps].
     */
    private static int minFps = 360;
    private static int maxFps = 540;
    private static String position = "top_center";
    /**
     * Public so the debug-screen mixin can read it on each frame.
     */
    public static boolean fakeF3 = true;
    private static boolean showHud = true;

    /**
     * Public so the debug-screen mixin shows the same number as the overlay.
     */
    public static int currentFakeFps = 420;
    private static int targetFps = 420;

    private static long lastUpdateTime = 0;
    private static long nextUpdateInterval = 700;

    private static long lastTargetChangeTime = 0;
    /**
     * Zero means "not yet scheduled"; the first update then re-rolls the target at once.
     */
    private static long nextTargetChangeInterval = 0;

    private static long lastDipTime = 0;
    /**
     * Starts at zero, so the first update after startup always begins a dip.
     */
    private static long nextDipInterval = 0;
    private static int dipCyclesRemaining = 0;

    @Override
    public void onInitializeClient() {
        loadConfig();

        // nextInt needs a bound of at least 1; with 360 and 540 the bound is 181, giving 360..540
        // inclusive, and Math.max keeps the call valid if a loaded config has min above max.
        currentFakeFps = minFps + random.nextInt(Math.max(1, maxFps - minFps + 1));
        targetFps = currentFakeFps;

        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath("fakefpsmod", "fps_overlay"), (graphics, tickCounter) -> {
            Minecraft client = Minecraft.getInstance();
            // Returning here also skips the update step, so the number neither changes nor shows
            // while the HUD is off.
            if (client.player == null || !showHud) return;

            long now = System.currentTimeMillis();

            // Drift toward a periodically re-rolled target, with occasional short dips
            if (now - lastUpdateTime > nextUpdateInterval) {
                // Schedules the next step 550..850 ms later; lastUpdateTime starts at 0, so the
                // first rendered frame updates immediately.
                nextUpdateInterval = 550 + random.nextInt(301);

                if (nextTargetChangeInterval == 0 || (now - lastTargetChangeTime) > nextTargetChangeInterval) {
                    targetFps = minFps + random.nextInt(Math.max(1, maxFps - minFps + 1));
                    // The target then holds for 8..15 seconds before it is rolled again.
                    nextTargetChangeInterval = 8000 + random.nextInt(7001);
                    lastTargetChangeTime = now;
                }

                if (nextDipInterval == 0 || (now - lastDipTime) > nextDipInterval) {
                    // One or two consecutive update steps will dip, and dips recur every 20..40
                    // seconds.
                    dipCyclesRemaining = 1 + random.nextInt(2);
                    nextDipInterval = 20000 + random.nextInt(20001);
                    lastDipTime = now;
                }

                // Jitter of -3..+3 added after a normal drift step.
                int noise = random.nextInt(7) - 3;

                if (dipCyclesRemaining > 0) {
                    // A dip drops 15..35 at once, and the drift then climbs back to the target on
                    // later steps.
                    int dip = 15 + random.nextInt(21);
                    currentFakeFps -= dip;
                    dipCyclesRemaining--;
                } else {
                    // Steps of 8..12 are capped so the value lands on the target instead of
                    // overshooting: at 400 with target 405 and step 10, it becomes 405 and then
                    // gets noise.
                    int step = 8 + random.nextInt(5);
                    if (currentFakeFps < targetFps) {
                        currentFakeFps = Math.min(currentFakeFps + step, targetFps);
                    } else if (currentFakeFps > targetFps) {
                        currentFakeFps = Math.max(currentFakeFps - step, targetFps);
                    }
                    currentFakeFps += noise;
                }

                // Dips and noise can leave the range, so this clamp is needed: 370 minus a 30 dip
                // gives 340, clamped to 360.
                currentFakeFps = Math.max(minFps, Math.min(maxFps, currentFakeFps));
                lastUpdateTime = now;
            }

            String text = "[" + currentFakeFps + " FPS]";

            int screenWidth = client.getWindow().getGuiScaledWidth();
            int screenHeight = client.getWindow().getGuiScaledHeight();
            int textWidth = client.font.width(text);

            int x = 5;
            int y = 5;

            // Lowercased because the config file can hold any case; an unknown name falls through
            // to the top-left default of (5, 5).
            switch (position.toLowerCase()) {
                case "top_left" -> { x = 5; y = 5; }
                case "top_right" -> { x = screenWidth - textWidth - 5; y = 5; }
                case "bottom_left" -> { x = 5; y = screenHeight - 20; }
                case "bottom_right" -> { x = screenWidth - textWidth - 5; y = screenHeight - 20; }
                // Centres on the text width: with a width of 427 and text 50 wide, x = 213 - 25 =
                // 188.
                case "top_center" -> { x = screenWidth / 2 - textWidth / 2; y = 20; }
                case "bottom_center" -> { x = screenWidth / 2 - textWidth / 2; y = screenHeight - 60; }
            }

            // Opaque white in ARGB, drawn with a shadow.
            graphics.text(client.font, text, x, y, 0xFFFFFFFF, true);
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommands.literal("fakefps")
                        .then(ClientCommands.literal("min")
                                .then(ClientCommands.argument("value", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            int val = IntegerArgumentType.getInteger(ctx, "value");
                                            // Equal to max is accepted, and the roll then always
                                            // returns that single value.
                                            if (val > maxFps) {
                                                ctx.getSource().sendError(Component.literal("min_fps cannot exceed max_fps (" + maxFps + ")").withStyle(ChatFormatting.RED));
                                                // Brigadier treats 0 as failure and 1 as success.
                                                return 0;
                                            }
                                            minFps = val;
                                            saveConfig();
                                            ctx.getSource().sendFeedback(Component.literal("min_fps set to " + minFps).withStyle(ChatFormatting.GREEN));
                                            return 1;
                                        })
                                )
                        )
                        .then(ClientCommands.literal("max")
                                .then(ClientCommands.argument("value", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            int val = IntegerArgumentType.getInteger(ctx, "value");
                                            if (val < minFps) {
                                                ctx.getSource().sendError(Component.literal("max_fps cannot be less than min_fps (" + minFps + ")").withStyle(ChatFormatting.RED));
                                                return 0;
                                            }
                                            maxFps = val;
                                            saveConfig();
                                            ctx.getSource().sendFeedback(Component.literal("max_fps set to " + maxFps).withStyle(ChatFormatting.GREEN));
                                            return 1;
                                        })
                                )
                        )
                        .then(ClientCommands.literal("position")
                                .then(ClientCommands.argument("pos", StringArgumentType.string())
                                        .suggests((ctx, builder) -> {
                                            VALID_POSITIONS.forEach(builder::suggest);
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            String pos = StringArgumentType.getString(ctx, "pos").toLowerCase();
                                            // The argument is lowercased first, so "TOP_LEFT" is
                                            // accepted and stored as "top_left".
                                            if (!VALID_POSITIONS.contains(pos)) {
                                                ctx.getSource().sendError(Component.literal("Invalid position. Valid: " + String.join(", ", VALID_POSITIONS)).withStyle(ChatFormatting.RED));
                                                return 0;
                                            }
                                            position = pos;
                                            saveConfig();
                                            ctx.getSource().sendFeedback(Component.literal("position set to " + position).withStyle(ChatFormatting.GREEN));
                                            return 1;
                                        })
                                )
                        )
                        .then(ClientCommands.literal("hud")
                                .then(ClientCommands.argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            showHud = BoolArgumentType.getBool(ctx, "enabled");
                                            saveConfig();
                                            ctx.getSource().sendFeedback(Component.literal("hud set to " + showHud).withStyle(ChatFormatting.GREEN));
                                            return 1;
                                        })
                                )
                        )
                        .then(ClientCommands.literal("f3")
                                .then(ClientCommands.argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            fakeF3 = BoolArgumentType.getBool(ctx, "enabled");
                                            saveConfig();
                                            ctx.getSource().sendFeedback(Component.literal("fake_f3 set to " + fakeF3).withStyle(ChatFormatting.GREEN));
                                            return 1;
                                        })
                                )
                        )
                        .then(ClientCommands.literal("status")
                                .executes(ctx -> {
                                    ctx.getSource().sendFeedback(Component.literal(
                                            "[FakeFPS] min=" + minFps + " max=" + maxFps + " position=" + position + " hud=" + showHud + " fake_f3=" + fakeF3
                                    ).withStyle(ChatFormatting.YELLOW));
                                    return 1;
                                })
                        )
        ));
    }

    /**
     * Reads each key that is present and keeps the current default for any missing one; any
     * exception, including a partly read file, resets all five fields to defaults.
     */
    private static void loadConfig() {
        try {
            // A missing file is created with the defaults.
            if (!CONFIG_FILE.exists()) { saveConfig(); return; }
            JsonObject json;
            try (FileReader reader = new FileReader(CONFIG_FILE)) { json = JsonParser.parseReader(reader).getAsJsonObject(); }

            boolean updated = false;

            if (json.has("min_fps")) { minFps = json.get("min_fps").getAsInt(); } else { json.addProperty("min_fps", minFps); updated = true; }
            if (json.has("max_fps")) { maxFps = json.get("max_fps").getAsInt(); } else { json.addProperty("max_fps", maxFps); updated = true; }
            if (json.has("position")) { position = json.get("position").getAsString(); } else { json.addProperty("position", position); updated = true; }
            // The boolean keys only mark the file as updated, because saveConfig rebuilds the
            // whole object from the fields and fills them in anyway.
            if (json.has("show_hud")) { showHud = json.get("show_hud").getAsBoolean(); } else { updated = true; }
            if (json.has("fake_f3")) { fakeF3 = json.get("fake_f3").getAsBoolean(); } else { updated = true; }

            if (updated) saveConfig();
        } catch (Exception e) {
            System.err.println("[FakeFPSMod] Failed to load config, using defaults.");
            minFps = 360; maxFps = 540; position = "top_center"; showHud = true; fakeF3 = true;
            saveConfig();
        }
    }

    /**
     * Rewrites the entire file from the current fields and reports failures only on stderr, so
     * callers go on with the in-memory values.
     */
    static void saveConfig() {
        try {
            // Creates the config directory on first run so the writer can open the file.
            CONFIG_FILE.getParentFile().mkdirs();
            JsonObject json = new JsonObject();
            json.addProperty("min_fps", minFps);
            json.addProperty("max_fps", maxFps);
            json.addProperty("position", position);
            json.addProperty("show_hud", showHud);
            json.addProperty("fake_f3", fakeF3);
            FileWriter writer = new FileWriter(CONFIG_FILE);
            new GsonBuilder().setPrettyPrinting().create().toJson(json, writer);
            writer.close();
        } catch (Exception e) {
            System.err.println("[FakeFPSMod] Failed to save config.");
        }
    }
}
