// Stand-in for Minecraft's Options: the camera type, render distance and key bindings, loaded
// from and saved to options.txt in the game folder as name:value lines.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public int renderDistance = 12;
    private final Path file;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options(Path gameDirectory) {
        this.file = gameDirectory.resolve("options.txt");
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * Only renderDistance and the key_ bindings are read back, while the game's options.txt
     * carries many more settings; here a malformed renderDistance number also ends the reading of
     * every later line.
     */
    public void load() {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                if (name.equals("renderDistance")) {
                    renderDistance = Integer.parseInt(value);
                }
                for (KeyMapping mapping : keyMappings) {
                    InputConstants.Key key = InputConstants.getKey(value);
                    if (name.equals("key_" + mapping.getName()) && key != null) {
                        mapping.setKey(key);
                    }
                }
            }
        } catch (IOException | NumberFormatException exception) {
            System.err.println("Failed to load options: " + exception.getMessage());
        }
        KeyMapping.resetMapping();
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        lines.add("renderDistance:" + renderDistance);
        for (KeyMapping mapping : keyMappings) {
            lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        }
        try {
            Files.write(file, lines);
        } catch (IOException exception) {
            System.err.println("Failed to save options: " + exception.getMessage());
        }
    }
}
