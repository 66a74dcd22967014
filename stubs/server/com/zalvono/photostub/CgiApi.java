// Stand-in for the NAS photo server, written from the app's calls (net/CgiConnectionManager,
// AlbumItem.*FromJSON): the older /photo/mApp/* pages of a server without the web API, on the same
// folder and data file, answering through Library, StubData and the web API's own calls.
package com.zalvono.photostub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvono.photostub.PhotoStubServer.ApiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Albums are named by their path ("name") and by the path in hex ("dir", which the app puts in
 * URLs as it is); photos and videos by their path ("path"). Replies are bare JSON objects whose
 * "success" is the string "true" or an error word. A listing says "isGuestLogin" when the request
 * came without a known session, which the app reads as a timeout if it had logged in.
 */
final class CgiApi {
    static final Pattern PATH = Pattern.compile("/photo/mApp/((?:ajax/)?[a-z_]+\\.php)");
    /** The login reply's DS build and photo package build (2356 and up: smart albums). */
    static final int DS_VERSION = 2200;
    static final String PACKAGE_BUILD = "2400";
    static final int PER_PAGE = 120;
    /** type 0: small thumbnail, 1: large, 2: the file itself (the app rewrites "type..." to type=2). */
    private static final String THUMB = "/photo/mApp/thumb.php?path=%s&type=%d";

    private final PhotoStubServer mServer;
    private final Library mLib;
    private final AlbumApi mAlbums;
    private final ExtraApi mExtra;

    CgiApi(PhotoStubServer server, Library library, AlbumApi albums, ExtraApi extra) {
        mServer = server;
        mLib = library;
        mAlbums = albums;
        mExtra = extra;
    }

    /** The reply to one page, or null when r.replyFile is to be sent. */
    JsonObject page(String page, StubRequest r) throws ApiError {
        Caller c = r.caller;
        String action = r.get("action", "");
        switch (page) {
            case "ajax/login.php":
                return action.equals("logout") ? logout(r) : login(r);
            case "get_root_album_list.php": {
                List<String> albums = mLib.children("", c, true, false, false);
                JsonObject reply = items(albums, r, r.getInt("albumsPerLoad", PER_PAGE), "albums");
                reply.addProperty("albumCount", albums.size());
                return reply;
            }
            case "get_album_content.php":
                return albumContent(r);
            case "get_smart_album_list.php":
                return smartAlbums(r);
            case "get_smart_album_content.php":
                return items(mExtra.smartItems(r.get("dir", ""), c), r, r.getInt("photosPerLoad", PER_PAGE), "items");
            case "get_most_recent_list.php": {
                String source = r.get("source", "photo");
                return items(mostRecent(c, source.equals("photo"), source.equals("video")), r, PER_PAGE, "items");
            }
            case "ajax/search.php": {
                String keyword = r.get("search", "").trim();
                List<String> paths = new ArrayList<>();
                mLib.collect("", c, true, true, true, paths);
                paths.removeIf(p -> keyword.isEmpty() || !mAlbums.matches(p, keyword));
                mLib.sort(paths, "filename", "asc");
                return items(paths, r, PER_PAGE, "items");
            }
            case "get_album_gps_list.php": {
                String album = album(r.get("dir", ""), c);
                List<String> paths = new ArrayList<>();
                if (album != null && album.isEmpty()) {
                    mLib.collect("", c, false, true, false, paths);
                } else if (album != null && mLib.open(album, c)) {
                    paths = mLib.children(album, c, false, true, false);
                }
                paths.removeIf(p -> !mLib.hasGps(p));
                return items(paths, r, r.getInt("photosPerLoad", PER_PAGE), "items");
            }
            case "get_photo_info.php":
                return photoInfo(r);
            case "thumb.php":
                return thumb(r);
            case "ajax/uploader.php":
                return action.equals("album_create") ? createAlbum(r) : upload(r);
            case "delete_action.php":
                return delete(action, r);
            case "ajax/property_editor.php":
                return action.equals("post_comment") ? comment(r) : edit(r);
            default:
                return result("error_bad_parameter");
        }
    }

