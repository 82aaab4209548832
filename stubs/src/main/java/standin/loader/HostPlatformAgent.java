// Part of the Fabric Loader stand-in: tells Mixin the game runs on the client side.
package standin.loader;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

public class HostPlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    public HostPlatformAgent() {
    }

    @Override
    public void init() {
    }

    @Override
    public String getSideName() {
        return "CLIENT";
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }
}
