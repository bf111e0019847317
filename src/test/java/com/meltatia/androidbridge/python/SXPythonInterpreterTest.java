/*
 * Runs functions of the director.api.mobile module through SXPythonInterpreter and checks their
 * results, failures, cancellation and a released request. Calls are asynchronous: executeFunction
 * returns an identifier at once, and the listener later records the result, error and calling
 * thread in volatile fields that the test polls with Waits.until. setUp initialises the library
 * and builds a legend project with the text Hello, whose JSON is passed as the single argument.
 */
package com.meltatia.androidbridge.python;

import android.app.Application;
import android.os.Looper;

import animation.textwiz.panchdev.videomaker.Waits;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.task.SXTaskRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SXPythonInterpreterTest {

    private static final String MODULE = "director.api.mobile";

    private SXDirectorInput<SXLegendProject> input;
    /**
     * These fields are volatile because the listener writes them on the call's thread while the
     * test thread polls them.
     */
    private volatile String result, error;
    private volatile Thread callbackThread;

    private final SXPythonInterpreter.Listener listener = new SXPythonInterpreter.Listener() {
        @Override
        public void onSuccess(String identifier, String result) {
            callbackThread = Thread.currentThread();
            SXPythonInterpreterTest.this.result = result;
        }

        @Override
        public void onError(String identifier, String message) {
            error = message;
        }
    };

    @Before
    public void setUp() {
        SXAndroidBridge.initLibrary(RuntimeEnvironment.getApplication(), SXAndroidBridge.INSTALL_INTERNAL, false);
        input = new SXDirectorInput<>(SXLegendProject.class);
        input.project.setLegendText("Hello");
    }

    @Test
    public void runsAFunctionOnItsArgumentsOffTheMainThread() {
        // Adds a second text part, World, which lands at index 1 as the next line relies on.
        input.project.getProjectContent().addVideoPart(-1, null, SXLegendProject.MEDIA_TYPE_TEXT, "World");
        input.project.getProjectContent().videoParts.get(1).duration = 1.5;

        SXPythonInterpreter.executeFunction("get_elements_end_times", MODULE, new String[]{input.toJson()}, listener);
        Waits.until("the result", () -> result != null || error != null);

        // The first part ends at 3.0. The second, set to 1.5 s, ends at 3.0 + 1.5 = 4.5.
        assertEquals("[3.0,4.5]", result);
        // The callback must run on the call's own thread, not on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void aFailedCallGivesThePythonTraceThatTheExceptionReads() {
        // get_unknown is called so that the call fails, and only onError is expected.
        SXPythonInterpreter.executeFunction("get_unknown", MODULE, new String[]{input.toJson()}, listener);
        Waits.until("the error", () -> result != null || error != null);

        // SXPythonException turns the error's lines into a Java stack trace. Its first frame names
        // the task manager and the called function, and the next names the module and its file
        // mobile.py.
        StackTraceElement[] trace = new SXPythonException(input.toJson(), error.split("\n")).getStackTrace();
        assertEquals("MobileTaskManager", trace[0].getClassName());
        assertEquals(MODULE + ".get_unknown", trace[0].getMethodName());
        assertEquals("director.api.mobile", trace[1].getClassName());
        assertEquals("mobile.py", trace[1].getFileName());
    }

    @Test
    public void aCancelledCallIsSilenced() throws Exception {
        // the bundle's list is a pipe, so the call waits for it until the test writes it
        File bundle = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bundle");
        new File(bundle, "effects").mkdirs();
        File list = new File(bundle, "effects/text.json");
        // mkfifo must exit with 0; otherwise the function would read an ordinary file and could
        // finish before the cancel.
        assertEquals(0, new ProcessBuilder("mkfifo", list.getPath()).start().waitFor());
        // Points the JSON's bundle path at the test folder so that the function opens the pipe.
        String json = input.toJson().replace(SXAndroidBridge.BUNDLE_PATH, bundle.getPath() + "/");

        String identifier = SXPythonInterpreter.executeFunction("get_text_effect_names", MODULE, new String[]{json}, listener);
        // The cancel lands while the call is still blocked on the pipe and must suppress both
        // callbacks. cancelCall(null) must not throw.
        SXPythonInterpreter.cancelCall(identifier);
        SXPythonInterpreter.cancelCall(null);
        try (OutputStream out = new FileOutputStream(list)) {
            out.write("[\"bars\"]".getBytes(StandardCharsets.UTF_8));
        }
        // The call has ended only once no SXTaskRequest thread is alive, and only then can the
        // test tell that neither callback came.
        Waits.until("the call to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread instanceof SXTaskRequest && thread.isAlive()));

        assertNull(result);
        assertNull(error);
    }

    @Test
    public void aReleasedRequestNeverRuns() throws InterruptedException {
        final StringBuilder calls = new StringBuilder();
        SXTaskRequest request = new SXTaskRequest(MODULE + ".get_elements_end_times", true, new SXTaskRequest.Listener() {
            @Override
            public void onSuccess(String result) {
                calls.append(result);
            }

            @Override
            public void onError(String errorString) {
                calls.append(errorString);
            }

            @Override
            public void onProgress(double progress) {
            }
        });
        request.addStringArgument(input.toJson());
        // release comes before start, so running the request must call neither onSuccess nor
        // onError. join waits for its thread to end before the empty record is checked.
        request.release();
        request.start();
        request.join();

        assertEquals("", calls.toString());
    }
}
