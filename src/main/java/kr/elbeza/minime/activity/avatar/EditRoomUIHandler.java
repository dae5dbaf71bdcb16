/*
 * A screen handler that takes all its behavior from EmptyUIHandler.
 */
package kr.elbeza.minime.activity.avatar;

public class EditRoomUIHandler extends EmptyUIHandler {

}
