// Stand-in for the Minecraft game itself: a client with a small world, driven by typed commands
// (one a line on standard input) and printing what each frame drew.
package standin.game;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import standin.loader.LoaderAgent;

public final class Game {
    private final Minecraft minecraft;
    private final ServerLevel serverLevel;
    private double mouseX;
    private double mouseY;
    private int heldButton;

    private Game(Minecraft minecraft) {
        this.minecraft = minecraft;
        // Reads the client level's own blocks, so both sides always see one world; the game's
        // integrated server keeps its own copy.
        this.serverLevel = new ServerLevel(minecraft.level);
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("");
        for (int index = 0; index + 1 < args.length; index++) {
            if (args[index].equals("--gameDir")) {
                gameDir = Path.of(args[index + 1]);
            }
        }
        List<String> startup = new ArrayList<>();
        Game game = start(gameDir, startup);
        startup.forEach(System.out::println);
        System.out.println("reading commands");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.trim().equals("quit")) {
                break;
            }
            game.command(line).forEach(System.out::println);
        }
    }

    /** Makes the world, runs the mods' client entrypoints, then loads options.txt. */
    public static Game start(Path gameDir, List<String> out) throws Exception {
        Files.createDirectories(gameDir);
        FabricLoader.getInstance().setGameDir(gameDir);
        Minecraft minecraft = new Minecraft(FabricLoader.getInstance().getGameDir());
        ClientLevel level = new ClientLevel();
        LocalPlayer steve = new LocalPlayer(1, "Steve", 64.0);
        steve.moveTo(0.5, 64.0, 0.5);
        steve.setMainHandItem(new ItemStack("diamond_sword"));
        Player alex = new Player(2, "Alex");
        alex.moveTo(3.5, 64.0, 0.5);
        minecraft.getConnection().addPlayerInfo(alex.getUUID(), new PlayerInfo(new PlayerSkin(
                new PlayerSkin.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/alex.png")))));
        LivingEntity zombie = new LivingEntity(3, "Zombie", 0.6F, 1.95F, 20.0F);
        zombie.moveTo(0.5, 64.0, 6.5);
        Entity boat = new Entity(4, "Boat", 1.375F, 0.5625F);
        boat.moveTo(-3.5, 64.0, 4.5);
        level.addEntity(steve);
        level.addEntity(alex);
        level.addEntity(zombie);
        level.addEntity(boat);
        minecraft.level = level;
        minecraft.player = steve;

        for (String mod : LoaderAgent.runClientEntrypoints()) {
            out.add("client entrypoint ran: " + mod);
        }
        minecraft.options.load();
        out.add("mixins applied: " + LoaderAgent.appliedMixins().size() + " " + LoaderAgent.appliedMixins());
        return new Game(minecraft);
    }

    /** Runs one typed command and returns what it printed. */
    public List<String> command(String line) throws InterruptedException {
        List<String> out = new ArrayList<>();
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return out;
        }
        try {
            run(words, out);
        } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
            out.add("unknown command: " + line.trim());
        }
        return out;
    }

    private void run(String[] words, List<String> out) throws InterruptedException {
        Screen screen = minecraft.gui.screen();
        switch (words[0]) {
            case "key" -> {
                int code = InputConstants.glfwCode(words[1]);
                if (code < 0) {
                    throw new IllegalArgumentException(words[1]);
                }
                if (screen != null) {
                    screen.keyPressed(new KeyEvent(code, 0, 0));
                } else {
                    // Only counts a click; unlike the game, no key-down state is set or cleared,
                    // so a mapping never reads as held.
                    KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(code));
                }
            }
            case "mouse" -> {
                mouseX = Double.parseDouble(words[1]);
                mouseY = Double.parseDouble(words[2]);
            }
            case "click" -> {
                mouseX = Double.parseDouble(words[1]);
                mouseY = Double.parseDouble(words[2]);
                heldButton = words.length > 3 && words[3].equals("right") ? 1 : 0;
                // With no screen open a click does nothing here, where the game would attack or
                // use an item.
                if (screen != null) {
                    screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, heldButton), false);
                }
            }
            case "drag" -> {
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                if (screen != null) {
                    screen.mouseDragged(new MouseButtonEvent(x, y, heldButton), x - mouseX, y - mouseY);
                }
                mouseX = x;
                mouseY = y;
            }
            case "release" -> {
                mouseX = Double.parseDouble(words[1]);
                mouseY = Double.parseDouble(words[2]);
                if (screen != null) {
                    screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, heldButton));
                }
            }
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int tick = 0; tick < count; tick++) {
                    minecraft.tick();
                }
            }
            case "wait" -> Thread.sleep(Long.parseLong(words[1]));
            case "frame" -> {
                out.add("frame");
                out.addAll(minecraft.gameRenderer.render((int) mouseX, (int) mouseY));
                out.add("end frame");
            }
            case "attack" -> {
                // The target is any entity by id, with none of the reach check the game's
                // crosshair pick makes before this event fires.
                Entity target = entity(words[1]);
                attack(minecraft.level, target);
                // In single-player the integrated server reports the same attack, on its own thread and world.
                Thread server = new Thread(() -> attack(serverLevel, target), "Server thread");
                server.start();
                // Joining makes the server-side callbacks finish before the next command, whereas
                // the game's server handles the attack later on its own.
                server.join();
            }
            case "hurt" -> {
                if (!(entity(words[1]) instanceof LivingEntity living)) {
                    throw new IllegalArgumentException(words[1]);
                }
                living.hurt(Float.parseFloat(words[2]));
            }
            case "jump" -> minecraft.player.jump();
            case "move" -> entity(words[1]).setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "look" -> look(words, out);
            case "camera" -> minecraft.options.setCameraType(switch (words[1]) {
                case "first" -> CameraType.FIRST_PERSON;
                case "third" -> CameraType.THIRD_PERSON_BACK;
                default -> throw new IllegalArgumentException(words[1]);
            });
            case "hold" -> minecraft.player.setMainHandItem(words[1].equals("empty") ? ItemStack.EMPTY : new ItemStack(words[1]));
            case "fluid" -> minecraft.gameRenderer.mainCamera().setFluidInCamera(FogType.valueOf(words[1].toUpperCase(Locale.ROOT)));
            default -> throw new IllegalArgumentException(words[0]);
        }
    }

    private void attack(Level level, Entity target) {
        for (AttackEntityCallback callback : AttackEntityCallback.EVENT.listeners()) {
            if (callback.interact(minecraft.player, level, InteractionHand.MAIN_HAND, target, new EntityHitResult())
                    != InteractionResult.PASS) {
                break;
            }
        }
    }

    private void look(String[] words, List<String> out) {
        if (words[1].equals("none")) {
            minecraft.hitResult = null;
            return;
        }
        BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        if (minecraft.level.getBlockState(pos).isAir()) {
            minecraft.hitResult = null;
            out.add("no block at " + words[1] + " " + words[2] + " " + words[3]);
            return;
        }
        // Stays until the next look command; the game recomputes its hit result by a ray cast from
        // the camera.
        minecraft.hitResult = new BlockHitResult(pos);
    }

    private Entity entity(String id) {
        Entity entity = minecraft.level.getEntity(Integer.parseInt(id));
        if (entity == null) {
            throw new IllegalArgumentException(id);
        }
        return entity;
    }
}
