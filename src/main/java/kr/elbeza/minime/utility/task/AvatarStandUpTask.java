/*
 * Stays queued and runs again each tick until setFlagYes sets _isEnd; while it is queued,
 * hasStandUpTask reports true.
 */
package kr.elbeza.minime.utility.task;

public class AvatarStandUpTask extends AbstractTask {
	public boolean _isEnd;
	public int _destIsoX;
	public int _destIsoY;
	public int _destIsoZ;
	
	public AvatarStandUpTask(int userid) {
		super(userid);
	}
	
	public void setFlagYes(Object sender, Object e) {
		this._isEnd = true;
	}
	
	public boolean isEndTask() {
		return _isEnd;
	}
	
	public void taskLogic() {
	
	}
	
	public void initTaskLogic() {
		
	}
	
	public void clear() {}
	
	public void postTaskLogic() {
		render();
	}
}
