/*
 * A contract that lets shared code tell an activity to refresh its points and messages, toggle a
 * loading indicator, react to dialog dismissal, open a profile, and start moving to a room, planet
 * or galaxy.
 */
package kr.elbeza.minime.activity;

public interface IAbsoluteActivity {
	public void updateUserPointUI();
	
	public void checkCommonMessage();
	
	public void showLoading(boolean open, String msg);
	
	public void onDismissDialog();
	public void onDismissCommonDialog();
	
	public void fetchAndOpenProfileDialog(int userno, boolean isPreview);
	public void loadToMoveToRoom(int roomno, String roomkey);
	public void loadToMoveToRoomWithPlanetData(int planetno, String planetdata);
	public void loadToMoveToPlanet(int planetno, String planetdata);
	public void loadToMoveToPlanetRandom();
	public void loadToMoveToPlanetGalaxy(int galaxyno, String galaxycode);
}
