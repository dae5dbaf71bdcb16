/*
 * Keeps one process-wide list of popup notice messages and stores it as a single serialized
 * ArrayList in an app-private file. The single instance loads that file when built and drops
 * entries whose starttime is five or more days old. moveAndSave takes qualifying popup notices out
 * of an incoming list, appends them and writes the file. remove, removeHead and update change only
 * the in-memory list, so save must be called afterwards for those changes to outlast the process.
 * Read and write failures are printed and swallowed.
 */
package kr.elbeza.minime.common;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.service.info.InfoM;

/**
 * 팝업으로 보여줄 공지사항 목록을 로컬 파일에 저장하고 관리한다.
 * 5일이지난 공지사항은 아에 목록에서 제거한다.
 */
public class NotificationPopupStorage {
	private final static String storageName = "NotificationCommonMessageStorage";
	/**
	 * Built eagerly, so load runs when the class is first initialized, not on the first
	 * getInstance call.
	 */
	private static NotificationPopupStorage instance = new NotificationPopupStorage();
	private List<CommonMessageM> commonMessageList = null;
	
	public synchronized static NotificationPopupStorage getInstance(){
		return instance;
	}
	
	private NotificationPopupStorage(){
		load();
	}
	
	/**
	 * 5일이 지나면 무조건 만료처리한다.
	 * @param starttime
	 * @return false : 아직 안만료, true : 만료
	 */
	private boolean expired(long starttime){
		// 432000000 ms is 5 × 86,400,000 ms, or five days; a message that started exactly five
		// days before getSysTime() already counts as expired because of >=.
		return PocketColonyDirector.getInstance().getSysTime() - starttime >= 432000000L;
	}
	
	@SuppressWarnings("unchecked")
	private void load(){
		FileInputStream fis = null;
		ObjectInputStream in = null;
		// Starts empty, so a missing or unreadable file leaves an empty list rather than null.
		commonMessageList = new ArrayList<CommonMessageM>();
		try {
			fis = ServiceLocator.getInstance().getApplication().getApplicationContext().openFileInput(storageName);
			in = new ObjectInputStream(fis);
			commonMessageList = (ArrayList<CommonMessageM>)in.readObject();
			Iterator<CommonMessageM> it = commonMessageList.iterator();
			while (it.hasNext()) {
				if (expired(it.next().data.starttime)) {
					it.remove();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally{
			try {
				if(fis != null){
					fis.close();
				}
				if(in != null){
					in.close();
				}
			} catch ( Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void save(){
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			fos = ServiceLocator.getInstance().getApplication().getApplicationContext().openFileOutput(storageName, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(getList());
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if(fos != null){
					fos.close();
				}
				if(out != null){
					out.close();
				}
			} catch ( Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void removeAll(){
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			fos = ServiceLocator.getInstance().getApplication().getApplicationContext().openFileOutput(storageName, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(new ArrayList<CommonMessageM>());
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if(fos != null){
					fos.close();
				}
				if(out != null){
					out.close();
				}
			} catch ( Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public List<CommonMessageM> getList(){
		return commonMessageList;
	}
	
	public int getCount(){
		return getList().size();
	}
	
	/**
	 * 받아온 데이터에서 공지사항 중에서 notificationCommonMessage 인 내용만 추린다. Y 인 것만
	 * 그리고 만료되지 않은것만 저장필터를 한다.
	 * @param messageList
	 */
	public void moveAndSave(List<CommonMessageM> messageList){
		Iterator<CommonMessageM> iter = messageList.iterator();
		
		while(iter.hasNext()){
			CommonMessageM next = iter.next();
			
			// Only entries with this code are considered; each one is removed from messageList
			// whether it is kept or not, so the caller's list loses every popup notice.
			if(next.code.equals(PocketColonyDirector.QUEST_STATUS_NOTICE_POPUP_SHOWN)){//공지사항이면서 팝업처리해야되는 값들
				boolean contains = false;
				for(CommonMessageM messageM : getList()){
					if(messageM.data.infoseq == next.data.infoseq){
						contains = true;
						break;
					}
				}
				
				// Added only when no stored message has the same infoseq, it is under five days
				// old and popupyn is exactly "Y"; a repeat inside messageList is skipped too,
				// because earlier additions are already in getList().
				if(!contains && !expired(next.data.starttime) && "Y".equals(next.data.popupyn)){
					getList().add(next);
				}
				iter.remove();
			}
		}
		
		save();
	}
	
	/**
	 * infoseq 를 제거한다.
	 * @param infoseq
	 */
	public void remove(int infoseq){
		Iterator<CommonMessageM> iter = getList().iterator();
		
		while(iter.hasNext()){
			CommonMessageM next = iter.next();
			if(next.data.infoseq == infoseq){
				iter.remove();
				break;
			}
		}
	}
	
	/**
	 * 0번지를 자르고 그 정보를 반환한다.
	 * @return 0번지 커먼메세지
	 */
	public CommonMessageM removeHead(){
		CommonMessageM commonMessageM = null;
		if(getCount() > 0){
			commonMessageM = getList().remove(0);
		}
		return commonMessageM;
	}
	
	/**
	 * 서버에서 응답온 정보중에서 로컬저장되어있는  Y 인 것들만 업데이트 해준다. 제목과 주요내용 부분만
	 * @param infoList
	 */
	public void update(List<InfoM.Info> infoList) {
		List<CommonMessageM> updateList = new ArrayList<CommonMessageM>();
		for (CommonMessageM commonMessageM : getList()) {
			for (InfoM.Info info : infoList) {
				// A stored message is kept only if its popupyn is "Y" and some infoList entry has
				// its infoseq; title, npcid, npcname and detail are copied from the first match.
				if (commonMessageM.data.popupyn != null && "Y".equals(commonMessageM.data.popupyn) && commonMessageM.data.infoseq == info.infoseq) {
					commonMessageM.data.title = info.title;
					commonMessageM.data.npcid = info.npcid;
					commonMessageM.data.npcname = info.npcname;
					commonMessageM.data.detail = info.detail;
					updateList.add(commonMessageM);
					break;
				}
			}
		}
		// Replacing the list drops every unmatched message; the result exists only in memory until
		// save runs.
		commonMessageList = updateList;
	}
}
