/*
 * Holds four strings together as one unit: the constructor sets all four and bindData overwrites
 * all four at once, with no checks, so passing nulls clears them. AppInfo.resetHeaderData does
 * exactly that before dropping its reference, and JsonResultModel carries a Header as its colony
 * link data. Getters return the stored values, so callers see any later bindData change on the
 * same instance.
 */
package kr.elbeza.minime.common.model;

/**
 * 헤더 객체
 *
 */
public class Header {
    private String encryptMid;
    private String encryptKtime;
    private String encryptCheader;
    private String userkey;

    public Header(String encryptMid, String encryptKtime,
                  String encryptCheader, String userkey) {
        this.encryptMid = encryptMid;
        this.encryptKtime = encryptKtime;
        this.encryptCheader = encryptCheader;
        this.userkey = userkey;
    }

    public void bindData(String encryptMid, String encryptKtime,
                         String encryptCheader, String userkey) {
        this.encryptMid = encryptMid;
        this.encryptKtime = encryptKtime;
        this.encryptCheader = encryptCheader;
        this.userkey = userkey;
    }

    public String getUserkey() {
        return this.userkey;
    }

    public String getEncryptMid() {
        return this.encryptMid;
    }

    public String getEncryptKtime() {
        return this.encryptKtime;
    }

    public String getEncryptCheader() {
        return this.encryptCheader;
    }
}
