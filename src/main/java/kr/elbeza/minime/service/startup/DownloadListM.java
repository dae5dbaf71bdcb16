/*
 * Models the download list response that StartUpThread.downloadList parses. It holds a data size,
 * a download date and a list of DownloadInfo file entries. DownloadResultInfo reports, for each
 * user, whether a download completed.
 */
package kr.elbeza.minime.service.startup;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class DownloadListM extends ColonyBindResultModel
{
	private static final long serialVersionUID = -9035701882535696813L;
	
	public int data_size;
	public String downloadDate;
	public ArrayList<DownloadInfo> downloadlist;
	
	/**
	 * This is the only nested class here that does not extend ColonyBindResultModel.
	 */
	public static class DownloadInfo
	{
		public String uripath;
		public String filename;
		public String fileType;
		public String cud;
        public String clientversion;
        public String language;
        public String checksum;
        public String retinaFlag;
        public String allFlag;
        public String createTime;
        public int svnno;
        /**
         * Both flags start false. Because they are AtomicBoolean, a download thread can set them
         * and another thread can read them without extra locking.
         */
        public AtomicBoolean downloadCompleted = new AtomicBoolean(false);
        public AtomicBoolean finished = new AtomicBoolean(false);
        
        public boolean last = false;
	}
	
	public static class DownloadResultInfo extends ColonyBindResultModel
	{
		public int userid;
		public int svnNo;
		public String downloadDate;
		public String completeFlag;
	}
}
