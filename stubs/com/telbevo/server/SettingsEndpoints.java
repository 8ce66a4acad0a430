// Stand-in for the app's backend (see StandInServer): the "Mine" tab's trusted Wi-Fi networks and the devices logged in to the account.
package com.telbevo.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * UPDATE_WIFI, Delete_Wifi, Devices, in the shapes TrustWifiActivity and LoginDeviceActivity read.
 * A user's trusted networks are User.wifi (which Login_First hands back): maps with name, mac,
 * id. The devices are the user's sessions (Accounts.login, with what Login_First was told about
 * the device); a device's token is its session's token, which Quit_Logout takes as
 * offline_device.
 */
final class SettingsEndpoints {

    private SettingsEndpoints() {
    }

    static void register(final StandInServer server) {
        final Accounts accounts = server.accounts();
        final AtomicLong wifiIds = new AtomicLong();

        // op "add": the network joins the list under a new id (the reply's id); any other op
        // takes the network with that id off it.
        server.route("UPDATE_WIFI", new UserEndpoint(server, "token", "username", "op") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                Map<String, Object> reply = StandInServer.ok();
                synchronized (user) {
                    if ("add".equals(call.param("op"))) {
                        Map<String, Object> wifi = new LinkedHashMap<String, Object>();
                        wifi.put("name", call.text("wifi_name"));
                        wifi.put("mac", call.text("wifi_mac"));
                        wifi.put("id", String.valueOf(wifiIds.incrementAndGet()));
                        user.wifi.add(wifi);
                        reply.put("id", wifi.get("id"));
                    } else {
                        remove(user.wifi, call.text("id"));
                    }
                }
                return reply;
            }
        });

        server.route("Delete_Wifi", new UserEndpoint(server, "token", "username", "id") {
            @Override
            Map<String, Object> handle(Call call, Accounts.User user) {
                synchronized (user) {
                    remove(user.wifi, call.param("id"));
                }
                return StandInServer.ok();
            }
        });

        server.route("Devices", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> refused = server.checkSecret(call, "token", "username");
                if (refused != null) {
                    return refused;
                }
                if (accounts.session(call.param("token"), call.param("username")) == null) {
                    return StandInServer.fail(StandInServer.ERR_SESSION);
                }
                List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();
                for (Accounts.Session session : accounts.sessions(call.param("username"))) {
                    Map<String, Object> device = new LinkedHashMap<String, Object>();
                    device.put("nickname", session.device.get("nickname"));
                    device.put("inter", session.device.get("international"));
                    device.put("device_token", session.token);
                    devices.add(device);
                }
                Map<String, Object> reply = StandInServer.ok();
                reply.put("Device", devices);
                return reply;
            }
        });
    }

    private static void remove(List<Map<String, Object>> wifi, String id) {
        for (Iterator<Map<String, Object>> it = wifi.iterator(); it.hasNext(); ) {
            if (it.next().get("id").equals(id)) {
                it.remove();
            }
        }
    }
}
