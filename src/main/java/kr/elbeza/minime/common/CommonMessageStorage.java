package kr.elbeza.minime.common;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import kr.elbeza.minime.service.common.CommonMessageM;

/**
 * The common messages (notices, quest and login bonus news...) that answers bring, waiting in
 * arrival order until a screen shows them.
 */
public class CommonMessageStorage {
	private static final CommonMessageStorage instance = new CommonMessageStorage();

	private LinkedList<CommonMessageM> messages = new LinkedList<CommonMessageM>();

	public static CommonMessageStorage getInstance() {
		return instance;
	}

	/** A new run of the app starts with no message waiting. */
	public synchronized void initStorage(Context context) {
		messages = new LinkedList<CommonMessageM>();
	}

	public synchronized void add(CommonMessageM message) {
		messages.add(message);
	}

	public synchronized void addAll(List<CommonMessageM> list) {
		messages.addAll(list);
	}

	/** The oldest waiting message, taken off the queue; null when none waits. */
	public synchronized CommonMessageM poll() {
		return messages.poll();
	}
}
