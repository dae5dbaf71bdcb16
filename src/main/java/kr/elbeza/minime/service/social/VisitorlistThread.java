/*
 * Fetches visitor data for one of three paths, chosen in run by moduleName: the visitor list and
 * two ranking calls. Each handler builds a fresh map with moduleName and paging keys from the
 * inherited parameter and posts it with getUrl(). The two ranking handlers send identical keys and
 * share the VisitorlistM.VisitorRankList reply model, so only the path differs between them.
 */
package kr.elbeza.minime.service.social;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class VisitorlistThread extends PocketColonyThread {

    public static final String MODULE_VISITORLIST = "/rpc/social/visitorlist"; // 나의 방문자 목록
    public static final String MODULE_VISITORRANKLIST = "/rpc/social/visitorranking"; // 나의 이번주 방문자 랭킹
    public static final String MODULE_NEWVISITORRANKLIST = "/rpc/social/newvisitorranking"; // 나의 이번주 순위

    public VisitorlistThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // A null or unmatched moduleName sends nothing.
        if (MODULE_VISITORLIST.equals(moduleName)) {
            visitorlist();
        }
        else if (MODULE_VISITORRANKLIST.equals(moduleName)) {
            visitorRanklist();
        }
        else if (MODULE_NEWVISITORRANKLIST.equals(moduleName)) {
            newVisitorRanklist();
        }
    }

    @SuppressWarnings("unchecked")
    private void visitorlist() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("rowcnt", parameter.get("rowcnt"));
        param.put("rowno", parameter.get("rowno"));
        param.put("order", parameter.get("order"));
        // Only the visitor list forwards order and omid; the ranking requests send just rowcnt and
        // rowno.
        param.put("omid", parameter.get("omid"));

        super.postRpcData(super.getUrl(), param, VisitorlistM.VisitorList.class);
    }
    
    @SuppressWarnings("unchecked")
    private void visitorRanklist() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("rowcnt", parameter.get("rowcnt"));
        param.put("rowno", parameter.get("rowno"));

        super.postRpcData(super.getUrl(), param, VisitorlistM.VisitorRankList.class);
    }

    @SuppressWarnings("unchecked")
    private void newVisitorRanklist() {
        Map param = new HashMap();
        param.put("moduleName", moduleName);
        param.put("rowcnt", parameter.get("rowcnt"));
        param.put("rowno", parameter.get("rowno"));

        super.postRpcData(super.getUrl(), param, VisitorlistM.VisitorRankList.class);
    }
    


}
