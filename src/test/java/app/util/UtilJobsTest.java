/*
 * Checks the time formatters under the Chinese and English default locales, and the shared thread
 * pool. The zone is fixed to UTC so that the expected strings hold on any host. The pool test
 * checks that getInstance returns one instance and that its tasks run off the calling thread.
 * Locale and zone are process-wide defaults, so they are captured when the test object is built
 * and restored after each test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {

    /** 2024-03-19 22:07:16 UTC. */
    private static final long TIME = 1_710_886_036_000L;
    /**
     * Both fields are captured before any test changes them, so tearDown can put back the host's
     * own locale and zone.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void timeFormatsFollowTheLanguage() {
        // The zone is set before the locale checks, so the expected hour does not depend on the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.CHINA);
        assertEquals("3月", TimeUtils.formatMonth(TIME));
        assertEquals("03月19日 22:07:16", TimeUtils.formatMonthDayTimeSeconds(TIME));
        assertEquals("2024年03月19日", TimeUtils.formatYearMonthDay(TIME));
        assertEquals("2024-03", TimeUtils.formatYearMonthDash(TIME));

        // The same instant formatted under English shows how layouts differ by language, such as
        // the double space and the slash.
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Mar", TimeUtils.formatMonth(TIME));
        assertEquals("Mar 19  22:07:16", TimeUtils.formatMonthDayTimeSeconds(TIME));
        assertEquals("Mar 19/2024", TimeUtils.formatYearMonthDay(TIME));
        assertEquals("22:07", TimeUtils.formatHourMinute(TIME));
    }

    @Test
    public void oneSharedPoolRunsTasksOnItsOwnThreads() throws Exception {
        ThreadPoolManager pool = ThreadPoolManager.getInstance();
        assertSame(pool, ThreadPoolManager.getInstance());
        // The core size follows the processor count, so 4 processors give 4 * 2 + 1 = 9 core
        // threads.
        assertEquals(Runtime.getRuntime().availableProcessors() * 2 + 1, pool.executor.getCorePoolSize());

        CompletableFuture<Thread> ran = new CompletableFuture<>();
        pool.execute(() -> ran.complete(Thread.currentThread()));
        // A thread different from the test's proves the task ran on a pool thread; the 5-second
        // bound keeps a stuck pool from hanging the run.
        assertNotSame(Thread.currentThread(), ran.get(5, TimeUnit.SECONDS));
    }
}
