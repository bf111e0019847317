/*
 * Stand-in for the library's native renderer (sx-jni): the handles that its native objects get.
 */
package stubs.renderer;

import java.util.concurrent.atomic.AtomicLong;

final class Handles {

    private static final AtomicLong last = new AtomicLong();

    private Handles() {
    }

    static long next() {
        return last.incrementAndGet();
    }
}
