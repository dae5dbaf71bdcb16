/*
 * Shared base the engine works with: nextTask links a chain, and userid matches tasks per user.
 */
package kr.elbeza.minime.utility.task;

public abstract class ITask 
{
	abstract ITask execute();
	abstract void stop();
	abstract void skip();
	public ITask nextTask = null;
	public String userkey = null;
	public int userid = 0;
	public boolean isStarted = false;
	public boolean isFinished = false;
}
