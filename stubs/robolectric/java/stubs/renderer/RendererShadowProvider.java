/*
 * Stand-in for the library's native renderer (sx-jni): each test is a new process for the
 * library, so after each one Robolectric resets the stand-in's state and the library's own static
 * state. The shadows themselves are registered in robolectric.properties.
 */
package stubs.renderer;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class RendererShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowSXAndroidBridge.reset();
        ShadowSXBufferWrapper.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
