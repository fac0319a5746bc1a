/*
 * Ordered queue of DownloadTask objects drained by one worker thread running run(). Tasks are
 * matched by getId for deduplication and by getIssueId for cancellation. Enqueuing with
 * removeOthers puts the new work first, cancels the running task and requeues it behind that work.
 * currentTask is volatile and read once by other threads, because the worker sets and clears it
 * under the queue's lock while other threads cancel or replace it.
 */
package at.apa.pdfwlclient.downloadmanager;

import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadQueue implements Runnable {

	private volatile boolean stopped;
	private volatile DownloadTask currentTask;
	private BlockingQueue pending = new LinkedBlockingQueue();
	private static final String logTag = DownloadQueue.class.getSimpleName();

	DownloadManager owner;

	public DownloadQueue(final DownloadManager owner) {
		this.owner = owner;
	}


	public final boolean hasTaskForIssue(final long issue) {

		boolean found = false;
		for (final Iterator iterator = pending.iterator(); iterator.hasNext();) {
			final DownloadTask nextTask = (DownloadTask) iterator.next();
			if (nextTask.getIssueId() == issue) {
				found = true;
				break;
			}
		}
		final DownloadTask ongoing = currentTask;
		if (!found && ongoing != null && ongoing.getIssueId() == issue) {
			found = true;
		}

		return found;
	}


	/**
	 * Only queued tasks are cancelled; the task the worker is running is left to finish.
	 */
	public final void cancelAll() {
		for (final Iterator iterator = pending.iterator(); iterator.hasNext();) {
			final DownloadTask task = (DownloadTask) iterator.next();
			task.cancel();
		}
		// remove all tasks from the queue
		pending.clear();
	}


	public final boolean hasPendingWork() {
		return currentTask != null || !pending.isEmpty();
	}


	public final void cancelIssue(final long issue) {

		// read once: the worker thread clears or replaces currentTask meanwhile
		final DownloadTask ongoing = currentTask;
		if (ongoing != null && ongoing.getIssueId() == issue) {
			ongoing.cancel();
			synchronized (this) {
				// cleared only if the worker has not moved on to another task
				if (currentTask == ongoing) {
					currentTask = null;
				}
			}
		}

		final ArrayList<DownloadTask> remove = new ArrayList<DownloadTask>();
		for (final Iterator iterator = pending.iterator(); iterator.hasNext();) {
			final DownloadTask task = (DownloadTask) iterator.next();
			if (task.getIssueId() == issue) {
				task.cancel();
				remove.add(task);
			}
		}
		pending.removeAll(remove);
	}


	/**
	 * Example with A running and B, C queued: enqueuing D with removeOthers gives D, A, B, C, and
	 * enqueuing B gives B, A, C. A is cancelled and queued again to run later. Without
	 * removeOthers the task is appended unless its id is already queued or running.
	 */
	public final synchronized void enqueueTask(final DownloadTask task, final boolean removeOthers) {

		Log.i(APAWlApp.logTag, "Adding to queue: " + task.toString());

		DownloadTask pendingTask = null;
		boolean alreadyInQueue = false;
		final Iterator iterator = pending.iterator();
		while (iterator.hasNext()) {
			pendingTask = (DownloadTask) iterator.next();
			if (pendingTask.getId() == task.getId()) {
				alreadyInQueue = true;
				break;
			}
		}

		if (removeOthers) {
			final List remove = new ArrayList();
			pending.drainTo(remove);
			final DownloadTask ongoing = currentTask;
			currentTask = null;
			if (ongoing != null) {
				ongoing.cancel();
			}
			pending.add(task);
			if (ongoing != null && ongoing.getId() != task.getId()) {
				// add the ongoing task back on the queue if it's different
				pending.add(ongoing);
			}
			if (alreadyInQueue) {
				// if the same task was queued twice, remove the second record now
				remove.remove(pendingTask);
			}
			pending.addAll(remove);
		} else {
			if (!alreadyInQueue) {
				if (currentTask == null || task.getId() != currentTask.getId()) {
					pending.add(task);
				}
			}
		}
	}


	/**
	 * Example with A running and B, C queued: parts C, D with removeOthers give C, D, A, B.
	 * Without it, the queued C is dropped as a duplicate, the result is B, C, D, and A keeps
	 * running.
	 */
	public final void enqueueTasks(final ArrayList parts, final boolean removeOthers) {

		final ArrayList removeList = new ArrayList();
		final Iterator iterator = pending.iterator();
		while (iterator.hasNext()) {
			final DownloadTask pendingTask = (DownloadTask) iterator.next();

			final Iterator iterator2 = parts.iterator();
			while (iterator2.hasNext()) {
				final DownloadTask downloadTask = (DownloadTask) iterator2.next();
				if (pendingTask.getId() == downloadTask.getId()) {
					removeList.add(pendingTask);
					break;
				}
			}
		}

		if (removeOthers) {
			final List remove = new ArrayList();
			pending.drainTo(remove);
			final DownloadTask ongoing = currentTask;
			currentTask = null;
			if (ongoing != null) {
				ongoing.cancel();
			}
			pending.addAll(parts);

			boolean alreadyIn = false;
			if (ongoing != null) {
				final Iterator iterator2 = parts.iterator();
				while (iterator2.hasNext()) {
					final DownloadTask downloadTask = (DownloadTask) iterator2.next();
					if (ongoing.getId() == downloadTask.getId()) {
						alreadyIn = true;
						break;
					}
				}
			}
			if (!alreadyIn && ongoing != null) {
				// add the ongoing task back on the queue if it's different from the currents new object
				pending.add(ongoing);
			}
			remove.removeAll(removeList);
			pending.addAll(remove);
		} else {
			pending.removeAll(removeList);
			pending.addAll(parts);
		}
	}


	@Override
	public void run() {
		stopped = false;
		while (!stopped) {
			// take the next task from the queue, if any
			synchronized (this) {
				// poll returns null on an empty queue, so the loop keeps cycling and sleeps 200 ms
				// each round.
				currentTask = (DownloadTask) pending.poll();
			}

			try {
				// The pause also comes before every task, so an enqueue with removeOthers can
				// replace the polled task before it starts.
				Thread.sleep(200L);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

			// read once: cancelIssue and enqueueTask may clear currentTask on another thread
			final DownloadTask task = currentTask;
			if (task != null) {
				task.run();
			}
			synchronized (this) {
				// Cleared after each run so hasPendingWork and hasTaskForIssue stop seeing the
				// finished task.
				currentTask = null;
			}
		}
	}

}
