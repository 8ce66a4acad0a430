/*
 * Runs HttpUploader.upload against a local StandInServer that each test starts in setUp and stops
 * in tearDown. One echo endpoint serves two routes: it copies every uploaded file into received,
 * keyed by form field name, and replies with the posted fields plus the request path as JSON. The
 * tests read that reply back to check that fields, file bytes and the routed path all arrived. The
 * third test checks the failure path instead: an empty reply, and a message sent to the handler.
 */
package com.telbevo.app.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telbevo.app.android.bean.FormFile;
import com.telbevo.server.Call;
import com.telbevo.server.Endpoint;
import com.telbevo.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Multipart uploads, the way the face screens send an image, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUploaderTest {

    private StandInServer server;
    /**
     * JUnit builds a new test instance for each test method, so this map starts empty in every
     * test and holds only that test's files.
     */
    private final Map<String, byte[]> received = new LinkedHashMap<String, byte[]>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // The server URL goes into the "telbevo.server" property before any upload; tearDown
        // clears it again. The second test depends on this, because it names a literal https host
        // and still expects the echo on the vault route to answer.
        System.setProperty("telbevo.server", server.getUrl());
        Endpoint echo = new Endpoint() {
            @Override
            public Map<String, Object> handle(Call call) {
                received.putAll(call.files);
                // The reply starts as a copy of the posted fields, and "path" is written last, so
                // a field that was itself named path would be overwritten in the echo.
                Map<String, Object> reply = new LinkedHashMap<String, Object>(call.params);
                reply.put("path", call.path);
                return reply;
            }
        };
        server.route("COMPARE_PERSON", echo);
        server.vaultRoute("/mobile/v1/user/upload-logo", echo);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("telbevo.server");
    }

    @Test
    public void fieldsAndFileReachTheServer() throws Exception {
        PostParams params = new PostParams().addParam("token", "t-1").addParam("username", "+8613800000000")
                .addParam("sceret", "s");
        // The file includes a zero byte among others, and assertArrayEquals later requires every
        // byte to come back unchanged through the multipart body.
        byte[] image = {(byte) 0xff, (byte) 0xd8, 0, 13, 10, 45, 45, (byte) 0xd9};
        // The last argument is a null handler, so this call reports success or failure only
        // through its return value.
        String reply = HttpUploader.upload(server.getUrl() + "/COMPARE_PERSON", params,
                new FormFile("image", image, "noName"), null);

        JSONObject json = new JSONObject(reply);
        assertEquals("t-1", json.getString("token"));
        assertEquals("+8613800000000", json.getString("username"));
        assertArrayEquals(image, received.get("image"));
    }

    @Test
    public void aLiteralHostGoesThroughTheStandIn() throws Exception {
        String reply = HttpUploader.upload("https://api.service.example/mobile/v1/user/upload-logo",
                new FormFile("img_content", new byte[]{1, 2, 3}, "noName"));

        assertEquals("/mobile/v1/user/upload-logo", new JSONObject(reply).getString("path"));
        assertArrayEquals(new byte[]{1, 2, 3}, received.get("img_content"));
    }

    @Test
    public void aFailedUploadIsEmptyAndTellsTheHandler() throws Exception {
        final List<Integer> messages = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        // No route exists for this path, so the upload fails.
        String reply = HttpUploader.upload(server.getUrl() + "/No_Such_Endpoint", new PostParams(),
                new FormFile("image", new byte[]{1}, "noName"), handler);
        // The handler runs on the main looper, so its queued messages are delivered only after the
        // looper idles; without this, messages would still be empty at the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", reply);
        assertTrue(messages.contains(HttpUploader.MSG_UPLOAD_FAILED));
    }
}
