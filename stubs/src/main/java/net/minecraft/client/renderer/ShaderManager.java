// Stand-in for Minecraft's ShaderManager: post chains are read from
// assets/NAMESPACE/post_effect/PATH.json on the classpath; the game's own (the minecraft
// namespace) are built in. A missing or unreadable chain answers null, as in the game.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class ShaderManager {
    public PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        if (id.getNamespace().equals("minecraft")) {
            return new PostChain(id, 4);
        }
        String file = "assets/" + id.getNamespace() + "/post_effect/" + id.getPath() + ".json";
        try (InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(file)) {
            if (stream == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                return new PostChain(id, json.getAsJsonArray("passes").size());
            }
        } catch (IOException | RuntimeException exception) {
            System.err.println("Failed to load post chain " + id + ": " + exception);
            return null;
        }
    }
}
