package com.prirarix.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stands in for the school's video upload server (the path of uploadvideourl, /upload, which it
 * shares with the file server of {@link ImApis}):
 * <ul>
 * <li>POST /upload, multipart, with the form fields guid_str, total_blob_num, md5_file_name,
 * file_name and the field "file" (one blob of at most 256 KB, status 2 when larger): appends the
 * blob's bytes to the upload guid_str. While fewer than
 * total_blob_num blobs of 256 KB have arrived it answers status 1 {"blob_num": blobs so far}; then
 * it checks the MD5 of the whole video (status 4 when it differs) and answers status 3 (video ok)
 * {"video_vpath", "snapshot_vpath"}: URLs under /videos/ on the host that was asked. The snapshot is a
 * plain grey image, since this server cannot read video frames;</li>
 * <li>a POST /upload without guid_str goes on to the file server unchanged;</li>
 * <li>GET /videos/&lt;name&gt; serves a finished video or its snapshot, 404 when unknown.</li>
 * </ul>
 */
final class FileApis {
    private static final int BLOB = 256 * 1024;

    private FileApis() {
    }

    static void register(BackendServer s) {
        HttpHandler files = s.routes.get("/upload");
        Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
        Map<String, byte[]> videos = new ConcurrentHashMap<>();
        AtomicInteger next = new AtomicInteger(1);
        s.routes.put("/upload", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = exchange.getRequestBody().read(buf)) > 0; ) {
                in.write(buf, 0, n);
            }
            byte[] body = in.toByteArray();
            Map<String, byte[]> parts = parts(exchange, body);
            if (!parts.containsKey("guid_str")) {
                exchange.setStreams(new ByteArrayInputStream(body), null);
                files.handle(exchange);
                return;
            }
            String guid = text(parts, "guid_str");
            String blobNum = text(parts, "total_blob_num").trim();
            int total = blobNum.matches("\\d+") ? Integer.parseInt(blobNum) : 0;
            byte[] file = parts.get("file");
            if (file == null || total <= 0 || file.length > BLOB) {
                reply(s, exchange, BackendServer.fail(2, "参数错误", null));
                return;
            }
            byte[] video;
            synchronized (uploads) {
                ByteArrayOutputStream got = uploads.computeIfAbsent(guid, k -> new ByteArrayOutputStream());
                got.write(file);
                int blobs = (got.size() + BLOB - 1) / BLOB;
                if (blobs < total) {
                    JsonObject data = new JsonObject();
                    data.addProperty("blob_num", blobs);
                    reply(s, exchange, BackendServer.fail(1, "分块已收到", data));
                    return;
                }
                uploads.remove(guid);
                video = got.toByteArray();
            }
            if (!md5(video).equalsIgnoreCase(text(parts, "md5_file_name"))) {
                reply(s, exchange, BackendServer.fail(4, "文件校验失败", null));
                return;
            }
            String name = text(parts, "file_name");
            String id = String.valueOf(next.getAndIncrement());
            String videoUri = "/videos/" + id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            String snapshotUri = "/videos/" + id + ".png";
            videos.put(videoUri, video);
            videos.put(snapshotUri, snapshot());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JsonObject data = new JsonObject();
            data.addProperty("video_vpath", base + videoUri);
            data.addProperty("snapshot_vpath", base + snapshotUri);
            reply(s, exchange, BackendServer.fail(3, "ok", data));
        });
        s.routes.put("/videos/", exchange -> {
            byte[] data = videos.get(exchange.getRequestURI().getPath());
            ImApis.answer(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
        });
    }

    /** The multipart body's parts by field name. */
    static Map<String, byte[]> parts(HttpExchange exchange, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so string positions are byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head || !part.endsWith("\r\n")) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            parts.put(field, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(Map<String, byte[]> parts, String field) {
        byte[] value = parts.get(field);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] snapshot() throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void reply(BackendServer s, HttpExchange exchange, BackendServer.Reply reply) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("status", reply.status);
        json.addProperty("msg", reply.msg);
        json.add("data", s.gson.toJsonTree(reply.data));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ImApis.answer(exchange, 200, s.gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }
}
