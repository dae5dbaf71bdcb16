/*
 * Runs one recipe or cooking-skill RPC per thread, picked by the module path passed to the
 * constructor. run() tests moduleName against the eight MODULE_ constants in turn and does nothing
 * when none match. Each method builds a fresh request map with moduleName plus the keys it needs
 * from the inherited parameter map, then posts to getUrl(). The list, info, condition and my-list
 * calls pass a RecipeM class for the reply, while the two master calls log a marker line and use
 * the postRpcData overload that takes no result class.
 */
package kr.elbeza.minime.service.recipe;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.service.PocketColonyThread;

public class RecipeThread extends PocketColonyThread {

    public static final String MODULE_RECIPE_LIST = "/rpc/recipe/list";
    public static final String MODULE_RECIPE_INFO = "/rpc/recipe/info";
    public static final String MODULE_RECIPE_CONDITION = "/rpc/recipe/conditions";
    public static final String MODULE_RECIPE_MASTER = "/rpc/recipe/master";

    public static final String MODULE_SKILL_LIST = "/rpc/recipe/skill/list";
    public static final String MODULE_SKILL_CONDITION = "/rpc/recipe/skill/conditions";
    public static final String MODULE_SKILL_MYLIST = "/rpc/recipe/skill/mylist";
    public static final String MODULE_SKILL_MASTER = "/rpc/recipe/skill/master";

    public RecipeThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        if(MODULE_RECIPE_LIST.equals(moduleName)){
            recipeList();
        }else  if(MODULE_SKILL_LIST.equals(moduleName)){
            skillList();
        }
        else if(MODULE_RECIPE_INFO.equals(moduleName)){
            recipeinfo();
        }
        else if(MODULE_RECIPE_CONDITION.equals(moduleName)){
            recipecondition();
        }
        else if(MODULE_SKILL_CONDITION.equals(moduleName)){
            skillcondition();
        }
        else if(MODULE_SKILL_MYLIST.equals(moduleName)){
            skillmylist();
        }
        else if(MODULE_RECIPE_MASTER.equals(moduleName)){
            recipemaster();
        }
        else if(MODULE_SKILL_MASTER.equals(moduleName)){
            skillmaster();
        }
    }

    /**
     * Forwards the four paging keys as given; the reply binds to RecipePublicList, whose addData
     * can join successive pages.
     */
    private void recipeList(){
        Map param = new HashMap<String, Object>();
        param.put("moduleName", moduleName);
        param.put("listtype",parameter.get("listtype"));
        param.put("order",parameter.get("order"));
        param.put("rowcnt",parameter.get("rowcnt"));
        param.put("rowno",parameter.get("rowno"));

        this.postRpcData(getUrl(), param, RecipeM.RecipePublicList.class);
    }

    /**
     * Sends only recipeid and binds the reply to RecipeInfo; recipecondition below sends the same
     * key but binds to ConditionList.
     */
    private void recipeinfo(){
        Map param = new HashMap<String, Object>();
        param.put("moduleName", moduleName);
        param.put("recipeid",parameter.get("recipeid"));

        this.postRpcData(getUrl(), param, RecipeM.RecipeInfo.class);
    }

    private void recipecondition(){
        Map param = new HashMap<String, Object>();
        param.put("moduleName", moduleName);
        param.put("recipeid",parameter.get("recipeid"));

        this.postRpcData(getUrl(), param, RecipeM.ConditionList.class);
    }

    /**
     * Sends moduleName alone, so the parameter map is never read for this module; skillmylist
     * below does the same.
     */
    private void skillList(){
        Map param = new HashMap<String, Object>();
        param.put("moduleName", moduleName);
        this.postRpcData(getUrl(), param, RecipeM.SkillPublicList.class);
    }

    private void skillcondition(){
        Map param = new HashMap<String, Object>();
        param.put("moduleName", moduleName);
        param.put("skillid",parameter.get("skillid"));
        this.postRpcData(getUrl(), param, RecipeM.SkillConditionList.class);
    }

    private void skillmylist(){
        Map param = new HashMap<String, Object>();
        param.put("moduleName", moduleName);
        this.postRpcData(getUrl(), param, RecipeM.SkillMyPublicList.class);
    }

    /**
     * Sends recipeid with no result class, so nothing here binds the reply to a RecipeM type;
     * handling is left to the two-argument postRpcData.
     */
    private void recipemaster(){
        DebugManager.printLog("----------- recipemaster -----------");
        Map param = new HashMap<String, Object>();
        param.put("moduleName", moduleName);
        param.put("recipeid",parameter.get("recipeid"));
        this.postRpcData(getUrl(), param);
    }

    /**
     * Mirrors recipemaster with skillid in place of recipeid, again posting without a result
     * class.
     */
    private void skillmaster(){
        DebugManager.printLog("----------- skillmaster -----------");
        Map param = new HashMap<String, Object>();
        param.put("moduleName", moduleName);
        param.put("skillid",parameter.get("skillid"));
        this.postRpcData(getUrl(), param);
    }


}
