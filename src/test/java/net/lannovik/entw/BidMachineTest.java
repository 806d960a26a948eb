/*
 * Drives a bundled analytics object on a coroutine scope whose executor only queues tasks, so
 * nothing runs until runTasks drains the queue. This lets the test issue several calls to a before
 * any of them executes. The callback records each name and line it receives as "name:line", and
 * the test compares that list after each drain.
 */
package net.lannovik.entw;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import io.bidmachine.analytics.internal.p.b;
import io.bidmachine.analytics.internal.p.f;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.ExecutorsKt;

/** The bundled BidMachine analytics' resource reader. */
public class BidMachineTest {
    /**
     * Holds the tasks the scope's executor hands over, in first-in first-out order, so they run in
     * the order they were submitted.
     */
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    private void runTasks() {
        while (!tasks.isEmpty()) {
            // A task that queues another task is run in the same drain, because the loop checks
            // the queue again after each one.
            tasks.poll().run();
        }
    }

    @Test
    public void aReadHandsOnEveryLineAndANewReadOrACloseStopsTheOneNotYetRun() throws IOException {
        File folder = Files.createTempDirectory("bidmachine").toFile();
        Files.writeString(new File(folder, "one.txt").toPath(), "a\nb\n");
        Files.writeString(new File(folder, "two.txt").toPath(), "c\n");
        List<String> lines = new ArrayList<>();
        b reader = new b((name, line) -> lines.add(name + ":" + line), new f(folder),
                CoroutineScopeKt.CoroutineScope(ExecutorsKt.from(tasks::add)));

        reader.a("one.txt");
        runTasks();
        assertEquals(List.of("one.txt:a", "one.txt:b"), lines);

        // "one.txt" and then "two.txt" are requested before the queue runs, and the test expects
        // only the line "c" from "two.txt" to be added.
        reader.a("one.txt");
        reader.a("two.txt");
        runTasks();
        assertEquals(List.of("one.txt:a", "one.txt:b", "two.txt:c"), lines);

        reader.a("two.txt");
        // Calling a() with no name after requesting "two.txt" leaves nothing to add when the queue
        // drains, so the count stays at 3.
        reader.a();
        runTasks();
        assertEquals(3, lines.size());
    }
}
