package jp.elbeza.pocketcolony.jni.data;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * Files the engine is asked to download (JNIInterface.nDownloadWithKey): each resource key with
 * its checksum.
 */
public class DownloadM extends ColonyBindResultModel {
	private static final long serialVersionUID = 1L;

	public List<Item> items;

	public static class Item extends ColonyBindResultModel {
		private static final long serialVersionUID = 1L;

		public String key;
		public int chksum;
	}
}
