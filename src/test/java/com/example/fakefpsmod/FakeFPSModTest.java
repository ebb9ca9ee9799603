/*
 * Runs the whole client end to end. play starts KnotClient.main on a second thread, feeds it
 * console lines through a pipe, and captures System.out and System.err in one buffer. Regexes then
 * pull draw positions, FPS figures, chat replies and debug lines from that text. config rereads
 * the file the game wrote, with its whitespace stripped.
 */
package com.example.fakefpsmod;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import org.junit.jupiter.api.*;

// Each test starts the game and the mod through the loader, as the README does, and types as a player would.
class FakeFPSModTest {
    static final Path CONFIG = Path.of("config/fakefpsmod.json");
    /**
     * Captures the x,y printed after an overlay text that ends in FPS], such as 186,20.
     */
    static final String AT = "FPS] at (\\S+)";
    static final String DEFAULTS = "{\"min_fps\":360,\"max_fps\":540,\"position\":\"top_center\",\"show_hud\":true,\"fake_f3\":true}";

    @BeforeEach
    void firstStart() throws IOException {
        // Deleting the file makes each test a first start.
        Files.createDirectories(CONFIG.getParent());
        Files.deleteIfExists(CONFIG);
    }

    // Types each line after a pause; returns what the game printed.
    static String play(long pauseMillis, String... lines) throws Exception {
        PipedOutputStream keyboard = new PipedOutputStream();
        System.setIn(new PipedInputStream(keyboard));
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream screen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(screen, true));
        // This is set after System.out is replaced, so errors land in the same buffer in the order
        // they are printed.
        System.setErr(System.out);
        FutureTask<Void> game = new FutureTask<>(() -> { KnotClient.main(new String[0]); return null; });
        new Thread(game).start();
        for (String line : lines) {
            Thread.sleep(pauseMillis);
            keyboard.write((line + "\n").getBytes());
        }
        // End of input ends the game's read loop; without it, get would block forever.
        keyboard.close();
        game.get();
        System.setOut(out);
        System.setErr(err);
        return screen.toString();
    }

    static String config() throws IOException {
        // Strips all whitespace, even inside string values, so layout differences don't matter.
        return Files.readString(CONFIG).replaceAll("\\s", "");
    }

    static List<String> find(String regex, String screen) {
        return Pattern.compile(regex).matcher(screen).results().map(match -> match.group(1)).toList();
    }

    @Test
    void firstStartWritesTheDefaults() throws Exception {
        // With no lines typed, the defaults are written during start-up, before any world is
        // joined.
        play(0);
        assertEquals(DEFAULTS, config());
    }

    @Test
    void configKeepsItsValuesGainsMissingKeysAndResetsWhenNotJson() throws Exception {
        Files.writeString(CONFIG, "{\"min_fps\":400,\"position\":\"middle\",\"fake_f3\":false}");
        String screen = play(0, "join");
        assertEquals("{\"min_fps\":400,\"max_fps\":540,\"position\":\"middle\",\"show_hud\":true,\"fake_f3\":false}", config());
        // The unrecognised position middle stays in the file, and the overlay draws at 5,5.
        assertEquals(List.of("5,5"), find(AT, screen));

        Files.writeString(CONFIG, "min_fps = 400");
        assertTrue(play(0).contains("[FakeFPSMod] Failed to load config, using defaults."));
        assertEquals(DEFAULTS, config());
    }

    @Test
    void overlayDrawsInAWorldWithinMinAndMax() throws Exception {
        // Seven lines give seven frames, but only the four between join and leave draw the
        // overlay.
        String screen = play(900, "", "join", "/fakefps max 402", "/fakefps min 400", "", "leave", "");
        assertEquals(List.of("186,20", "186,20", "186,20", "186,20"), find(AT, screen));
        List<Integer> fps = find("\\[(\\d+) FPS", screen).stream().map(Integer::valueOf).toList();
        // The first figure is drawn before the bounds change, so only the default minimum of 360
        // applies to it.
        assertTrue(fps.get(0) >= 360 && fps.get(1) <= 402 && fps.stream().skip(2).allMatch(n -> n >= 400 && n <= 402), fps.toString());
    }

    @Test
    void minAndMaxSetAndSaveButNeverCross() throws Exception {
        // Starting from 360 and 540, a min of 541 or a max of 359 would cross. A value of 0 falls
        // below the argument's minimum of 1. Equal bounds of 400 pass.
        String screen = play(0, "join", "/fakefps min 541", "/fakefps max 359", "/fakefps min 0", "/fakefps max 400", "/fakefps min 400");
        assertTrue(screen.contains("RED min_fps cannot exceed max_fps (540)"));
        assertTrue(screen.contains("RED max_fps cannot be less than min_fps (360)"));
        assertTrue(screen.contains("RED Integer must not be less than 1"));
        assertTrue(screen.contains("GREEN max_fps set to 400") && screen.contains("GREEN min_fps set to 400"));
        assertTrue(config().startsWith("{\"min_fps\":400,\"max_fps\":400,"));
    }

    @Test
    void positionSetsSavesAndSuggests() throws Exception {
        // The trailing tab asks for suggestions instead of running the command.
        String screen = play(0, "join", "/fakefps position \t", "/fakefps position Bottom_Right", "/fakefps position middle",
                "/fakefps position top_left", "/fakefps position top_right", "/fakefps position bottom_left", "/fakefps position bottom_center");
        assertTrue(screen.contains("suggestions top_left top_right top_center bottom_left bottom_right bottom_center\n"));
        assertTrue(screen.contains("RED Invalid position. Valid: top_left, top_right,"));
        // Bottom_Right is accepted despite its capitals, while middle is refused, so that frame
        // keeps 368,220.
        assertEquals(List.of("186,20", "186,20", "368,220", "368,220", "5,5", "368,5", "5,220", "186,180"), find(AT, screen));
        assertTrue(config().contains("\"position\":\"bottom_center\""));
    }

    @Test
    void hudFalseHidesTheOverlay() throws Exception {
        // The frame after hud false already draws nothing, which leaves only the join frame's
        // position.
        String screen = play(0, "join", "/fakefps hud false", "/fakefps hud off");
        assertTrue(screen.contains("GREEN hud set to false") && screen.contains("RED Invalid bool"));
        assertEquals(1, find(AT, screen).size());
        assertTrue(config().contains("\"show_hud\":false"));
    }

    @Test
    void f3ShowsTheOverlayFigureUntilTurnedOff() throws Exception {
        String screen = play(0, "join", "f3", "/fakefps f3 false");
        // With no pause, the three frames fall within one second, so once fake_f3 is off the debug
        // line shows the real count, 3.
        assertTrue(screen.matches("(?s).*\\[(\\d+) FPS.*\ndebug \\1 fps T: inf\nchat GREEN fake_f3 set to false\n.*\ndebug 3 fps\n"), screen);
        assertTrue(config().contains("\"fake_f3\":false"));
    }

    @Test
    void statusPrintsAllSettings() throws Exception {
        assertTrue(play(0, "join", "/fakefps status").contains("YELLOW [FakeFPS] min=360 max=540 position=top_center hud=true fake_f3=true"));
    }
}
