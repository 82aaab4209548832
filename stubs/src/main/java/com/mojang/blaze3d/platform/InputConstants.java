// Stand-in for Blaze3D's InputConstants: keys by GLFW code, with the saved names the options
// file uses ("key.keyboard.right.control") and the names a player sees ("Right Control").
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;

public final class InputConstants {
    /** GLFW key names, as the typed commands spell them, and their codes. */
    private static final Map<String, Integer> GLFW_KEYS = new HashMap<>();

    static {
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            GLFW_KEYS.put(String.valueOf(letter), (int) letter);
        }
        for (char digit = '0'; digit <= '9'; digit++) {
            GLFW_KEYS.put(String.valueOf(digit), (int) digit);
        }
        for (int number = 1; number <= 12; number++) {
            GLFW_KEYS.put("F" + number, 289 + number);
        }
        String[] names = {"SPACE", "ESCAPE", "ENTER", "TAB", "BACKSPACE", "RIGHT", "LEFT", "DOWN", "UP",
                "LEFT_SHIFT", "LEFT_CONTROL", "LEFT_ALT", "RIGHT_SHIFT", "RIGHT_CONTROL", "RIGHT_ALT"};
        int[] codes = {32, 256, 257, 258, 259, 262, 263, 264, 265, 340, 341, 342, 344, 345, 346};
        for (int index = 0; index < names.length; index++) {
            GLFW_KEYS.put(names[index], codes[index]);
        }
    }

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    /** The code for a GLFW key name such as RIGHT_CONTROL, or -1 when there is none. */
    public static int glfwCode(String glfwName) {
        return GLFW_KEYS.getOrDefault(glfwName.toUpperCase(Locale.ROOT), -1);
    }

    /** The key a saved name such as key.keyboard.right.control stands for, or null. */
    public static Key getKey(String savedName) {
        for (Map.Entry<String, Integer> entry : GLFW_KEYS.entrySet()) {
            if (savedName(entry.getKey()).equals(savedName)) {
                return Type.KEYSYM.getOrCreate(entry.getValue());
            }
        }
        return null;
    }

    private static String savedName(String glfwName) {
        return "key.keyboard." + glfwName.toLowerCase(Locale.ROOT).replace('_', '.');
    }

    private static String glfwName(int code) {
        for (Map.Entry<String, Integer> entry : GLFW_KEYS.entrySet()) {
            if (entry.getValue() == code) {
                return entry.getKey();
            }
        }
        return "UNKNOWN";
    }

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, Key::new);
        }
    }

    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return savedName(glfwName(value));
        }

        /** Each word capitalised: RIGHT_CONTROL reads "Right Control". */
        public String getDisplayName() {
            StringBuilder name = new StringBuilder();
            for (String word : glfwName(value).split("_")) {
                name.append(name.length() == 0 ? "" : " ").append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
            }
            return name.toString();
        }
    }
}
