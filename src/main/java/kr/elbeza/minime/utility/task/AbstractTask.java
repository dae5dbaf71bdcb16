/*
 * Base task that the engine advances once per tick through execute, which runs the overridable
 * hooks in a fixed order and returns what to queue next: itself to keep running, its successor
 * when done or skipped, or null when stopped. Tasks link into chains through nextTask.
 */
package kr.elbeza.minime.utility.task;

public class AbstractTask extends ITask {
	public static int _ID = 0;
	public int id;
	public int execMemberId;
	public int loopNum = 0;
	
	public boolean stop = false;
	public boolean skip = false;
	
	public int loop_limit = 100;
	
	public enum WALK_TYPES {
		WALK_TYPE_NORMAL,
		WALK_TYPE_COOKING,
	}
	
	public AbstractTask(int userid) {
		super();
		
		// Resets the shared counter to 0 before it reaches the maximum, so ids stay non-negative.
		if (_ID >= Integer.MAX_VALUE) _ID = 0;
		this.id = _ID++;
		
		this.userid = userid;
		this.execMemberId = userid;
	}
	
	public AbstractTask(String userkey) {
		super();
		
		if (_ID >= Integer.MAX_VALUE) _ID = 0;
		this.id = _ID++;
		
		this.userkey = userkey;		
	}

	@Override
	public ITask execute() {
		this.isStarted = true;
		if (this.stop) {
			postTaskLogic();
			this.isFinished = true;
			return null;
		}
		
		if (this.skip) {
			postTaskLogic();
			this.isFinished = true;
			return this.nextTask;
		}
		
		// Init runs only on the first tick, because loopNum is counted up after each taskLogic
		// call.
		if (loopNum == 0) {
			initTaskLogic();			
		}
		
		taskLogic();
		loopNum++;
		
		if (isEndTask()) {
			
			this.isFinished = true;
			
			postTaskLogic();
			return this.nextTask;
		}
		return this;
	}
	
	public void initTaskLogic() {}
	
	public void taskLogic() {}
	
	public boolean isEndTask() {
		return true;
	}
	
	public void postTaskLogic() {}

	@Override
	public void stop() {
		this.stop = true;		
	}
	
	@Override
	public void skip() {
		this.skip = true;
	}
	
	/**
	 * Appends at the end of the chain by walking the nextTask links.
	 */
	public void addNextTask(ITask nextTk) {
		if (this.nextTask != null) {
			ITask last = this.nextTask;
			while (last.nextTask != null) {
				last = last.nextTask;
			}
			last.nextTask = nextTk;
		} else {
			this.nextTask = nextTk;
		}
	}
	
	public void addTopTask(ITask topTk) {
		topTk.nextTask = this;
	}
	
	public void clear() {}
	
	public void render() {
		TaskEngine.getInstance().needRender = true;
	}
}
