/*
 * Fetches the recent-news timeline: run acts only when moduleName equals MODULE_TIMELINE. timeline
 * forwards rowcnt, rowno and order from the inherited parameter and reads the reply as
 * TimelineM.TimelineList, which carries those paging fields beside the timelineList entries.
 */
package kr.elbeza.minime.service.social;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class TimelineThread extends PocketColonyThread {

    public static final String MODULE_TIMELINE = "/rpc/social/timeline"; // 최근 소식 타임라인

    public TimelineThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        if (MODULE_TIMELINE.equals(moduleName)) {
            timeline();
        }
    }

    @SuppressWarnings("unchecked")
    private void timeline() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("rowcnt", parameter.get("rowcnt"));
        param.put("rowno", parameter.get("rowno"));
        param.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), param, TimelineM.TimelineList.class);
    }


}
