// Stand-in of the game's server, for local runs and tests: the routes of the dialogs part.
// This file is the dialogs part's; add the routes its jobs need in register, e.g.
//   server.route("/rpc/x/y", call -> { User me = call.me(); ...; return resultData; });
// (server.noAuth for a path answered before sign-in; GameServer.RpcError for a refusal).
package gameserver;

public final class DialogsRoutes {
    private DialogsRoutes() {
    }

    static void register(GameServer server) {
    }
}
