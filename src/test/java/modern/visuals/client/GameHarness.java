package modern.visuals.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.game.Game;

/**
 * Starts the stand-in game with the mod loaded through the loader agent, once per test JVM, and
 * runs typed commands in it. The game folder is a fresh temporary folder unless prepared first.
 */
public final class GameHarness {
    private static Game game;
    private static Path gameDir;

    private GameHarness() {
    }

    /** The game folder; files written here before start() are read at start-up. */
    public static Path gameDir() throws Exception {
        if (gameDir == null) {
            gameDir = Files.createTempDirectory("modern-visuals-game");
        }
        return gameDir;
    }

    public static List<String> start() throws Exception {
        List<String> startup = new ArrayList<>();
        game = Game.start(gameDir(), startup);
        return startup;
    }

    public static List<String> run(String... commands) throws Exception {
        if (game == null) {
            start();
        }
        List<String> out = new ArrayList<>();
        for (String command : commands) {
            out.addAll(game.command(command));
        }
        return out;
    }

    /** One frame, after enough real time that effects have faded in. */
    public static List<String> frame() throws Exception {
        return run("wait 120", "frame");
    }

    public static List<String> starting(List<String> lines, String prefix) {
        return lines.stream().filter(line -> line.startsWith(prefix)).toList();
    }

    public static String line(List<String> lines, String prefix) {
        return lines.stream().filter(line -> line.startsWith(prefix)).findFirst().orElse(null);
    }

    /** The total vertices of the frame's custom-geometry submits of one render type. */
    public static int vertices(List<String> frame, String renderType) {
        return starting(frame, "submit " + renderType + " ").stream()
                .mapToInt(line -> Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1))).sum();
    }

    /** Opens the menu with the menu key and draws it once, so its buttons have places. */
    public static List<String> openMenu() throws Exception {
        run("key RIGHT_CONTROL", "tick", "wait 250");
        return run("frame");
    }

    /** GUI-pixel centre of the overview card at this index (three columns, four rows). */
    public static String card(int index) {
        int[] columns = {208, 320, 431};
        int[] rows = {130, 173, 216, 259};
        return columns[index % 3] + " " + rows[index / 3];
    }
}
