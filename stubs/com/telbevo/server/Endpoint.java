// Stand-in for the app's backend (see StandInServer): what answers one address.
package com.telbevo.server;

import java.util.Map;

public interface Endpoint {

    /**
     * The reply, before the protocol wraps it: for the app's API (addresses named by UrlsBean
     * fields) the JSON object its screen reads; for a vault address {"err": ..., "result": ...},
     * where result is the payload the server then encrypts.
     */
    Map<String, Object> handle(Call call) throws Exception;
}
