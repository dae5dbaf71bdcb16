/*
 * Change-costume screen handler that adds nothing to the inherited EmptyUIHandler behaviour.
 */
package kr.elbeza.minime.activity.avatar;

public class ChangeCostumeUIHandler extends EmptyUIHandler
{
}
