/*
 * Local replacement for the photo site (its web API cannot be had here). It keeps accounts, the
 * follow graph, posts, stories with their viewers, highlights and IGTV videos that a caller adds,
 * issues session cookies, and answers the app's API requests from that data: profiles, paged
 * follower and following lists, paged feeds, stories, story viewers, the reels tray, highlights,
 * IGTV and single posts (the "?__a=1" form of a post's or reel's link), and serves each account's public profile page ("/<username>/"), each
 * post's public embed page ("/p/<code>/embed/captioned/") and redirects shared highlight links
 * ("/s/<id>"). API
 * requests without a session cookie get 403. Media addresses serve an
 * image made from the media id or a short video made once with the machine's ffmpeg. The app reaches it through the "instagram.host"
 * setting (a system property), which start() points at it.
 */
package photosite;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PhotoSiteServer implements Closeable {
    /** Users a page of a follower, following or viewer list holds. */
    public static final int USER_PAGE = 25;

    public static class Account {
        public final long pk;
        public final String username;
        public final String fullName;
        final Set<Long> followers = new LinkedHashSet<>();
        final Set<Long> following = new LinkedHashSet<>();
        final List<Media> posts = new ArrayList<>();
        final List<Media> stories = new ArrayList<>();
        final List<Media> igtv = new ArrayList<>();
        final Map<String, List<Media>> highlights = new LinkedHashMap<>();

        Account(long pk, String username, String fullName) {
            this.pk = pk;
            this.username = username;
            this.fullName = fullName;
        }
    }

    public static class Media {
        public final String id;
        final long ownerPk;
        final boolean video;
        final long takenAt;
        final List<Media> children = new ArrayList<>();
        final List<Long> viewers = new ArrayList<>();
        String caption;
        long likes;
        long comments;

        Media(String id, long ownerPk, boolean video, long takenAt) {
            this.id = id;
            this.ownerPk = ownerPk;
            this.video = video;
            this.takenAt = takenAt;
        }
    }

    private final HttpServer server;
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Media> media = new ConcurrentHashMap<>();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private long clock = 1_700_000_000L;

    public PhotoSiteServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A server whose address the app's "instagram.host" setting points at. */
    public static PhotoSiteServer start() throws IOException {
        PhotoSiteServer site = new PhotoSiteServer();
        System.setProperty("instagram.host", site.baseUrl());
        return site;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public Account addAccount(long pk, String username, String fullName) {
        Account account = new Account(pk, username, fullName);
        accounts.put(pk, account);
        return account;
    }

    public void follow(long followerPk, long followeePk) {
        accounts.get(followerPk).following.add(followeePk);
        accounts.get(followeePk).followers.add(followerPk);
    }

    public void unfollow(long followerPk, long followeePk) {
        accounts.get(followerPk).following.remove(followeePk);
        accounts.get(followeePk).followers.remove(followerPk);
    }

    /** A post; with more than one kind it is an album of those items (true for a video). */
    public Media addPost(long ownerPk, String code, String caption, boolean... videos) {
        Media post = newMedia(code, ownerPk, videos.length == 1 && videos[0]);
        post.caption = caption;
        if (videos.length > 1) {
            for (int i = 0; i < videos.length; i++) {
                post.children.add(newMedia(code + "_" + i, ownerPk, videos[i]));
            }
        }
        accounts.get(ownerPk).posts.add(0, post);
        return post;
    }

    public Media addStory(long ownerPk, String id, boolean video, long... viewerPks) {
        Media story = newMedia(id, ownerPk, video);
        for (long viewer : viewerPks) {
            story.viewers.add(viewer);
        }
        accounts.get(ownerPk).stories.add(story);
        return story;
    }

    public Media addIgtv(long ownerPk, String code, String caption) {
        Media video = newMedia(code, ownerPk, true);
        video.caption = caption;
        accounts.get(ownerPk).igtv.add(0, video);
        return video;
    }

    /** A highlight of the owner's stories with these ids; its id is "highlight:" + id. */
    public void addHighlight(long ownerPk, String id, String title, String... storyIds) {
        List<Media> items = new ArrayList<>();
        for (String storyId : storyIds) {
            items.add(media.get(storyId));
        }
        accounts.get(ownerPk).highlights.put("highlight:" + id, items);
        titles.put("highlight:" + id, title);
    }

    private final Map<String, String> titles = new ConcurrentHashMap<>();

    /** Signs the account in: the cookie the site sets, as the app keeps it. */
    public String login(long pk) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, pk);
        return "sessionid=" + token + "; ds_user_id=" + pk;
    }

    private Media newMedia(String id, long ownerPk, boolean video) {
        Media item = new Media(id, ownerPk, video, clock++);
        media.put(id, item);
        return item;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path.substring("/media/".length()));
                return;
            }
            if (path.startsWith("/s/")) {
                // A shared highlight link "/s/<id>" redirects to the highlight's page.
                exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/stories/highlights/" + path.substring(3).replace("/", "") + "/");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            Matcher embed = match("/(?:p|reel)/([^/]+)/embed/captioned/", path);
            if (embed != null && media.containsKey(embed.group(1))) {
                sendPage(exchange, embedPage(media.get(embed.group(1))));
                return;
            }
            Account profile = profileOf(path, query);
            if (profile != null) {
                sendPage(exchange, profilePage(profile));
                return;
            }
            Long session = session(exchange.getRequestHeaders().getFirst("Cookie"));
            if (session == null) {
                send(exchange, 403, "{\"message\":\"login_required\",\"status\":\"fail\"}");
                return;
            }
            JsonObject body = route(path, query, session);
            if (body == null) {
                send(exchange, 404, "{\"message\":\"not found\",\"status\":\"fail\"}");
            } else {
                body.addProperty("status", "ok");
                send(exchange, 200, body.toString());
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"message\":\"" + e + "\"}");
        }
    }

    private JsonObject route(String path, Map<String, String> query, long session) {
        Matcher m;
        if ((m = match("/api/v1/users/(\\d+)/info/", path)) != null) {
            Account account = accounts.get(Long.parseLong(m.group(1)));
            return account == null ? null : wrap("user", userJson(account, true));
        }
        if ((m = match("/api/v1/friendships/(\\d+)/(followers|following)/", path)) != null) {
            Account account = accounts.get(Long.parseLong(m.group(1)));
            if (account == null) {
                return null;
            }
            return userPage(m.group(2).equals("followers") ? account.followers : account.following, query.get("max_id"));
        }
        if ((m = match("/api/v1/feed/user/(\\d+)/story/", path)) != null) {
            Account account = accounts.get(Long.parseLong(m.group(1)));
            return account == null ? null : wrap("reel", reelJson(String.valueOf(account.pk), null, account, account.stories));
        }
        if ((m = match("/api/v1/feed/user/(\\d+)/", path)) != null) {
            Account account = accounts.get(Long.parseLong(m.group(1)));
            return account == null ? null : feedPage(account.posts, query.get("max_id"), query.get("count"));
        }
        if ((m = match("/api/v1/media/([^/]+)/list_reel_media_viewer/", path)) != null) {
            Media story = media.get(m.group(1));
            // Only the owner sees who watched a story.
            if (story == null || story.ownerPk != session) {
                return null;
            }
            return userPage(story.viewers, query.get("max_id"));
        }
        if ((m = match("/api/v1/media/([^/]+)/info/", path)) != null) {
            Media item = media.get(m.group(1));
            return item == null ? null : items(Collections.singletonList(item));
        }
        if (path.equals("/api/v1/feed/reels_tray/")) {
            return reelsTray(accounts.get(session));
        }
        if ((m = match("/api/v1/highlights/(\\d+)/highlights_tray/", path)) != null) {
            Account account = accounts.get(Long.parseLong(m.group(1)));
            if (account == null) {
                return null;
            }
            JsonArray tray = new JsonArray();
            for (Map.Entry<String, List<Media>> highlight : account.highlights.entrySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", highlight.getKey());
                entry.addProperty("title", titles.get(highlight.getKey()));
                entry.add("user", userJson(account, false));
                JsonObject cover = new JsonObject();
                cover.add("cropped_image_version", imageVersion(highlight.getValue().get(0).id + ".jpg"));
                entry.add("cover_media", cover);
                tray.add(entry);
            }
            return wrap("tray", tray);
        }
        if (path.equals("/api/v1/feed/reels_media/")) {
            JsonObject reels = new JsonObject();
            String ids = query.get("reel_ids");
            for (Account account : accounts.values()) {
                List<Media> items = account.highlights.get(ids);
                if (items != null) {
                    reels.add(ids, reelJson(ids, titles.get(ids), account, items));
                }
            }
            return wrap("reels", reels);
        }
        if (path.equals("/api/v1/igtv/channel/")) {
            String id = query.get("id");
            Account account = id == null || !id.startsWith("user_") ? null : accounts.get(Long.parseLong(id.substring(5)));
            return account == null ? null : items(account.igtv);
        }
        if ((m = match("/(?:p|reel)/([^/]+)/", path)) != null && query.containsKey("__a")) {
            Media post = media.get(m.group(1));
            return post == null ? null : items(Collections.singletonList(post));
        }
        return null;
    }

    /** The account whose public profile page the path "/<username>/" asks for. */
    private Account profileOf(String path, Map<String, String> query) {
        Matcher m = match("/([^/]+)/", path);
        if (m == null || query.containsKey("__a")) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (account.username.equals(m.group(1))) {
                return account;
            }
        }
        return null;
    }

    /** A profile's web page: its data sits in the page's script as the site's props object. */
    private String profilePage(Account account) {
        JsonObject props = new JsonObject();
        props.addProperty("id", String.valueOf(account.pk));
        props.addProperty("profile_pic_url", baseUrl() + "/media/avatar_" + account.pk + ".jpg");
        props.addProperty("username", account.username);
        return "<html><head><title>" + account.fullName + " (@" + account.username + ")</title></head><body>"
                + "<script type=\"application/json\">{\"props\":" + props + "}</script></body></html>";
    }

    /**
     * A post's public embed page (no cookie needed): its owner's link and its first item, a video,
     * or an image offered in two widths.
     */
    private String embedPage(Media post) {
        Media shown = post.children.isEmpty() ? post : post.children.get(0);
        String file = baseUrl() + "/media/" + shown.id;
        String item = shown.video
                ? "<div class=\"EmbedVideo\"><video src=\"" + file + ".mp4\"></video></div>"
                : "<img class=\"EmbeddedMediaImage\" srcset=\"" + file + "_320.jpg 320w," + file + ".jpg 640w\">";
        String owner = accounts.get(post.ownerPk).username;
        return "<html><body><a href=\"" + baseUrl() + "/_u/" + owner + "/\">" + owner + "</a>" + item + "</body></html>";
    }

    private JsonObject reelsTray(Account viewer) {
        List<Account> owners = new ArrayList<>();
        owners.add(viewer);
        for (long pk : viewer.following) {
            owners.add(accounts.get(pk));
        }
        JsonArray tray = new JsonArray();
        for (Account owner : owners) {
            if (owner.stories.isEmpty()) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", String.valueOf(owner.pk));
            entry.addProperty("latest_reel_media", owner.stories.get(owner.stories.size() - 1).takenAt);
            entry.add("user", userJson(owner, false));
            tray.add(entry);
        }
        return wrap("tray", tray);
    }

    private JsonObject reelJson(String id, String title, Account owner, List<Media> items) {
        JsonObject reel = new JsonObject();
        reel.addProperty("id", id);
        if (title != null) {
            reel.addProperty("title", title);
        }
        reel.add("user", userJson(owner, false));
        reel.add("items", itemArray(items));
        return reel;
    }

    private JsonObject feedPage(List<Media> posts, String maxId, String count) {
        int from = maxId == null || maxId.isEmpty() ? 0 : Integer.parseInt(maxId);
        int size = count == null ? 12 : Integer.parseInt(count);
        int to = Math.min(posts.size(), from + size);
        JsonObject page = items(posts.subList(Math.min(from, to), to));
        page.addProperty("more_available", to < posts.size());
        if (to < posts.size()) {
            page.addProperty("next_max_id", String.valueOf(to));
        }
        return page;
    }

    private JsonObject userPage(java.util.Collection<Long> pks, String maxId) {
        List<Long> list = new ArrayList<>(pks);
        int from = maxId == null || maxId.isEmpty() ? 0 : Integer.parseInt(maxId);
        int to = Math.min(list.size(), from + USER_PAGE);
        JsonArray users = new JsonArray();
        for (long pk : list.subList(Math.min(from, to), to)) {
            users.add(userJson(accounts.get(pk), false));
        }
        JsonObject page = wrap("users", users);
        if (to < list.size()) {
            page.addProperty("next_max_id", String.valueOf(to));
        }
        return page;
    }

    private JsonObject items(List<Media> list) {
        return wrap("items", itemArray(list));
    }

    private JsonArray itemArray(List<Media> list) {
        JsonArray array = new JsonArray();
        for (Media item : list) {
            array.add(itemJson(item));
        }
        return array;
    }

    private JsonObject itemJson(Media item) {
        Account owner = accounts.get(item.ownerPk);
        JsonObject json = new JsonObject();
        json.addProperty("id", item.id);
        json.addProperty("code", item.id);
        json.addProperty("taken_at", item.takenAt);
        json.add("user", userJson(owner, false));
        json.addProperty("like_count", item.likes);
        json.addProperty("comment_count", item.comments);
        json.addProperty("viewer_count", item.viewers.size());
        json.addProperty("original_width", 640);
        json.addProperty("original_height", 640);
        if (item.caption != null) {
            JsonObject caption = new JsonObject();
            caption.addProperty("text", item.caption);
            json.add("caption", caption);
        }
        if (!item.children.isEmpty()) {
            json.addProperty("media_type", 8);
            json.add("carousel_media", itemArray(item.children));
            return json;
        }
        json.addProperty("media_type", item.video ? 2 : 1);
        JsonObject images = new JsonObject();
        JsonArray candidates = new JsonArray();
        candidates.add(imageVersion(item.id + ".jpg"));
        images.add("candidates", candidates);
        json.add("image_versions2", images);
        if (item.video) {
            JsonArray videos = new JsonArray();
            videos.add(imageVersion(item.id + ".mp4"));
            json.add("video_versions", videos);
        }
        return json;
    }

    private JsonObject imageVersion(String file) {
        JsonObject version = new JsonObject();
        version.addProperty("width", 640);
        version.addProperty("height", 640);
        version.addProperty("url", baseUrl() + "/media/" + file);
        return version;
    }

    private JsonObject userJson(Account account, boolean full) {
        JsonObject json = new JsonObject();
        json.addProperty("pk", account.pk);
        json.addProperty("username", account.username);
        json.addProperty("full_name", account.fullName);
        json.addProperty("profile_pic_url", baseUrl() + "/media/avatar_" + account.pk + ".jpg");
        if (full) {
            json.addProperty("follower_count", account.followers.size());
            json.addProperty("following_count", account.following.size());
            json.addProperty("media_count", account.posts.size());
            JsonArray hd = new JsonArray();
            hd.add(imageVersion("avatar_" + account.pk + ".jpg"));
            json.add("hd_profile_pic_versions", hd);
        }
        return json;
    }

    private static byte[] video;

    /**
     * A one-second 64x64 MP4 (H.264 test pattern and a tone), made once with the machine's ffmpeg
     * (Debian's, from the PATH).
     */
    private static synchronized byte[] video() throws IOException {
        if (video == null) {
            File out = File.createTempFile("photosite", ".mp4");
            try {
                Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                        "testsrc=duration=1:size=64x64:rate=10", "-f", "lavfi", "-i", "sine=duration=1",
                        "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", "-shortest", out.getPath())
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (process.waitFor() != 0) {
                    throw new IOException("ffmpeg could not make the video");
                }
                video = Files.readAllBytes(out.toPath());
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                out.delete();
            }
        }
        return video;
    }

    /** An image (a square in a colour taken from the name) or a short video. */
    private void serveMedia(HttpExchange exchange, String file) throws IOException {
        byte[] body;
        if (file.endsWith(".mp4")) {
            body = video();
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        } else {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int colour = file.hashCode() & 0xFFFFFF;
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    image.setRGB(x, y, colour);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            body = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Long session(String cookie) {
        if (cookie == null) {
            return null;
        }
        Matcher m = Pattern.compile("sessionid=([0-9a-f]+)").matcher(cookie);
        return m.find() ? sessions.get(m.group(1)) : null;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JsonObject wrap(String key, com.google.gson.JsonElement value) {
        JsonObject json = new JsonObject();
        json.add(key, value);
        return json;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void sendPage(HttpExchange exchange, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
