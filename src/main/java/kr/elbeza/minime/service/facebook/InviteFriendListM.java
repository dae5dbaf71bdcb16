/*
 * Holds one page of already-invited Facebook friends from fbAlreadyinvitedlist, with the paging
 * fields rowno, rowcnt, totalcnt and order kept beside the friend list.
 */
package kr.elbeza.minime.service.facebook;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/*
    /rpc/friend/fbAlreadyinvitedlist 결과
    // 이미 초대한 친구 목록 확인
*/
public class InviteFriendListM extends ColonyBindResultModel
{
    public long                       rowno;
    public int                        rowcnt;
    public int                        totalcnt;
    public String                     order;
    public ArrayList<AllFriendListsM.FBFriend> friendList;
}
