package com.velmelio.mimo;

import com.velmelio.mimo.server.MimoServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs a test under Robolectric with the replacement server (stubs/server) started before the app's Application, and
 * the app pointed at it through the mimo.server setting. The server's classes stay outside Robolectric's class
 * loaders, so a test and the server it talks to share one instance: MimoServer.shared().
 */
public class MimoTestRunner extends RobolectricTestRunner {

    public MimoTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        MimoServer.shared();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.velmelio.mimo.server")
                // A class left out counts where sandboxes are compared (a package does not): these tests get a
                // sandbox of their own, whose MIMO reads mimo.server after the server has set it.
                .doNotAcquireClass("com.velmelio.mimo.server.MimoServer")
                .build();
    }
}
