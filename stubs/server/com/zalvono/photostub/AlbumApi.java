// Stand-in for the NAS photo server, written from the app's calls (net/WebApiConnectionManager):
// Album, Photo, Thumb, Download, File and Timeline, acting on the photo folder.
package com.zalvono.photostub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvono.photostub.PhotoStubServer.ApiError;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class AlbumApi {
    private final PhotoStubServer mServer;
    private final Library mLib;

    AlbumApi(PhotoStubServer server, Library library) {
        mServer = server;
        mLib = library;
    }

    // ---- helpers shared with ExtraApi ----

    /** A folder or file name the app may give: not empty, no path parts, not hidden. */
    static boolean validName(String name) {
        if (name == null || name.isEmpty() || name.length() > 255 || name.startsWith(".")) return false;
        for (char ch : name.toCharArray()) {
            if (ch == '/' || ch == '\\' || ch < 0x20) return false;
        }
        return true;
    }

    /** {total, offset, items} for one page (offset, limit; limit -1 or absent is all). */
    JsonObject page(List<String> paths, StubRequest r, String listKey) {
        int offset = Math.max(0, r.getInt("offset", 0));
        int limit = r.getInt("limit", -1);
        int end = limit < 0 ? paths.size() : (int) Math.min(paths.size(), (long) offset + limit);
        Set<String> additional = r.set("additional");
        JsonArray items = new JsonArray();
        for (int i = offset; i < end; i++) items.add(mLib.item(paths.get(i), r.caller, additional));
        JsonObject data = new JsonObject();
        data.addProperty("total", paths.size());
        data.addProperty("offset", offset);
        data.add(listKey, items);
        return data;
    }

    /**
     * The album an id names, opened for the caller: 101 for a malformed id, 417 when it is gone or
     * hidden, 416 when a password album is shut and the right password was not sent.
     */
    String openAlbum(String id, StubRequest r) throws ApiError {
        if (Library.pathOfId(id) == null) throw new ApiError(101);
        String path = mLib.album(id);
        if (path == null || !mLib.visible(path, r.caller)) throw new ApiError(417);
        String locked = mLib.lockedBy(path, r.caller);
        if (locked != null) {
            StubData.Meta m = mLib.mData.meta(locked, false);
            String password = r.get("password");
            if (!locked.equals(path) || password == null || m.password == null || !m.password.equals(password)) {
                throw new ApiError(416);
            }
            mServer.unlock(r, path);
        }
        return path;
    }

    /** A photo or video the caller may see: bad id, or gone: badCode; shut album: deniedCode. */
    String openMedia(String id, StubRequest r, int badCode, int deniedCode) throws ApiError {
        String path = mLib.media(id);
        if (path == null) throw new ApiError(badCode);
        if (!mLib.open(Library.parent(path), r.caller)) throw new ApiError(deniedCode);
        return path;
    }

    /** A target album given as sharepath: an album id, "" for the root, or the id without "album_". */
    String targetAlbum(String sharePath, StubRequest r) throws ApiError {
        if (sharePath == null) throw new ApiError(101);
        if (sharePath.isEmpty()) return "";
        String id = sharePath.startsWith("album_") ? sharePath : "album_" + sharePath;
        return openAlbum(id, r);
    }

    boolean matches(String path, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        if (Library.name(path).toLowerCase(Locale.ROOT).contains(k)) return true;
        if (mLib.title(path).toLowerCase(Locale.ROOT).contains(k)) return true;
        if (mLib.description(path).toLowerCase(Locale.ROOT).contains(k)) return true;
        for (String tagId : mLib.mData.item_tags.getOrDefault(path, List.of())) {
            StubData.Tag t = mLib.mData.tag(tagId);
            if (t != null && t.name.toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    /** Photos and videos chosen by the filters of Photo.list and Timeline.getindex. */
    List<String> selectMedia(StubRequest r) throws ApiError {
        Set<String> types = r.set("type");
        boolean photos = types.isEmpty() || types.contains("photo");
        boolean videos = types.isEmpty() || types.contains("video");
        List<String> paths = new ArrayList<>();
        if (r.has("filter_album") && !r.get("filter_album").isEmpty()) {
            paths = mLib.children(openAlbum(r.get("filter_album"), r), r.caller, false, photos, videos);
        } else if (r.has("filter_smart")) {
            paths = mServer.extra().smartItems(r.get("filter_smart"), r.caller);
        } else if (r.has("filter_tag")) {
            paths = mServer.extra().tagItems(r.get("filter_tag"), r.caller);
        } else if (r.has("filter_shared_album")) {
            paths = mServer.extra().sharedItems(r.get("filter_shared_album"), r.caller);
        } else {
            mLib.collect("", r.caller, false, photos, videos, paths);
        }
        paths.removeIf(p -> {
            String type = Library.mediaType(Library.name(p));
            return "photo".equals(type) && !photos || "video".equals(type) && !videos;
        });
        if (r.getBool("gps")) paths.removeIf(p -> !mLib.hasGps(p));
        return paths;
    }

    private void save() throws ApiError {
        try {
            mLib.mData.save();
        } catch (IOException e) {
            throw new ApiError(101);
        }
    }

    // ---- Album ----

    JsonElement album(String method, StubRequest r) throws ApiError, IOException {
        Caller c = r.caller;
        switch (method) {
            case "list": {
                String album = "";
                // A search inside an album names it under "albums".
                String id = r.get("id", r.get("albums", ""));
                if (!id.isEmpty()) album = openAlbum(id, r);
                Set<String> types = r.set("type");
                boolean albums = types.isEmpty() || types.contains("album");
                boolean photos = types.isEmpty() || types.contains("photo");
                boolean videos = types.isEmpty() || types.contains("video");
                List<String> paths;
                if (r.getBool("recursive")) {
                    paths = new ArrayList<>();
                    mLib.collect(album, c, albums, photos, videos, paths);
                } else {
                    paths = mLib.children(album, c, albums, photos, videos);
                }
                String keyword = r.get("keyword", "").trim();
                if (!keyword.isEmpty()) paths.removeIf(p -> !matches(p, keyword));
                mLib.sort(paths, r.get("sort_by"), r.get("sort_direction"));
                return page(paths, r, "items");
            }
            case "getinfo": {
                if (Library.pathOfId(r.get("id")) == null) throw new ApiError(101);
                String path = mLib.album(r.get("id"));
                if (path == null || !mLib.visible(path, c)) throw new ApiError(417);
                JsonArray items = new JsonArray();
                items.add(mLib.albumItem(path, c, r.set("additional")));
                JsonObject data = new JsonObject();
                data.addProperty("total", 1);
                data.addProperty("offset", 0);
                data.add("items", items);
                return data;
            }
            case "create": {
                if (!c.loggedIn()) throw new ApiError(418);
                String parent = "";
                String id = r.get("id", "");
                if (!id.isEmpty()) parent = openAlbum(id, r);
                String name = r.get("name", "").trim();
                if (!validName(name)) throw new ApiError(101);
                String path = Library.join(parent, name);
                if (mLib.file(path).exists()) throw new ApiError(421);
                String type = r.get("type");
                if (type != null && !c.admin()) type = null;
                if (type != null && !type.equals("public") && !type.equals("private") && !type.equals("password")) {
                    throw new ApiError(101);
                }
                if ("password".equals(type) && r.get("password", "").isEmpty()) throw new ApiError(101);
                if (!mLib.file(path).mkdir()) throw new ApiError(422);
                StubData.Meta parentMeta = mLib.mData.meta(parent, false);
                if (type != null) {
                    StubData.Meta m = mLib.mData.meta(path, true);
                    m.type = type;
                    m.password = type.equals("password") ? r.get("password") : null;
                } else if (r.getBool("inheritParent") && parentMeta != null && parentMeta.type != null) {
                    StubData.Meta m = mLib.mData.meta(path, true);
                    m.type = parentMeta.type;
                    m.password = parentMeta.password;
                }
                save();
                JsonObject data = new JsonObject();
                data.addProperty("id", Library.albumId(path));
                return data;
            }
            case "edit": {
                if (Library.pathOfId(r.get("id")) == null) throw new ApiError(101);
                String path = mLib.album(r.get("id"));
                if (path == null || path.isEmpty() || !mLib.visible(path, c)) throw new ApiError(417);
                if (!c.admin()) throw new ApiError(419);
                String type = r.get("type");
                if (type != null && !type.equals("public") && !type.equals("private") && !type.equals("password")) {
                    throw new ApiError(101);
                }
                StubData.Meta old = mLib.mData.meta(path, false);
                if ("password".equals(type) && r.get("password", "").isEmpty() && (old == null || old.password == null)) {
                    throw new ApiError(101);
                }
                String title = r.get("title");
                if (title != null && !title.trim().isEmpty() && !title.trim().equals(Library.name(path))) {
                    title = title.trim();
                    if (!validName(title)) throw new ApiError(101);
                    String renamed = Library.join(Library.parent(path), title);
                    if (mLib.file(renamed).exists()) throw new ApiError(421);
                    mLib.move(path, renamed);
                    path = renamed;
                }
                StubData.Meta m = mLib.mData.meta(path, true);
                if (r.has("description")) m.description = r.get("description");
                if (type != null) {
                    m.type = type;
                    if (!type.equals("password")) {
                        m.password = null;
                    } else if (!r.get("password", "").isEmpty()) {
                        m.password = r.get("password");
                    }
                }
                save();
                JsonObject data = new JsonObject();
                data.addProperty("id", Library.albumId(path));
                return data;
            }
            case "delete": {
                List<String> paths = new ArrayList<>();
                for (String id : r.set("id")) {
                    if (Library.pathOfId(id) == null) throw new ApiError(101);
                    String path = mLib.album(id);
                    if (path == null || path.isEmpty() || !mLib.visible(path, c)) throw new ApiError(417);
                    paths.add(path);
                }
                if (paths.isEmpty()) throw new ApiError(101);
                if (!c.admin()) throw new ApiError(419);
                for (String path : paths) if (mLib.file(path).exists()) mLib.remove(path);
                save();
                return null;
            }
            case "move": {
                if (Library.pathOfId(r.get("id")) == null) throw new ApiError(101);
                String path = mLib.album(r.get("id"));
                if (path == null || path.isEmpty() || !mLib.visible(path, c)) throw new ApiError(417);
                if (!c.admin()) throw new ApiError(419);
                String target = targetAlbum(r.get("sharepath"), r);
                if (StubData.under(target, path)) throw new ApiError(101);
                String dest = Library.join(target, Library.name(path));
                if (dest.equals(path)) return null;
                if (mLib.file(dest).exists()) {
                    String duplicate = r.get("duplicate", "");
                    if (duplicate.equals("ignore")) return null;
                    if (duplicate.equals("rename")) {
                        dest = Library.join(target, mLib.freeName(target, Library.name(path)));
                    } else if (!duplicate.equals("overwrite")) {
                        throw new ApiError(421);
                    }
                }
                mLib.move(path, dest);
                save();
                JsonObject data = new JsonObject();
                data.addProperty("id", Library.albumId(dest));
                return data;
            }
            default:
                throw new ApiError(103);
        }
    }

    // ---- Photo ----

    JsonElement photo(String method, StubRequest r) throws ApiError, IOException {
        Caller c = r.caller;
        switch (method) {
            case "list": {
                List<String> paths = selectMedia(r);
                mLib.sort(paths, r.get("sort_by"), r.get("sort_direction"));
                return page(paths, r, "items");
            }
            case "listfeatureditem": {
                // The photos and videos taken on one day (taken_date, a date of Timeline.getindex).
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                List<String> paths = selectMedia(r);
                paths.removeIf(p -> !day.format(new Date(mLib.file(p).lastModified())).equals(r.get("taken_date", "")));
                mLib.sort(paths, "takendate", r.get("sort_direction"));
                return page(paths, r, "items");
            }
            case "getinfo": {
                JsonArray items = new JsonArray();
                for (String id : r.set("id")) {
                    items.add(mLib.mediaItem(openMedia(id, r, 456, 457), c, r.set("additional")));
                }
                return items;
            }
            case "edit": {
                List<String> paths = new ArrayList<>();
                for (String id : r.set("id")) paths.add(openMedia(id, r, 456, 457));
                if (paths.isEmpty()) throw new ApiError(456);
                if (!c.admin()) throw new ApiError(457);
                String title = r.get("title");
                if (title != null) title = title.trim();
                int rating = r.getInt("rating", -1);
                if (r.has("rating") && (rating < 0 || rating > 5)) throw new ApiError(101);
                Double lat = null;
                Double lng = null;
                try {
                    if (!r.get("gps_lat", "").isEmpty()) lat = Double.valueOf(r.get("gps_lat"));
                    if (!r.get("gps_lng", "").isEmpty()) lng = Double.valueOf(r.get("gps_lng"));
                } catch (NumberFormatException e) {
                    throw new ApiError(101);
                }
                JsonArray ids = new JsonArray();
                for (String path : paths) {
                    // A title is kept beside the file, whose name stays; an empty one shows the name again.
                    StubData.Meta m = mLib.mData.meta(path, true);
                    if (title != null) m.title = title.isEmpty() ? null : title;
                    if (r.has("description")) m.description = r.get("description");
                    if (r.has("rating")) m.rating = rating;
                    if (lat != null && lng != null) {
                        m.lat = lat;
                        m.lng = lng;
                    }
                    ids.add(Library.mediaId(path));
                }
                save();
                JsonObject data = new JsonObject();
                data.add("id", ids);
                return data;
            }
            case "delete": {
                List<String> paths = new ArrayList<>();
                for (String id : r.set("id")) paths.add(openMedia(id, r, 456, 457));
                if (paths.isEmpty()) throw new ApiError(456);
                if (!c.admin()) throw new ApiError(457);
                for (String path : paths) if (mLib.file(path).exists()) mLib.remove(path);
                save();
                return null;
            }
            case "copy": {
                List<String> paths = new ArrayList<>();
                for (String id : r.set("id")) paths.add(openMedia(id, r, 456, 457));
                if (paths.isEmpty()) throw new ApiError(456);
                if (!c.admin()) throw new ApiError(457);
                String target = targetAlbum(r.get("sharepath"), r);
                boolean move = r.get("mode", "copy").equals("move");
                String duplicate = r.get("duplicate", "");
                JsonArray ids = new JsonArray();
                for (String path : paths) {
                    String dest = Library.join(target, Library.name(path));
                    if (dest.equals(path)) {
                        ids.add(Library.mediaId(path));
                        continue;
                    }
                    if (mLib.file(dest).exists()) {
                        if (duplicate.equals("ignore")) continue;
                        if (duplicate.equals("rename")) {
                            dest = Library.join(target, mLib.freeName(target, Library.name(path)));
                        } else if (!duplicate.equals("overwrite")) {
                            throw new ApiError(421);
                        }
                    }
                    if (move) {
                        mLib.move(path, dest);
                    } else {
                        mLib.copy(path, dest);
                    }
                    ids.add(Library.mediaId(dest));
                }
                save();
                JsonObject data = new JsonObject();
                data.add("id", ids);
                return data;
            }
            default:
                throw new ApiError(103);
        }
    }

    // ---- Thumb and Download ----

    JsonElement thumb(String method, StubRequest r) throws ApiError {
        if (!method.equals("get")) throw new ApiError(103);
        String id = r.get("id", "");
        String size = r.get("size", "small");
        String image;
        if (id.startsWith("album_")) {
            if (Library.pathOfId(id) == null) throw new ApiError(501);
            String album = mLib.album(id);
            if (album == null) throw new ApiError(501);
            if (!mLib.open(album, r.caller)) throw new ApiError(502);
            image = mLib.cover(album, r.caller);
        } else if (id.startsWith("smart_") || id.startsWith("tag_") || id.startsWith("sharedalbum_")) {
            image = mServer.extra().coverOf(id, r.caller);
        } else {
            image = openMedia(id, r, 501, 502);
        }
        // A file that the JDK can't decode (but a video, whose thumbnail is drawn) has none.
        if (image == null || !mLib.isImage(image) && !mLib.isVideo(image)) throw new ApiError(501);
        r.replyFile = mLib.file(image);
        switch (size) {
            case "small":
            case "preview":
                r.replyThumbMax = Library.THUMB_SMALL;
                break;
            case "large":
                r.replyThumbMax = Library.THUMB_LARGE;
                break;
            case "original":
                break;
            default:
                throw new ApiError(501);
        }
        return null;
    }

    JsonElement download(String method, StubRequest r) throws ApiError {
        String path = openMedia(r.get("id", ""), r, 506, 507);
        String type = Library.mediaType(Library.name(path));
        if (method.equals("getphoto") && !type.equals("photo") || method.equals("getvideo") && !type.equals("video")) {
            throw new ApiError(506);
        }
        if (!method.equals("getphoto") && !method.equals("getvideo")) throw new ApiError(103);
        r.replyFile = mLib.file(path);
        // A video in another quality: the conversion with that id.
        for (File q : mLib.qualities(path)) {
            if (r.has("quality_id") && Library.baseName(q.getName()).equals(r.get("quality_id"))) r.replyFile = q;
        }
        if (r.has("quality_id") && r.replyFile.equals(mLib.file(path))) throw new ApiError(506);
        return null;
    }

    // ---- File (multipart upload) ----

    JsonElement file(String method, StubRequest r) throws ApiError {
        boolean photo = method.equals("uploadphoto");
        if (!photo && !method.equals("uploadvideo")) throw new ApiError(103);
        if (!r.caller.loggedIn()) throw new ApiError(517);
        String dest = r.get("dest_folder_path");
        if (dest == null) throw new ApiError(516);
        String folder = mLib.folder(dest);
        if (folder == null) throw new ApiError(519);
        if (!mLib.open(folder, r.caller)) throw new ApiError(517);
        StubRequest.Upload upload = r.files.get("original");
        if (upload == null) throw new ApiError(521);
        String name = r.get("filename", upload.filename);
        name = name == null ? "" : name.substring(name.replace('\\', '/').lastIndexOf('/') + 1);
        if (!validName(name)) throw new ApiError(516);
        if (!(photo ? "photo" : "video").equals(Library.mediaType(name))) throw new ApiError(518);
        if (mLib.file(Library.join(folder, name)).exists()) {
            String duplicate = r.get("duplicate", "rename");
            if (duplicate.equals("ignore")) return null;
            if (!duplicate.equals("overwrite")) name = mLib.freeName(folder, name);
        }
        String path = Library.join(folder, name);
        File f = mLib.file(path);
        try {
            Files.write(f.toPath(), upload.data);
        } catch (IOException e) {
            throw new ApiError(522);
        }
        long mtime = 0;
        try {
            mtime = Long.parseLong(r.get("mtime", "0").trim());
        } catch (NumberFormatException ignored) {
            // keep the time of writing
        }
        // The app sends milliseconds; a value this small can only be seconds.
        if (mtime > 0 && mtime < 100000000000L) mtime *= 1000;
        if (mtime > 0) f.setLastModified(mtime);
        mLib.mData.removed(path);
        String description = r.get("description", "");
        if (!description.isEmpty()) mLib.mData.meta(path, true).description = description;
        String title = r.get("title", "").trim();
        if (!title.isEmpty()) mLib.mData.meta(path, true).title = title;
        save();
        JsonObject data = new JsonObject();
        data.addProperty("id", Library.mediaId(path));
        return data;
    }

    // ---- Timeline ----

    JsonElement timeline(String method, StubRequest r) throws ApiError {
        if (!method.equals("getindex")) throw new ApiError(103);
        List<String> paths = selectMedia(r);
        mLib.sort(paths, "takendate", "desc");
        Map<String, int[]> days = new LinkedHashMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; i < paths.size(); i++) {
            String d = day.format(new Date(mLib.taken(paths.get(i))));
            int[] entry = days.get(d);
            if (entry == null) days.put(d, new int[]{i, 1});
            else entry[1]++;
        }
        JsonArray dates = new JsonArray();
        JsonArray objs = new JsonArray();
        for (Map.Entry<String, int[]> e : days.entrySet()) {
            dates.add(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("date", e.getKey());
            o.addProperty("index", e.getValue()[0]);
            o.addProperty("count", e.getValue()[1]);
            o.addProperty("year", e.getKey().substring(0, 4));
            o.addProperty("month", e.getKey().substring(5, 7));
            o.addProperty("day", e.getKey().substring(8, 10));
            objs.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", paths.size());
        data.add("date", dates);
        data.add("date_objs", objs);
        return data;
    }
}
