/*
 * Declares onCreateUpdateDialog, matching the no-op hook that CommonBasicActivity calls from
 * onCreate.
 */
package kr.elbeza.minime.common.service;

public interface IUpdateDialog {
	public void onCreateUpdateDialog();
}
