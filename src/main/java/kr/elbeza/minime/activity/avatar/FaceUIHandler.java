/*
 * A face handler that inherits everything from EmptyUIHandler unchanged.
 */
package kr.elbeza.minime.activity.avatar;

public class FaceUIHandler extends EmptyUIHandler
{
}
