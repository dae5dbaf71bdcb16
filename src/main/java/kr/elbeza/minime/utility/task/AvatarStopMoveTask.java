/*
 * Finishes on its first execute, since isEndTask always returns true, and then requests a render
 * through postTaskLogic.
 */
package kr.elbeza.minime.utility.task;

public class AvatarStopMoveTask extends AbstractTask {
	public AvatarStopMoveTask(int userid) {
		super(userid);
	}
	
	public AvatarStopMoveTask(String userkey) {
		super(userkey);
	}
	
	@Override
	public boolean isEndTask() {
		return true;
	}
	
	@Override
	public void taskLogic() {
		
	}
	@Override
	public void initTaskLogic() {
		
	}
	
	@Override
	public void postTaskLogic() {
		render();
	}
}
