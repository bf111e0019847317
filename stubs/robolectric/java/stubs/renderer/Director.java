/*
 * Stand-in for the library's native renderer (sx-jni): the module director.api.mobile of its
 * embedded Python "director", which reads the director input JSON (SXDirectorInput.toJson) and
 * answers from it. Used by the shadows of this package.
 */
package stubs.renderer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatia.androidbridge.models.SXLegendProject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

final class Director {

    static final String MODULE = "director.api.mobile";

    /**
     * The length, in seconds, of a part that gives no duration of its own.
     */
    static final double PART_LENGTH = 3.0;

    private Director() {
    }

    /**
     * Runs the task "module.function" on its string arguments.
     *
     * @return the function's JSON result
     */
    static String call(String task, List<String> args) throws IOException {
        int dot = task.lastIndexOf('.');
        String module = dot < 0 ? "" : task.substring(0, dot);
        String function = task.substring(dot + 1);
        if (!MODULE.equals(module)) {
            throw new IllegalArgumentException("ModuleNotFoundError: No module named '" + module + "'");
        }
        switch (function) {
            case "get_text_effect_names":
                return effectNames(input(args.isEmpty() ? null : args.get(0)));
            case "get_elements_end_times":
                return new Gson().toJson(endTimes(input(args.isEmpty() ? null : args.get(0))));
            case "dummy_preload":
                return "{}";
            default:
                throw new IllegalArgumentException("AttributeError: module '" + MODULE + "' has no attribute '" + function + "'");
        }
    }

    static JsonObject input(String json) {
        if (json == null) throw new IllegalArgumentException("TypeError: missing the director input");
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("ValueError: the director input is not a JSON object");
        }
    }

    /**
     * The effect names that the installed data bundle lists.
     */
    static String effectNames(JsonObject input) throws IOException {
        String bundle = input.getAsJsonObject("environment").get("bundle_path").getAsString();
        return new String(Files.readAllBytes(Paths.get(bundle, "effects", "text.json")), StandardCharsets.UTF_8).trim();
    }

    /**
     * The end time, in seconds, of each video part of the project's content.
     */
    static double[] endTimes(JsonObject input) {
        JsonArray parts = content(input).getAsJsonArray("video");
        double[] ends = new double[parts.size()];
        double end = 0;
        for (int i = 0; i < ends.length; i++) {
            JsonElement duration = parts.get(i).getAsJsonObject().get("duration");
            end += duration != null && !duration.isJsonNull() && duration.getAsDouble() > 0 ? duration.getAsDouble() : PART_LENGTH;
            ends[i] = end;
        }
        return ends;
    }

    /**
     * The whole length of the project, in seconds.
     */
    static double length(JsonObject input) {
        double[] ends = endTimes(input);
        return ends.length == 0 ? PART_LENGTH : ends[ends.length - 1];
    }

    /**
     * The text of the first part: its own, or its first text addon's.
     */
    static String text(JsonObject input) {
        JsonArray parts = content(input).getAsJsonArray("video");
        if (parts.size() == 0) return "";
        JsonObject part = parts.get(0).getAsJsonObject();
        if (part.has("text")) return part.get("text").getAsString();
        if (part.has("addons")) {
            JsonArray addons = part.getAsJsonObject("addons").getAsJsonArray("text");
            if (addons.size() > 0 && addons.get(0).getAsJsonObject().has("text")) {
                return addons.get(0).getAsJsonObject().get("text").getAsString();
            }
        }
        return "";
    }

    /**
     * The project's legend colour: {background, font}, as ARGB. Black and white when the project
     * names none.
     */
    static int[] colors(JsonObject input) {
        JsonElement name = input.getAsJsonObject("project").get("color");
        for (SXLegendProject.LegendColor color : SXLegendProject.COLORS) {
            if (name != null && color.name.equals(name.getAsString())) {
                return new int[]{color.bgColor, color.fontColor};
            }
        }
        return new int[]{0xFF000000, 0xFFFFFFFF};
    }

    /**
     * A Python-style trace of a failed task, whose last line reads "Task NAME failed".
     */
    static String trace(String task, Throwable error) {
        String message = error.getMessage() != null && error.getMessage().contains("Error: ")
                ? error.getMessage() : "RuntimeError: " + error;
        return "Traceback (most recent call last):\n"
                + "  File \"" + ShadowSXAndroidBridge.pythonPath + "python_lib/director/api/mobile.py\", line 1, in "
                + task.substring(task.lastIndexOf('.') + 1) + "\n"
                + message + "\n"
                + "Task " + task + " failed";
    }

    private static JsonObject content(JsonObject input) {
        return input.getAsJsonObject("project").getAsJsonArray("content").get(0).getAsJsonObject();
    }
}
