/*
 * Declares only a private log tag and no other members.
 */
package kr.elbeza.minime.service.useritem;

public class UserItemM {

    private static final String TAG = "UserItemM";
}
