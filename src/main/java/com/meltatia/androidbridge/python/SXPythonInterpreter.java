package com.meltatia.androidbridge.python;

import com.meltatia.androidbridge.task.SXTaskRequest;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs functions of the library's Python modules, each call as a {@link SXTaskRequest} on a thread
 * of its own. Listener callbacks come from that thread.
 */
public class SXPythonInterpreter {

    public interface Listener {
        void onSuccess(String identifier, String result);

        void onError(String identifier, String message);
    }

    /**
     * Calls still running, by identifier, so that they can be cancelled.
     */
    private static final Map<String, SXTaskRequest> calls = new ConcurrentHashMap<>();

    /**
     * Runs <tt>module.function</tt> on the given string arguments.
     *
     * @return the identifier of the call, for {@link #cancelCall(String)}
     */
    public static String executeFunction(String function, String module, String[] args, final Listener listener) {
        final String identifier = UUID.randomUUID().toString();
        SXTaskRequest request = new SXTaskRequest(module + "." + function, true, listener == null ? null : new SXTaskRequest.Listener() {
            @Override
            public void onSuccess(String result) {
                calls.remove(identifier);
                listener.onSuccess(identifier, result);
            }

            @Override
            public void onError(String errorString) {
                calls.remove(identifier);
                listener.onError(identifier, errorString);
            }

            @Override
            public void onProgress(double progress) {
            }
        });
        if (args != null) {
            for (String arg : args) {
                request.addStringArgument(arg);
            }
        }
        if (listener != null) calls.put(identifier, request);
        request.start();
        return identifier;
    }

    /**
     * Silences the call: its listener is not called any more. A null or finished identifier does
     * nothing.
     */
    public static void cancelCall(String identifier) {
        if (identifier == null) return;
        SXTaskRequest request = calls.remove(identifier);
        if (request != null) request.cancel();
    }
}
