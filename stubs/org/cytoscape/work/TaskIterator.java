// Stand-in for Cytoscape's API (not served by any registry here): called members only.
package org.cytoscape.work;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public final class TaskIterator {

    private final Deque<Task> tasks;

    public TaskIterator(Task... tasks) {
        this.tasks = new ArrayDeque<Task>(Arrays.asList(tasks));
    }

    public boolean hasNext() {
        return !this.tasks.isEmpty();
    }

    public Task next() {
        return this.tasks.poll();
    }
}
