// Stand-in for the app's backend (see StandInServer): an address only a signed-in user may call.
package com.telbevo.server;

import java.util.Map;

/**
 * Checks the app's secret and the required fields (StandInServer.checkSecret), then the session
 * the call's token and username name (Accounts.signedIn), and answers for that user.
 */
abstract class UserEndpoint implements Endpoint {

    private final StandInServer server;
    private final String[] required;

    UserEndpoint(StandInServer server, String... required) {
        this.server = server;
        this.required = required;
    }

    @Override
    public final Map<String, Object> handle(Call call) throws Exception {
        Map<String, Object> refused = server.checkSecret(call, required);
        if (refused != null) {
            return refused;
        }
        Accounts.User user = server.accounts().signedIn(call);
        if (user == null) {
            return StandInServer.fail(StandInServer.ERR_SESSION);
        }
        return handle(call, user);
    }

    abstract Map<String, Object> handle(Call call, Accounts.User user) throws Exception;
}
