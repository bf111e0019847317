/*
 * Stand-in for the library's native renderer (sx-jni): its task manager, which runs a function of
 * the embedded Python (Director) on the request's thread and calls the request back.
 */
package stubs.renderer;

import com.meltatia.androidbridge.task.SXTaskRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@Implements(SXTaskRequest.class)
public class ShadowSXTaskRequest {

    @RealObject
    private SXTaskRequest request;

    private String taskName;
    private final List<String> arguments = new ArrayList<>();

    @Implementation
    protected long nativeCreate(String taskName, boolean deleteOnCompletion) {
        this.taskName = taskName;
        return Handles.next();
    }

    @Implementation
    protected void nativeAddIntArgument(long requestPtr, int value) {
        arguments.add(String.valueOf(value));
    }

    @Implementation
    protected void nativeAddStringArgument(long requestPtr, String value) {
        arguments.add(value);
    }

    @Implementation
    protected void nativeRelease(long requestPtr) {
        arguments.clear();
    }

    @Implementation
    protected void nativeRun(long requestPtr) {
        String result;
        try {
            result = Director.call(taskName, arguments);
        } catch (Exception e) {
            callBack("onError", String.class, Director.trace(taskName, e));
            return;
        }
        callBack("onProgress", double.class, 1.0);
        callBack("onSuccess", String.class, result);
    }

    private <T> void callBack(String callback, Class<T> type, T value) {
        ReflectionHelpers.callInstanceMethod(SXTaskRequest.class, request, callback, ClassParameter.from(type, value));
    }
}
