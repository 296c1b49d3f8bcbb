// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Tasks driven by the server's ticks; those due at a tick run in the order they were scheduled. */
public final class StubScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private final class Task implements BukkitTask {
        final Consumer<BukkitTask> body;
        final long period;
        long nextRun;
        boolean cancelled;

        Task(Consumer<BukkitTask> body, long delay, long period) {
            this.body = body;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private Task schedule(Consumer<BukkitTask> body, long delay, long period) {
        Task task = new Task(body, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(t -> task.run(), delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(t -> task.run(), delay, Math.max(1, period));
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(task::accept, delay, Math.max(1, period));
    }

    void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) continue;
            // A throwing task escapes and stops this tick; Bukkit logs the exception and runs the
            // rest.
            task.body.accept(task);
            if (task.period > 0) task.nextRun = currentTick + task.period;
            else task.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
