// Stand-in for Fabric Loader: a java agent. It reads every fabric.mod.json on the classpath, hands
// the mods' mixin configs to the real Mixin, weaves the mixins into net.minecraft and com.mojang
// classes as they load, and later calls the mods' "client" entrypoints.
package standin.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.api.ClientModInitializer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class LoaderAgent {
    private static final List<JsonObject> MODS = new ArrayList<>();
    private static final Set<String> APPLIED_MIXINS = Collections.synchronizedSet(new TreeSet<>());
    private static IMixinTransformer transformer;

    private LoaderAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        Enumeration<URL> descriptors = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
        while (descriptors.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(descriptors.nextElement().openStream(), StandardCharsets.UTF_8)) {
                MODS.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }

        MixinBootstrap.init();
        for (JsonObject mod : MODS) {
            if (mod.has("mixins")) {
                // Only plain string entries are read. Fabric Loader also accepts objects naming a
                // config and an environment, and getAsString cannot read those.
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }
        HostMixinService.enterDefaultPhase();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                return weave(name, bytes);
            }
        });
    }

    static void setTransformer(IMixinTransformer mixinTransformer) {
        transformer = mixinTransformer;
    }

    private static byte[] weave(String name, byte[] bytes) {
        // Only Minecraft and Mojang classes reach Mixin here, while Fabric Loader offers every
        // class its Knot loader defines.
        if (name == null || !(name.startsWith("net/minecraft/") || name.startsWith("com/mojang/"))) {
            return null;
        }
        try {
            String className = name.replace('/', '.');
            byte[] woven = transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), className, bytes);
            recordMergedMixins(woven);
            return woven;
        } catch (Throwable error) {
            // The JVM would swallow this and load the class unwoven, so the start stops here.
            System.err.println("Mixin failed on " + name + ":");
            error.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }

    /** Each method Mixin merged into a class is annotated with the mixin it came from. */
    private static void recordMergedMixins(byte[] woven) {
        ClassNode node = new ClassNode();
        new ClassReader(woven).accept(node, ClassReader.SKIP_CODE);
        for (MethodNode method : node.methods) {
            for (List<AnnotationNode> annotations : Arrays.asList(method.visibleAnnotations, method.invisibleAnnotations)) {
                for (AnnotationNode annotation : annotations == null ? List.<AnnotationNode>of() : annotations) {
                    if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")) {
                        APPLIED_MIXINS.add((String) annotation.values.get(annotation.values.indexOf("mixin") + 1));
                    }
                }
            }
        }
    }

    /** The mixins woven so far, by class name. */
    public static Set<String> appliedMixins() {
        synchronized (APPLIED_MIXINS) {
            return new TreeSet<>(APPLIED_MIXINS);
        }
    }

    /** Calls every mod's "client" entrypoints and returns one line per mod that has any. */
    public static List<String> runClientEntrypoints() throws ReflectiveOperationException {
        List<String> started = new ArrayList<>();
        for (JsonObject mod : MODS) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) {
                continue;
            }
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
                // Each entry must name a class with a no-argument constructor. Fabric Loader's
                // default adapter also accepts "Class::member" references and entries that name a
                // language adapter.
                Class<?> type = Class.forName(entrypoint.getAsString(), true, ClassLoader.getSystemClassLoader());
                ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
            started.add(mod.get("id").getAsString());
        }
        return started;
    }
}
