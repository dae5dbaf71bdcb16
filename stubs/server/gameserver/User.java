// Stand-in of the game's server, for local runs and tests: one member as the server keeps it in
// memory, and the common data (dona, stomach, user info, level) every signed-in answer carries.
// Parts keep their own per-member state in data.
package gameserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class User {
    public final int mid;
    public String nickname = "";
    /** 1 to 12 (the sign-up always names one; the client picks its icon by it). */
    public int starsignid = 1;
    public String birthday = "";
    /** How the member signs in: NR (this device only), PC (login id and password), FB, GL. */
    public String idsrc = "NR";
    public String loginid = "";
    /** PC accounts: the MD5 (hex) of the password, as the client's account setting sends it. */
    public String pw = "";
    public String deviceToken = "";
    public int setno;
    /** The member's own invitation code. */
    public String mycode;
    public boolean tutorialFinished;
    /** A suspended account: the start-up with log-in answers banFlag "A". */
    public boolean banned;
    public int donaPay;
    public int donaFree;
    public int stomach = 100;
    public int stomachMax = 100;
    public int level = 1;
    public int exp;
    public int cookPoint;
    public int vipPoint;
    /** Each part's own state of this member, by name. */
    public final Map<String, Object> data = new ConcurrentHashMap<>();

    User(int mid) {
        this.mid = mid;
        this.mycode = "PC" + mid;
    }

    public int dona() {
        return donaPay + donaFree;
    }

    /** Takes dona, free dona first; false when the member has too little. */
    public boolean spendDona(int amount) {
        if (amount > dona())
            return false;
        int free = Math.min(donaFree, amount);
        donaFree -= free;
        donaPay -= amount - free;
        return true;
    }

    /** The envelope fields the client reads on every signed-in answer. */
    void common(Map<String, Object> env) {
        Map<String, Object> amount = new LinkedHashMap<>();
        amount.put("donapayamt", donaPay);
        amount.put("donafreeamt", donaFree);
        amount.put("anidona", 0);
        env.put("amount", amount);

        Map<String, Object> st = new LinkedHashMap<>();
        st.put("stomachMax", stomachMax);
        st.put("past_second", 0);
        st.put("rate", 60);
        st.put("stomach", stomach);
        st.put("incAmount", 1);
        st.put("isElbezaAd", false);
        st.put("pocketTvAdType", "HP");
        st.put("isPocketTvShow", false);
        env.put("stomach", st);

        Map<String, Object> info = new LinkedHashMap<>();
        info.put("nickname", nickname);
        info.put("starSignid", starsignid);
        info.put("cookPoint", cookPoint);
        info.put("showCount", 0);
        info.put("isElbezaAd", false);
        info.put("unitCount", 0);
        info.put("pocketTvAdType", "");
        info.put("isPocketTvShow", false);
        info.put("isEventBadge", false);
        info.put("styleGradeNo", 10);
        info.put("vipPoint", vipPoint);
        info.put("vipPointExtinctTime", 0);
        env.put("userInfo", info);

        Map<String, Object> lv = new LinkedHashMap<>();
        lv.put("currentLevelMaxExp", level * 100);
        lv.put("maxLevelMaster", 99);
        lv.put("userLevelExp", exp);
        lv.put("userColonianLevel", level);
        env.put("userLevel", lv);
    }
}
