// Stand-in for the app's backend (see StandInServer): what the service publishes to all its users: the app's newest version, with its file, and notices.
package com.telbevo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Updata_Version and the notice count (/static/m/scripts/json/notice_length.json), in the shapes
 * MainActivity (checkUpdate, with UpdateDialog and ApkDownloader) and MineFragment read. A test
 * or a person publishes a version with {@link #publishVersion} once the server is started: its
 * file is then served at the version's download address on this server, and a device that
 * reports an older version code is told to update, "normal" (it may wait) or "forbiden" (it
 * must). Notices are published with {@link #publishNotice}; notice_length counts them.
 */
public final class Announcements {

    public static final String NORMAL = "normal";
    public static final String FORCED = "forbiden";

    /**
     * A published version, as Updata_Version reports it.
     */
    public static final class Version {
        public final int lastest;
        public final String type;
        public final String summary;
        public final String download;

        Version(int lastest, String type, String summary, String download) {
            this.lastest = lastest;
            this.type = type;
            this.summary = summary;
            this.download = download;
        }
    }

    public static final class Notice {
        public final String text;
        public final long time = System.currentTimeMillis();

        Notice(String text) {
            this.text = text;
        }
    }

    private final StandInServer server;
    private Version version;
    private final List<Notice> notices = new ArrayList<Notice>();

    private Announcements(StandInServer server) {
        this.server = server;
    }

    /**
     * Publishes the app's version lastest (a version code), type NORMAL or FORCED, with its
     * summary and its file, which this server then serves.
     */
    public synchronized Version publishVersion(int lastest, String type, String summary, byte[] apk) {
        if (!NORMAL.equals(type) && !FORCED.equals(type)) {
            throw new IllegalArgumentException("a version is " + NORMAL + " or " + FORCED + ", not " + type);
        }
        String path = "/download/telbevo-" + lastest + ".apk";
        server.serveFile(path, apk);
        version = new Version(lastest, type, summary, server.getUrl() + path);
        server.log("version " + lastest + " (" + type + ") published at " + version.download);
        return version;
    }

    public synchronized Notice publishNotice(String text) {
        Notice notice = new Notice(text);
        notices.add(notice);
        server.log("notice " + notices.size() + " published: " + text);
        return notice;
    }

    public synchronized List<Notice> notices() {
        return new ArrayList<Notice>(notices);
    }

    private synchronized Map<String, Object> versionFor(int reported) {
        Map<String, Object> reply = StandInServer.ok();
        boolean newer = version != null && version.lastest > reported;
        reply.put("type", version != null ? version.type : NORMAL);
        reply.put("update", newer ? "YES" : "NO");
        reply.put("lastest", String.valueOf(version != null ? version.lastest : reported));
        reply.put("old", String.valueOf(reported));
        reply.put("summary", newer ? version.summary : "");
        reply.put("download", newer ? version.download : "");
        return reply;
    }

    static Announcements register(final StandInServer server) {
        final Announcements published = new Announcements(server);

        // Sent plain, as MainActivity.checkUpdate sends it (no key, no signature, no secret), so
        // the reply is plain JSON too.
        server.openRoute("Updata_Version", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                try {
                    return published.versionFor(Integer.parseInt(call.text("version").trim()));
                } catch (NumberFormatException e) {
                    return StandInServer.fail(StandInServer.ERR_MISSING);
                }
            }
        });

        // A GET the app makes to a literal host; it comes through this server as a proxy.
        server.vaultRoute("/static/m/scripts/json/notice_length.json", new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("notice_length", String.valueOf(published.notices().size()));
                return reply;
            }
        });
        return published;
    }
}
