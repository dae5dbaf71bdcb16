/*
 * Singleton scheduler that keeps one queue and advances each task once per execTask call,
 * replacing finished tasks with their successors. When addTask queues a task, it stops that user's
 * earlier queued task together with its chain. executedTasks marks tasks already handled, so they
 * are removed from the queue and are not stopped twice. All queue work locks on taskQueue.
 */
package kr.elbeza.minime.utility.task;

import java.util.ArrayList;

public class TaskEngine {
	private volatile static TaskEngine instance;
	public boolean needRender;
	
	public ArrayList<ITask> taskQueue = null;
	public ArrayList<ITask> executedTasks = null;
	public int count;
	
	public TaskEngine() {
		this.taskQueue = new ArrayList<ITask>();
		this.executedTasks = new ArrayList<ITask>();
	}
	
	public static TaskEngine getInstance() {
		if (instance == null) {
			synchronized (TaskEngine.class) {
				if (instance == null) {
					instance = new TaskEngine();
				}
			}
		}
		return instance;
	}
	
	// A queued task of the same user is stopped along with its whole chain before the new one is queued.
	public void addTask(ITask tk) {
		if (tk == null) return;
		
		synchronized (this.taskQueue) {
			int size = this.taskQueue.size();
			for (int in = 0; in < size; in++) {
				ITask oldTask = this.taskQueue.get(in);
				if (oldTask != null && oldTask.userid == tk.userid && !executedTasks.contains(oldTask)) {
					executedTasks.add(oldTask);
					ITask cur = oldTask;
					do {
						cur.stop();
						cur = cur.nextTask;
					} while (cur != null);
					
					break;
				}				
			}
					
			this.taskQueue.add(tk);
		}
	}
	
	/**
	 * Matches on userid; the first queued task of that user not yet stopped is stopped, with its chain.
	 */
	public void stopTaskWithUserKey(int UserId) {
		synchronized (this.taskQueue) {
			int size = this.taskQueue.size();
			for (int in = 0; in < size; in++) {
				ITask oldTask = this.taskQueue.get(in);
				if (oldTask != null && oldTask.userid == UserId && !executedTasks.contains(oldTask)) {
					executedTasks.add(oldTask);
					ITask cur = oldTask;
					do {
						cur.stop();
						cur = cur.nextTask;
					} while (cur != null);
					
					break;
				}				
			}
		}
	}
	
	public boolean execTask() {
		// Cleared at the start of each tick, so the return value shows only whether a task called
		// render during this pass.
		needRender = false;
		
		synchronized (this.taskQueue) {
			int size = this.taskQueue.size();
			ArrayList<ITask> nextTaskList = new ArrayList<ITask>();
			
			for (int in = 0; in < size; in++) {
				ITask tk = this.taskQueue.get(in);
				
				// Each task run this tick is marked, so it is removed below even when it returns
				// itself; a returned task is then queued again.
				executedTasks.add(tk);
				ITask ntk = tk.execute();
				
				if (ntk != null) {
					nextTaskList.add(ntk);
				}
			}

			size = executedTasks.size();
			
			for (int in = 0; in < size; in++) {
				ITask tk = executedTasks.get(in);
				this.taskQueue.remove(tk);
			}

			executedTasks.clear();
			
			// Successors go through addTask, so if two tasks of the same user both return
			// successors, the later successor stops the earlier one.
			size = nextTaskList.size();
			for (int in = 0; in < size; in++) {
				ITask ntk = nextTaskList.get(in);
				addTask(ntk);
			}
			
			nextTaskList.clear();
		}

		return needRender;
	}
	
	public boolean hasStandUpTask() {
		synchronized (this.taskQueue) {
			int size = taskQueue.size();
			for (int in = 0; in < size; in++) {
				ITask tk = taskQueue.get(in);
				
				if (tk instanceof AvatarStandUpTask) return true;
			}
		}
		
		return false;
	}
}
