// Stand-in of the game's server, for local runs and tests: the routes of the account part (sign-in, sign-up and the account screens).
package gameserver;

public final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(GameServer server) {
        // sign-in with Facebook asks first whether a colony is linked to the Facebook id
        server.noAuth("/rpc/usr/checkLoginIdExistNoAuth", call -> {
            User owner = NetRoutes.findLogin(call.server, "FB", call.str("loginid"));
            return NetRoutes.map("existLoginidFlag", owner != null ? "Y" : "N", "existflag", owner != null ? "Y" : "N",
                    "existnickname", owner != null ? owner.nickname : "");
        });
    }
}
