/*
 * Turns a Python traceback, given as lines, into a RuntimeException. Its message is the last trace
 * line plus the JSON input, and its Java stack trace mirrors the Python frames.
 */
package com.meltatia.androidbridge.python;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SXPythonException extends RuntimeException {

    public SXPythonException(String jsonInput, String[] pythonTrace) {
        // An empty pythonTrace array throws ArrayIndexOutOfBoundsException here.
        super(pythonTrace[pythonTrace.length - 1] + "\n" + jsonInput);

        StackTraceElement[] stackTraceElements = parsePythonTrace(pythonTrace);
        setStackTrace(stackTraceElements);
    }

    private StackTraceElement[] parsePythonTrace(String[] pythonTrace) {
        List<StackTraceElement> stackTrace = new ArrayList<>();
        String failedTaskLine = pythonTrace[pythonTrace.length - 1];
        Pattern taskPattern = Pattern.compile(".*?Task (.*?) failed.*?");
        Matcher m = taskPattern.matcher(failedTaskLine);
        if (m.find() && m.groupCount() == 1) {
            String taskName = m.group(1);
            stackTrace.add(new StackTraceElement("MobileTaskManager", taskName, taskName, 0));
        }
        // Walking from the last line back puts the most recent Python call first, the order Java
        // stack traces use.
        for (int i = pythonTrace.length - 1; i >= 0; i-- ) {
            String traceLine = pythonTrace[i];
            Pattern p = Pattern.compile("\".*python_lib/(.*?)\", line ([0-9]+), in (.*)");
            m = p.matcher(traceLine);

            if (m.find() && m.groupCount() == 3) {
                stackTrace.add(createPythonStackTraceElement(m));
            }
        }
        return stackTrace.toArray(new StackTraceElement[stackTrace.size()]);
    }

    private StackTraceElement createPythonStackTraceElement(Matcher tracePartMatcher) {
        String fileName = tracePartMatcher.group(1);
        String reducedFileName = new File(fileName).getName();
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex != -1) {
            fileName = fileName.substring(0, dotIndex);
        }

        return new StackTraceElement(fileName.replace('/', '.'),
                tracePartMatcher.group(3), reducedFileName,
                Integer.valueOf(tracePartMatcher.group(2)));
    }
}
