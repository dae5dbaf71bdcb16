/*
 * Runs one quest RPC per thread, chosen by the module path given to the constructor. run()
 * compares moduleName with the four MODULE_ constants and calls the matching method; a name that
 * matches none does nothing. The list and detail methods copy the keys they need from the
 * inherited parameter map into a fresh request map tagged with moduleName and post it with a
 * QuestM result class. The dona clear call instead posts to the secure bill URL, parses the reply
 * itself and reports to completeListener, so parameter must be set before run() for every module
 * here.
 */
package kr.elbeza.minime.service.quest;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class QuestThread extends PocketColonyThread{

    public static final String MODULE_QUEST_LIST_ACTIVE = "/rpc/quest/userquestlist";
    public static final String MODULE_QUEST_LIST_COMPLETE = "/rpc/quest/userquestlist/completed";
    public static final String MODULE_QUEST_DETAIL = "/rpc/quest/userquest";
    public static final String MODULE_QUEST_DONACLEAR = "/rpc/quest/donaclear";

    public QuestThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        if(MODULE_QUEST_LIST_ACTIVE.equals(moduleName))
        {
            questListActive();
        }
        else if(MODULE_QUEST_LIST_COMPLETE.equals(moduleName))
        {
            questListComplete();
        }
        else if(MODULE_QUEST_DETAIL.equals(moduleName))
        {
            questDetail();
        }
        else if(MODULE_QUEST_DONACLEAR.equals(moduleName))
        {
            questDonaClear();
        }
    }

    private void questListActive()
    {
        Map param = new HashMap<String, Object>();
        param.put("moduleName",moduleName);

        param.put("rowcnt",parameter.get("rowcnt"));
        param.put("rowno",parameter.get("rowno"));
        param.put("order",parameter.get("order"));

        this.postRpcData(getUrl(), param, QuestM.QuestListActive.class);
    }

    /**
     * Sends the same keys and binds to the same QuestListActive type as questListActive; the two
     * differ only in the moduleName value placed in the request.
     */
    private void questListComplete()
    {
        Map param = new HashMap<String, Object>();
        param.put("moduleName",moduleName);

        param.put("rowcnt",parameter.get("rowcnt"));
        param.put("rowno",parameter.get("rowno"));
        param.put("order",parameter.get("order"));

        this.postRpcData(getUrl(), param, QuestM.QuestListActive.class);
    }

    private void questDetail()
    {
        Map param = new HashMap<String, Object>();
        param.put("moduleName",moduleName);

        param.put("questid",parameter.get("questid"));
        this.postRpcData(getUrl(), param, QuestM.QuestDetail.class);
    }

    /**
     * Posts the quest id for a dona clear and delivers the parsed donaAmount through
     * completeListener rather than through a bound result class.
     */
    private void questDonaClear()
    {
        QuestM.donaAmount donaAmount = null;
        Map param = new HashMap<String, Object>();
        param.put("moduleName",moduleName);

        param.put("questid",parameter.get("questid"));

        JsonResultModel resultModel = new JsonResultModel();

        // Unlike the other calls, this goes to getSecureBillUrl, runs param through
        // makeParameters, and fills the JsonResultModel with the outcome while keeping the raw
        // JSON so resultData can be parsed below.
        JSONObject jsonResult = this.postRpcData(this.getSecureBillUrl(), this.makeParameters(param),resultModel);

        // When success is false, or parseJson throws and the exception is only printed, donaAmount
        // stays null.
        if(resultModel.success)
        {
            try
            {
                donaAmount = (QuestM.donaAmount)JsonUtil.parseJson(jsonResult.getString("resultData"),QuestM.donaAmount.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The listener is called on failure too, with null result data; with no listener set, the
        // parsed amount is dropped.
        if (completeListener != null)
        {
            resultModel.setResultData(donaAmount);
            completeListener.onCompleteAction(resultModel);
        }
    }
}
