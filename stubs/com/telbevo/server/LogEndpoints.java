// Stand-in for the app's backend (see StandInServer): the user's verification logs, made from the login requests the user answered.
package com.telbevo.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs_Url and Getinvalid_Log, in the shape HandledLogFragment and FailureLogFragment read
 * (LogBean): the user's login requests (AuthEndpoints) answered on the phone, newest first,
 * {@link #PAGE_SIZE} to a page ("page" counts from 1; a page past the end is empty). Logs_Url
 * lists the agreed and the refused ones, Getinvalid_Log the refused ones. codec is 1 for agreed
 * and 3 for refused (the list's right and error icons); location is the address the login came
 * from; the time is the request's.
 */
final class LogEndpoints {

    static final int PAGE_SIZE = 10;

    private LogEndpoints() {
    }

    static void register(final StandInServer server) {
        server.route("Logs_Url", logs(server, "agreed", "refused"));
        server.route("Getinvalid_Log", logs(server, "refused"));
    }

    private static Endpoint logs(final StandInServer server, final String... outcomes) {
        return new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username", "page");
                if (refused != null) {
                    return refused;
                }
                Accounts.Session session = server.accounts().session(call.param("token"), call.param("username"));
                if (session == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
                boolean cn = "cn".equals(call.param("language"));
                List<AuthEndpoints.Request> answered = server.auth().answered(session.username, outcomes);
                int page = Integer.parseInt(call.param("page"));
                List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
                for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(answered.size(), page * PAGE_SIZE); i++) {
                    AuthEndpoints.Request request = answered.get(i);
                    boolean agreed = "agreed".equals(request.outcome);
                    Map<String, Object> log = new LinkedHashMap<String, Object>();
                    log.put("action", agreed ? (cn ? "\u540c\u610f\u767b\u5f55" : "Login agreed")
                            : (cn ? "\u62d2\u7edd\u767b\u5f55" : "Login refused"));
                    log.put("app_name", request.appname);
                    log.put("codec", agreed ? 1 : 3);
                    log.put("ddetail", "");
                    log.put("dname", "");
                    log.put("location", request.ip);
                    // No logos are served: the list shows its placeholder.
                    log.put("logo", "");
                    log.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date(Long.parseLong(request.timestamp) * 1000)));
                    logs.add(log);
                }
                Map<String, Object> reply = StandInServer.ok();
                reply.put("logs", logs);
                return reply;
            }
        };
    }
}
