/*
 * Provides one process-wide Otto Bus and the three events posted during an export: a progress
 * value, a finished path with its format, and an error message. The private constructor prevents
 * instances, so every caller that uses getInstance shares the same bus. Each event's fields are
 * final and set only in its constructor.
 */
package animation.textwiz.panchdev.videomaker.events;

import com.squareup.otto.Bus;

public class TextExportBus {

    private static final Bus BUS = new Bus();

    /**
     * Get the event bus
     * @return Bus
     */
    public static Bus getInstance(){
        return BUS;
    }

    private TextExportBus(){
    }

    public static class ProgressEvent{
        public final int progress;

        public ProgressEvent(int progress) {
            this.progress = progress;
        }
    }

    public static class FinishedEvent{
        public final String path;
        public final String format;

        public FinishedEvent(String path, String format) {
            this.path = path;
            this.format = format;
        }
    }

    public static class ErrorEvent{
        public final String error;

        public ErrorEvent(String error) {
            this.error = error;
        }
    }
}