    private static JsonObject result(String success) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        return reply;
    }

    /** The word the app reads for an error of the web API's calls. */
    private static JsonObject error(ApiError e) {
        switch (e.code) {
            case 418: case 419: case 457:
                return result("error_no_permission");
            case 421:
                return result("error_duplicated_album_name");
            case 517:
                return result("no_upload_permission");
            case 516: case 519:
                return result("bad_destination_path");
            default:
                return result("error_bad_parameter");
        }
    }

    // ---- names ----

    /** The album a dir (path in hex) names and the caller may see, "" for the root; else null. */
    private String album(String dir, Caller c) {
        String path = Library.unhex(dir);
        if (path == null || !Library.safe(path)) return null;
        path = mLib.resolve(path);
        return path != null && mLib.file(path).isDirectory() && mLib.visible(path, c) ? path : null;
    }

    private static JsonObject thumb(String path, int type, int[] size, int max) {
        double scale = Math.min(1.0, (double) max / Math.max(size[0], size[1]));
        JsonObject t = new JsonObject();
        t.addProperty("src", String.format(THUMB, Library.hex(path), type));
        t.addProperty("width", Math.max(1, (int) Math.round(size[0] * scale)));
        t.addProperty("height", Math.max(1, (int) Math.round(size[1] * scale)));
        return t;
    }

    /** cover and bigCover from a photo, as the app reads them for albums and media alike. */
    private void covers(JsonObject o, String image) {
        int[] size = image == null ? null : mLib.imageSize(mLib.file(image));
        if (size == null) return;
        o.add("cover", thumb(image, 0, size, Library.THUMB_SMALL));
        o.add("bigCover", thumb(image, 1, size, Library.THUMB_LARGE));
    }

    private static int permissionType(String type) {
        return type.equals("password") ? 2 : type.equals("private") ? 1 : 0;
    }

    private JsonObject item(String path, Caller c) {
        JsonObject o = new JsonObject();
        o.addProperty("title", mLib.title(path));
        o.addProperty("desc", mLib.description(path));
        if (mLib.file(path).isDirectory()) {
            o.addProperty("itemType", 0);
            o.addProperty("name", path);
            o.addProperty("dir", Library.hex(path));
            o.addProperty("dirName", Library.name(path));
            o.addProperty("permissionType", permissionType(mLib.albumType(path)));
            o.addProperty("uploadable", c.loggedIn());
            o.addProperty("photos", mLib.children(path, c, false, true, true).size());
            covers(o, mLib.lockedBy(path, c) == null ? mLib.cover(path, c) : null);
            return o;
        }
        boolean video = "video".equals(Library.mediaType(Library.name(path)));
        int[] size = video ? null : mLib.imageSize(mLib.file(path));
        o.addProperty("itemType", video ? 2 : 1);
        o.addProperty("path", path);
        o.addProperty("resolutionx", size == null ? 0 : size[0]);
        o.addProperty("resolutiony", size == null ? 0 : size[1]);
        o.addProperty("timetaken", Library.date(mLib.file(path).lastModified()));
        if (video) o.addProperty("timecreate", Library.date(mLib.created(path)));
        if (size != null) {
            covers(o, path);
            o.add("bigThumb", o.get("bigCover"));
            o.add("largeThumb", o.get("bigCover"));
            o.add("xLargeThumb", o.get("bigCover"));
        }
        if (video) {
            JsonObject src = new JsonObject();
            src.addProperty("src", String.format(THUMB, Library.hex(path), 2));
            o.add("video", src);
        }
        if (mLib.hasGps(path)) o.add("GPSInfo", Library.gps(mLib.mData.meta(path, false)));
        return o;
    }

    /** One page (from 1) of the paths under listKey, with itemCount and subAlbumCount of them all. */
    private JsonObject items(List<String> paths, StubRequest r, int perPage, String listKey) {
        long from = (long) (Math.max(1, r.getInt("page", 1)) - 1) * Math.max(1, perPage);
        JsonArray items = new JsonArray();
        for (long i = from; i < Math.min(paths.size(), from + perPage); i++) items.add(item(paths.get((int) i), r.caller));
        JsonObject reply = result("true");
        reply.addProperty("isGuestLogin", !r.caller.loggedIn());
        reply.addProperty("itemCount", paths.size());
        reply.addProperty("subAlbumCount", paths.stream().filter(p -> mLib.file(p).isDirectory()).count());
        reply.add(listKey, items);
        return reply;
    }

    // ---- pages ----

    private JsonObject login(StubRequest r) throws ApiError {
        boolean admin = false;
        if (!r.get("username", "").isEmpty()) {
            r.params.put("password", r.get("passwd", ""));
            try {
                admin = ((JsonObject) mServer.auth("login", r)).get("is_admin").getAsBoolean();
            } catch (ApiError e) {
                return result("login_error_account");
            }
        }
        JsonObject reply = result("true");
        reply.addProperty("isAdmin", admin);
        // Search and full-size originals are always offered here, for any caller, whereas a real
        // server reports these from its own settings.
        reply.addProperty("isSearchEnabled", true);
        reply.addProperty("allow_orig", true);
        reply.addProperty("version", DS_VERSION);
        JsonObject pkg = new JsonObject();
        pkg.addProperty("build", PACKAGE_BUILD);
        reply.add("packageVersion", pkg);
        return reply;
    }

    private JsonObject logout(StubRequest r) throws ApiError {
        mServer.auth("logout", r);
        return result("true");
    }

    private JsonObject albumContent(StubRequest r) {
        Caller c = r.caller;
        String path = album(r.get("dir", ""), c);
        if (path == null) return result("error_bad_parameter");
        String locked = mLib.lockedBy(path, c);
        if (locked != null) {
            if (!locked.equals(path) || !r.has("passwd")) return result("error_need_album_password");
            if (!String.valueOf(Library.unhex(r.get("passwd"))).equals(mLib.mData.meta(path, false).password)) {
                return result("error_invalid_album_password");
            }
            mServer.unlock(r, path);
        }
        List<String> paths = mLib.children(path, c, true, true, true);
        mLib.sort(paths, r.get("sort_type"), r.get("sort_order"));
        return items(paths, r, PER_PAGE, "items");
    }

    /** Photos or videos, newest first (by when they came to the server). */
    private List<String> mostRecent(Caller c, boolean photos, boolean videos) {
        List<String> paths = new ArrayList<>();
        mLib.collect("", c, false, photos, videos, paths);
        paths.sort(Comparator.<String>comparingLong(mLib::created).thenComparing(Comparator.naturalOrder()).reversed());
        return paths;
    }

    private JsonObject virtualAlbum(String title, String dir, List<String> paths, String cover) {
        JsonObject o = new JsonObject();
        o.addProperty("itemType", 0);
        o.addProperty("title", title);
        o.addProperty("name", title);
        o.addProperty("dir", dir);
        o.addProperty("isSmartAlbum", true);
        o.addProperty("photos", paths.size());
        covers(o, cover);
        return o;
    }

    /** The saved smart albums; with mostRecent, the most recent photos and videos first. */
    private JsonObject smartAlbums(StubRequest r) {
        Caller c = r.caller;
        JsonArray albums = new JsonArray();
        if (r.getBool("mostRecent")) {
            for (String type : new String[]{"photo", "video"}) {
                List<String> paths = mostRecent(c, type.equals("photo"), type.equals("video"));
                String cover = paths.stream().filter(mLib::isImage).findFirst().orElse(null);
                String title = type.equals("photo") ? "[__MostRecentPhotos__]" : "[__MostRecentVideos__]";
                albums.add(virtualAlbum(title, type, paths, cover));
            }
        }
        for (StubData.SmartAlbum a : mLib.mData.smart_albums) {
            albums.add(virtualAlbum(a.name, a.id, mExtra.smartItems(a.id, c), mExtra.coverOf(a.id, c)));
        }
        JsonObject reply = result("true");
        reply.addProperty("isGuestLogin", !c.loggedIn());
        reply.addProperty("albumCount", albums.size());
        reply.add("albums", albums);
        return reply;
    }

    /** GPS and comments of a photo or video; its comments as Comment.list gives them. */
    private JsonObject photoInfo(StubRequest r) {
        String path = mLib.resolve(r.get("filePath", ""));
        if (path == null || Library.mediaType(Library.name(path)) == null) return result("error_bad_parameter");
        r.params.put("id", Library.mediaId(path));
        JsonObject reply = result("true");
        try {
            reply.add("Comments", ((JsonObject) mExtra.comment("list", r)).get("comments"));
        } catch (ApiError e) {
            return error(e);
        }
        reply.addProperty("isGuestLogin", !r.caller.loggedIn());
        reply.add("GPSInfo", mLib.hasGps(path) ? Library.gps(mLib.mData.meta(path, false)) : null);
        reply.addProperty("IsCommentable", true);
        return reply;
    }

    private JsonObject thumb(StubRequest r) {
        String path = Library.unhex(r.get("path", ""));
        path = path == null || !Library.safe(path) ? null : mLib.resolve(path);
        if (path == null || Library.mediaType(Library.name(path)) == null || !mLib.open(Library.parent(path), r.caller)) {
            return result("error_bad_parameter");
        }
        int type = r.getInt("type", 0);
        if (type != 2 && !mLib.isImage(path)) return result("error_bad_parameter");
        r.replyFile = mLib.file(path);
        r.replyThumbMax = type == 2 ? 0 : type == 0 ? Library.THUMB_SMALL : Library.THUMB_LARGE;
        return null;
    }

    // ---- changes, through the web API's calls ----

    /** Runs a web API call with the given parameters; its error as the word the app reads. */
    private interface Call {
        JsonElement run() throws ApiError, IOException;
    }

    private JsonObject call(StubRequest r, Call call, String... params) {
        for (int i = 0; i < params.length; i += 2) r.params.put(params[i], params[i + 1]);
        try {
            call.run();
            return result("true");
        } catch (ApiError e) {
            return error(e);
        } catch (IOException e) {
            return result("error_bad_parameter");
        }
    }

    private JsonObject createAlbum(StubRequest r) {
        String parent = r.get("parent_dir_path", "");
        String password = r.get("album_password", "");
        String type = !password.isEmpty() ? "password" : "0".equals(r.get("album_public")) ? "private" : null;
        if (type != null) r.params.put("type", type);
        return call(r, () -> mAlbums.album("create", r), "id", parent.isEmpty() ? "" : Library.albumId(parent),
                "name", r.get("album", ""), "password", password, "inheritParent", "true");
    }

    private JsonObject upload(StubRequest r) {
        StubRequest.Upload file = r.files.get("file");
        if (file != null) r.files.put("original", file);
        boolean photo = "file_type_photo".equals(r.get("upload_file_type"));
        return call(r, () -> mAlbums.file(photo ? "uploadphoto" : "uploadvideo", r),
                "dest_folder_path", r.get("album", ""), "duplicate", "rename");
    }

    private static String ids(List<String> ids) {
        return String.join(",", ids);
    }

    private JsonObject delete(String action, StubRequest r) {
        List<String> albums = new ArrayList<>();
        List<String> media = new ArrayList<>();
        if (action.equals("delete_one_item")) {
            String path = r.get("filePath", "");
            (r.getInt("itemType", 1) == 0 ? albums : media).add(path);
        } else {
            for (String dir : r.get("album_list", "").split(",")) {
                if (!dir.isEmpty()) albums.add(String.valueOf(Library.unhex(dir)));
            }
            for (String list : new String[]{"photo_list", "video_list"}) {
                if (!r.has(list)) continue;
                for (JsonElement e : JsonParser.parseString(r.get(list)).getAsJsonArray()) media.add(e.getAsString());
            }
        }
        if (albums.isEmpty() && media.isEmpty()) return result("error_bad_parameter");
        List<String> albumIds = new ArrayList<>();
        for (String path : albums) albumIds.add(Library.albumId(path));
        List<String> mediaIds = new ArrayList<>();
        for (String path : media) mediaIds.add(Library.mediaType(Library.name(path)) == null ? "" : Library.mediaId(path));
        JsonObject reply = result("true");
        if (!media.isEmpty()) reply = call(r, () -> mAlbums.photo("delete", r), "id", ids(mediaIds));
        if (!albums.isEmpty() && reply.get("success").getAsString().equals("true")) {
            reply = call(r, () -> mAlbums.album("delete", r), "id", ids(albumIds));
        }
        return reply;
    }

    private JsonObject edit(StubRequest r) {
        String title = r.get("title", "");
        String description = r.get("description", "");
        if (r.getInt("itemType", 1) != 0) {
            String path = r.get("filePath", "");
            String id = Library.mediaType(Library.name(path)) == null ? "" : Library.mediaId(path);
            return call(r, () -> mAlbums.photo("edit", r), "id", id, "title", title, "description", description);
        }
        if (r.has("albumPermission")) {
            int permission = r.getInt("albumPermission", 0);
            r.params.put("type", permission == 2 ? "password" : permission == 1 ? "private" : "public");
            r.params.put("password", r.get("passwd", ""));
        } else if (r.has("isPublic")) {
            r.params.put("type", "t".equals(r.get("isPublic")) ? "public" : "private");
        }
        return call(r, () -> mAlbums.album("edit", r), "id", Library.albumId(r.get("shareName", "")),
                "title", title, "description", description);
    }

    private JsonObject comment(StubRequest r) {
        String path = mLib.resolve(r.get("filePath", ""));
        String text = r.get("comment", "");
        if (path == null || !Library.safe(path) || !mLib.file(path).isFile() || text.trim().isEmpty()
                || !mLib.open(Library.parent(path), r.caller)) {
            return result("error_bad_parameter");
        }
        StubData.Comment cm = new StubData.Comment();
        cm.name = r.get("name", r.caller.user());
        cm.email = r.get("mail", "");
        cm.comment = text;
        cm.date = Library.date(System.currentTimeMillis());
        mLib.mData.comments.computeIfAbsent(path, k -> new ArrayList<>()).add(cm);
        return call(r, () -> {
            mLib.mData.save();
            return null;
        });
    }
}
