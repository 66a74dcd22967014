// Stand-in for the NAS photo server, written from the app's calls (net/WebApiConnectionManager,
// vos/*): SmartAlbum, Category, Tag, PhotoTag, Comment, SharedAlbum and Cover, kept in the data file.
package com.zalvono.photostub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvono.photostub.PhotoStubServer.ApiError;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class ExtraApi {
    private static final String SINGLE_SHARES = "sharedalbum_single";

    private final AlbumApi mAlbums;
    private final Library mLib;
    private final StubData mData;
    private final SecureRandom mRandom = new SecureRandom();

    ExtraApi(AlbumApi albums, Library library) {
        mAlbums = albums;
        mLib = library;
        mData = library.mData;
    }

    private void save() throws ApiError {
        try {
            mData.save();
        } catch (IOException e) {
            throw new ApiError(101);
        }
    }

    private static JsonObject page(JsonArray all, StubRequest r, String listKey) {
        int offset = Math.max(0, r.getInt("offset", 0));
        int limit = r.getInt("limit", -1);
        int end = limit < 0 ? all.size() : (int) Math.min(all.size(), (long) offset + limit);
        JsonArray items = new JsonArray();
        for (int i = offset; i < end; i++) items.add(all.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.addProperty("offset", offset);
        data.add(listKey, items);
        return data;
    }

    /** Sorts named entries by name when sort_by asks for a name or title. */
    private static <T> void sortByName(List<T> list, StubRequest r, java.util.function.Function<T, String> name) {
        String sortBy = r.get("sort_by", "");
        if (!sortBy.equals("title") && !sortBy.equals("filename")) return;
        Comparator<T> c = Comparator.comparing(t -> name.apply(t).toLowerCase(Locale.ROOT));
        list.sort("desc".equals(r.get("sort_direction")) ? c.reversed() : c);
    }

    /** An item for a smart album, tag or shared album: id, type, name, thumbnail_status, thumb_size. */
    private JsonObject virtualItem(String id, String type, String name, Caller c) {
        String cover = coverOf(id, c);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", type);
        item.addProperty("name", name);
        item.addProperty("thumbnail_status", cover != null ? "small,large" : "default");
        JsonObject add = new JsonObject();
        add.add("thumb_size", mLib.thumbSize(cover, ""));
        item.add("additional", add);
        return item;
    }

    /** The cover photo of a smart album, tag or shared album: the one set, else its first photo. */
    String coverOf(String id, Caller c) {
        List<String> items;
        if (id.startsWith("smart_")) {
            StubData.SmartAlbum a = mData.smartAlbum(id);
            if (a == null) return null;
            if (mLib.isImage(a.cover) && mLib.open(Library.parent(a.cover), c)) return a.cover;
            items = smartItems(id, c);
        } else if (id.startsWith("tag_")) {
            items = tagItems(id, c);
        } else {
            items = sharedItems(id, c);
        }
        items.sort(Comparator.naturalOrder());
        for (String path : items) if (mLib.isImage(path)) return path;
        return null;
    }

    // ---- SmartAlbum ----

    List<String> smartItems(String id, Caller c) {
        List<String> result = new ArrayList<>();
        StubData.SmartAlbum a = mData.smartAlbum(id);
        if (a == null) return result;
        boolean photos = a.item_type == null || a.item_type.isEmpty() || a.item_type.equals("photo");
        boolean videos = a.item_type == null || a.item_type.isEmpty() || a.item_type.equals("video");
        mLib.collect("", c, false, photos, videos, result);
                result.removeIf(p -> a.keyword != null && !a.keyword.isEmpty() && !mAlbums.matches(p, a.keyword)
                || a.tag_id != null && !a.tag_id.isEmpty() && !mData.item_tags.getOrDefault(p, List.of()).contains(a.tag_id)
                || a.min_rating != null && mLib.rating(p) < a.min_rating);
        return result;
    }

    JsonElement smartAlbum(String method, StubRequest r) throws ApiError {
        switch (method) {
            case "list": {
                List<StubData.SmartAlbum> list = new ArrayList<>(mData.smart_albums);
                sortByName(list, r, a -> a.name);
                JsonArray all = new JsonArray();
                for (StubData.SmartAlbum a : list) all.add(virtualItem(a.id, "smart", a.name, r.caller));
                return page(all, r, "smart_albums");
            }
            case "getinfo": {
                StubData.SmartAlbum a = mData.smartAlbum(r.get("id", ""));
                if (a == null) throw new ApiError(446);
                JsonArray all = new JsonArray();
                all.add(virtualItem(a.id, "smart", a.name, r.caller));
                return page(all, r, "smart_albums");
            }
            default:
                throw new ApiError(103);
        }
    }

    // ---- Category ----

    JsonElement category(String method, StubRequest r) throws ApiError {
        switch (method) {
            case "list":
            case "getinfo": {
                JsonArray all = new JsonArray();
                for (StubData.Category cat : mData.categories) {
                    if (method.equals("getinfo") && !cat.id.equals(r.get("id"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", cat.id);
                    o.addProperty("name", cat.name);
                    all.add(o);
                }
                if (method.equals("getinfo") && all.size() == 0) throw new ApiError(478);
                return page(all, r, "categories");
            }
            case "listitem": {
                StubData.Category cat = mData.category(r.get("id", ""));
                if (cat == null) throw new ApiError(484);
                JsonArray all = new JsonArray();
                for (String id : cat.items) {
                    if (id.startsWith("album_")) {
                        String path = mLib.album(id);
                        if (path != null && !path.isEmpty() && mLib.visible(path, r.caller)) {
                            all.add(mLib.albumItem(path, r.caller, r.set("additional")));
                        }
                    } else if (mData.smartAlbum(id) != null) {
                        all.add(virtualItem(id, "smart", mData.smartAlbum(id).name, r.caller));
                    } else if (mData.tag(id) != null) {
                        all.add(tagItem(mData.tag(id), r.caller));
                    }
                }
                return page(all, r, "items");
            }
            default:
                throw new ApiError(103);
        }
    }

    // ---- Tag and PhotoTag ----

    List<String> tagItems(String id, Caller c) {
        List<String> result = new ArrayList<>();
        for (String path : new ArrayList<>(mData.item_tags.keySet())) {
            if (!mData.item_tags.get(path).contains(id)) continue;
            if (mLib.file(path).isFile() && mLib.open(Library.parent(path), c)) result.add(path);
        }
        return result;
    }

    private JsonObject tagInfo(StubData.Tag t) {
        JsonObject info = new JsonObject();
        // Unknown place fields are left out, so the app keeps its own defaults for them.
        info.addProperty("name", t.name);
        if (t.address != null) info.addProperty("address", t.address);
        if (t.lat != null) info.addProperty("lat", t.lat);
        if (t.lng != null) info.addProperty("lng", t.lng);
        if (t.place_id != null) info.addProperty("place_id", t.place_id);
        info.addProperty("is_confirmed", true);
        return info;
    }

    private JsonObject tagItem(StubData.Tag t, Caller c) {
        JsonObject item = virtualItem(t.id, "tag", t.name, c);
        item.addProperty("tag_type", t.type);
        JsonObject add = item.getAsJsonObject("additional");
        add.add("info", tagInfo(t));
        add.addProperty("count", tagItems(t.id, c).size());
        return item;
    }

    JsonElement tag(String method, StubRequest r) throws ApiError {
        Caller c = r.caller;
        switch (method) {
            case "list":
            case "getinfo": {
                Set<String> types = r.set("type");
                List<StubData.Tag> list = new ArrayList<>();
                for (StubData.Tag t : mData.tags) {
                    if (method.equals("getinfo") ? r.set("id").contains(t.id) : types.isEmpty() || types.contains(t.type)) {
                        list.add(t);
                    }
                }
                sortByName(list, r, t -> t.name);
                JsonArray all = new JsonArray();
                for (StubData.Tag t : list) all.add(tagItem(t, c));
                return page(all, r, "tags");
            }
            case "create": {
                if (!c.loggedIn()) throw new ApiError(457);
                String name = r.get("name", "").trim();
                if (name.isEmpty()) throw new ApiError(101);
                StubData.Tag t;
                if (r.has("id")) {
                    t = mData.tag(r.get("id"));
                    if (t == null) throw new ApiError(101);
                } else {
                    String type = r.get("type", "desc");
                    if (!type.equals("desc") && !type.equals("geo") && !type.equals("people")) throw new ApiError(101);
                    t = null;
                    for (StubData.Tag e : mData.tags) if (e.type.equals(type) && e.name.equals(name)) t = e;
                    if (t == null) {
                        t = new StubData.Tag();
                        t.id = mData.newId("tag_");
                        t.type = type;
                        mData.tags.add(t);
                    }
                }
                t.name = name;
                if (r.has("address")) t.address = r.get("address");
                if (r.has("lat")) t.lat = r.get("lat");
                if (r.has("lng")) t.lng = r.get("lng");
                if (r.has("place_id")) t.place_id = r.get("place_id");
                save();
                JsonObject data = new JsonObject();
                data.addProperty("id", t.id);
                return data;
            }
            case "delete": {
                if (!c.admin()) throw new ApiError(457);
                for (String id : r.set("id")) {
                    StubData.Tag t = mData.tag(id);
                    if (t == null) throw new ApiError(101);
                    mData.tags.remove(t);
                    for (List<String> ids : mData.item_tags.values()) ids.remove(id);
                    mData.item_tags.values().removeIf(List::isEmpty);
                    for (StubData.Category cat : mData.categories) cat.items.remove(id);
                }
                save();
                return null;
            }
            case "searchplace": {
                // Places are only searched among the geo tags there are: no map service here.
                String query = r.get("query", "").trim().toLowerCase(Locale.ROOT);
                JsonArray exist = new JsonArray();
                for (StubData.Tag t : mData.tags) {
                    if (!t.type.equals("geo")) continue;
                    String text = (t.name + " " + (t.address == null ? "" : t.address)).toLowerCase(Locale.ROOT);
                    if (!query.isEmpty() && !text.contains(query)) continue;
                    JsonObject place = new JsonObject();
                    place.addProperty("name", t.name);
                    place.addProperty("address", t.address == null ? "" : t.address);
                    place.addProperty("tagId", t.id);
                    place.addProperty("placeId", t.place_id == null ? "" : t.place_id);
                    place.addProperty("reference", "");
                    if (t.lat != null && t.lng != null) {
                        JsonObject gps = new JsonObject();
                        gps.addProperty("lat", t.lat);
                        gps.addProperty("lng", t.lng);
                        place.add("gps", gps);
                    }
                    exist.add(place);
                }
                JsonObject data = new JsonObject();
                data.add("existPlaces", exist);
                data.add("searchPlaces", new JsonArray());
                return data;
            }
            default:
                throw new ApiError(103);
        }
    }

    private JsonArray photoTags(String path, Set<String> types, Caller c) {
        JsonArray tags = new JsonArray();
        for (String id : mData.item_tags.getOrDefault(path, List.of())) {
            StubData.Tag t = mData.tag(id);
            if (t == null || !types.isEmpty() && !types.contains(t.type)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("item_tag_id", t.id);
            o.addProperty("type", t.type);
            o.addProperty("name", t.name);
            JsonObject add = new JsonObject();
            add.add("info", tagInfo(t));
            add.addProperty("count", tagItems(t.id, c).size());
            o.add("additional", add);
            tags.add(o);
        }
        return tags;
    }

    JsonElement photoTag(String method, StubRequest r) throws ApiError {
                List<String> paths = new ArrayList<>();
        for (String id : r.set("id")) paths.add(mAlbums.openMedia(id, r, 456, 457));
        if (paths.isEmpty()) throw new ApiError(456);
        switch (method) {
            case "list": {
                Set<String> types = r.set("type");
                JsonObject data = new JsonObject();
                if (paths.size() == 1) {
                    data.add("tags", photoTags(paths.get(0), types, r.caller));
                } else {
                    JsonArray pairs = new JsonArray();
                    for (String path : paths) {
                        JsonObject pair = new JsonObject();
                        pair.addProperty("photoId", Library.mediaId(path));
                        pair.add("tags", photoTags(path, types, r.caller));
                        pairs.add(pair);
                    }
                    data.add("tags", pairs);
                }
                return data;
            }
            case "desc_tag":
            case "geo_tag":
            case "people_tag": {
                if (!r.caller.loggedIn()) throw new ApiError(457);
                String type = method.substring(0, method.indexOf('_'));
                List<String> tagIds = new ArrayList<>();
                for (String id : r.set("tag_id")) {
                    StubData.Tag t = mData.tag(id);
                    if (t == null || !t.type.equals(type)) throw new ApiError(101);
                    tagIds.add(id);
                }
                if (tagIds.isEmpty()) throw new ApiError(101);
                for (String path : paths) {
                    List<String> ids = mData.item_tags.computeIfAbsent(path, k -> new ArrayList<>());
                    // One place per photo: a new location replaces the old one.
                    if (type.equals("geo")) ids.removeIf(id -> mData.tag(id) != null && mData.tag(id).type.equals("geo"));
                    for (String id : tagIds) if (!ids.contains(id)) ids.add(id);
                }
                save();
                return null;
            }
            case "delete": {
                if (!r.caller.loggedIn()) throw new ApiError(457);
                Set<String> tagIds = r.set("tag_id");
                for (String path : paths) {
                    List<String> ids = mData.item_tags.get(path);
                    if (ids != null) ids.removeAll(tagIds);
                }
                mData.item_tags.values().removeIf(List::isEmpty);
                save();
                return null;
            }
            default:
                throw new ApiError(103);
        }
    }

    // ---- Comment ----

    static String md5(String s) {
        try {
            String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
            while (hex.length() < 32) hex = "0" + hex;
            return hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonElement comment(String method, StubRequest r) throws ApiError {
        String path = mAlbums.openMedia(r.get("id", ""), r, 456, 457);
        switch (method) {
            case "list": {
                JsonArray comments = new JsonArray();
                for (StubData.Comment cm : mData.comments.getOrDefault(path, List.of())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", cm.name);
                    o.addProperty("email", cm.email);
                    o.addProperty("comment", cm.comment);
                    o.addProperty("date", cm.date);
                    comments.add(o);
                }
                JsonObject data = new JsonObject();
                data.add("comments", comments);
                return data;
            }
            case "create": {
                if (!mData.allow_comment) throw new ApiError(457);
                String text = r.get("comment", "");
                String email = r.get("email", "");
                if (text.trim().isEmpty()) throw new ApiError(101);
                // A guest proves the post with the first 12 hex digits of md5(md5(email) + comment).
                if (!r.caller.loggedIn() && !md5(md5(email) + text).substring(0, 12).equals(r.get("validate_number"))) {
                    throw new ApiError(101);
                }
                StubData.Comment cm = new StubData.Comment();
                cm.name = r.get("name", r.caller.user());
                cm.email = email;
                cm.comment = text;
                cm.date = Library.date(System.currentTimeMillis());
                mData.comments.computeIfAbsent(path, k -> new ArrayList<>()).add(cm);
                save();
                return null;
            }
            default:
                throw new ApiError(103);
        }
    }

    // ---- SharedAlbum ----

    List<String> sharedItems(String id, Caller c) {
        List<String> result = new ArrayList<>();
        List<String> items;
        if (id.equals(SINGLE_SHARES)) {
            items = new ArrayList<>(mData.single_shares.keySet());
        } else {
            StubData.Share s = mData.share(id);
            if (s == null) return result;
            items = s.items;
            if (s.is_album && !items.isEmpty()) {
                String album = items.get(0);
                if (mLib.file(album).isDirectory() && mLib.open(album, c)) {
                    return mLib.children(album, c, false, true, true);
                }
                return result;
            }
        }
        for (String path : items) {
            if (mLib.file(path).isFile() && mLib.open(Library.parent(path), c)) result.add(path);
        }
        return result;
    }

    /** "none" when not shared, else "valid", "invalid" (not started) or "expired". */
    private static String shareStatus(boolean shared, String start, String end) {
        if (!shared) return "none";
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (start != null && !start.isEmpty() && !start.equals("0") && today.compareTo(start) < 0) return "invalid";
        if (end != null && !end.isEmpty() && !end.equals("0") && today.compareTo(end) > 0) return "expired";
        return "valid";
    }

    private JsonObject publicShare(boolean shared, String shareId, String start, String end, Caller c) {
        JsonObject p = new JsonObject();
        p.addProperty("share_status", shareStatus(shared, start, end));
        p.addProperty("shareid", shareId == null ? "" : shareId);
        p.addProperty("public_share_url", shareId == null ? "" : c.shareUrl(shareId));
        p.addProperty("start_time", start == null ? "0" : start);
        p.addProperty("end_time", end == null ? "0" : end);
        return p;
    }

    private JsonObject sharedItem(StubData.Share s, Caller c) {
        JsonObject item = virtualItem(s.id, "album", s.name, c);
        item.addProperty("is_album", s.is_album);
        item.addProperty("share_status", shareStatus(s.shared, s.start_time, s.end_time));
        item.addProperty("physical_path", s.is_album && !s.items.isEmpty() ? s.items.get(0) : "");
        item.getAsJsonObject("additional").add("public_share", publicShare(s.shared, s.shareid, s.start_time, s.end_time, c));
        return item;
    }

    private JsonObject singleSharesItem(Caller c) {
        JsonObject item = virtualItem(SINGLE_SHARES, "album", "", c);
        item.addProperty("is_album", false);
        item.addProperty("share_status", "none");
        item.addProperty("physical_path", "");
        item.getAsJsonObject("additional").add("public_share", publicShare(false, null, null, null, c));
        return item;
    }

    private String newShareId() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(mRandom.nextInt(chars.length())));
        return sb.toString();
    }

    private void checkName(String name, String exceptId) throws ApiError {
        if (name == null || name.trim().isEmpty()) throw new ApiError(101);
        for (StubData.Share s : mData.shared_albums) {
            if (s.name.equals(name.trim()) && !s.id.equals(exceptId)) throw new ApiError(553);
        }
    }

    /** Paths of item ids: media, or with albumToo an album. */
    private List<String> itemPaths(StubRequest r, boolean albumToo) throws ApiError {
        List<String> paths = new ArrayList<>();
        for (String id : r.set("item_id")) {
            String path = albumToo && id.startsWith("album_") ? mLib.album(id) : mLib.media(id);
            if (path == null || path.isEmpty()) throw new ApiError(101);
            paths.add(path);
        }
        if (paths.isEmpty()) throw new ApiError(101);
        return paths;
    }

    private StubData.Share ownShare(StubRequest r) throws ApiError {
        if (!r.caller.admin()) throw new ApiError(457);
        StubData.Share s = mData.share(r.get("id", ""));
        if (s == null) throw new ApiError(101);
        return s;
    }

    JsonElement sharedAlbum(String method, StubRequest r) throws ApiError {
        Caller c = r.caller;
        if (!c.loggedIn()) throw new ApiError(457);
        switch (method) {
            case "list": {
                List<StubData.Share> list = new ArrayList<>(mData.shared_albums);
                sortByName(list, r, s -> s.name);
                JsonArray all = new JsonArray();
                if (!mData.single_shares.isEmpty()) all.add(singleSharesItem(c));
                for (StubData.Share s : list) all.add(sharedItem(s, c));
                return page(all, r, "items");
            }
            case "getinfo": {
                String id = r.get("id", "");
                JsonArray found = new JsonArray();
                if (id.equals(SINGLE_SHARES)) {
                    found.add(singleSharesItem(c));
                } else if (mData.share(id) != null) {
                    found.add(sharedItem(mData.share(id), c));
                } else {
                    // An album or item id: the shares that hold it.
                    String path = id.startsWith("album_") ? mLib.album(id) : mLib.media(id);
                    if (path == null) throw new ApiError(101);
                    for (StubData.Share s : mData.shared_albums) if (s.items.contains(path)) found.add(sharedItem(s, c));
                }
                JsonObject data = new JsonObject();
                data.add("shared_albums", found);
                return data;
            }
            case "create": {
                if (!c.admin()) throw new ApiError(457);
                checkName(r.get("name"), null);
                boolean isAlbum = r.getBool("is_album");
                List<String> paths = itemPaths(r, isAlbum);
                if (isAlbum && (paths.size() != 1 || !mLib.file(paths.get(0)).isDirectory())) throw new ApiError(101);
                StubData.Share s = new StubData.Share();
                s.id = mData.newId("sharedalbum_");
                s.name = r.get("name").trim();
                s.is_album = isAlbum;
                s.items.addAll(paths);
                mData.shared_albums.add(s);
                save();
                JsonObject data = new JsonObject();
                data.addProperty("id", s.id);
                return data;
            }
            case "edit": {
                StubData.Share s = ownShare(r);
                checkName(r.get("name"), s.id);
                s.name = r.get("name").trim();
                save();
                return null;
            }
            case "delete": {
                StubData.Share s = ownShare(r);
                mData.shared_albums.remove(s);
                save();
                return null;
            }
            case "add_items":
            case "remove_items": {
                StubData.Share s = ownShare(r);
                if (s.is_album) throw new ApiError(101);
                List<String> paths = itemPaths(r, false);
                if (method.equals("add_items")) {
                    for (String p : paths) if (!s.items.contains(p)) s.items.add(p);
                } else {
                    s.items.removeAll(paths);
                }
                save();
                return null;
            }
            case "edit_public_share": {
                StubData.Share s = ownShare(r);
                s.shared = r.getBool("is_shared");
                s.start_time = r.get("start_time");
                s.end_time = r.get("end_time");
                if (s.shared && s.shareid == null) s.shareid = newShareId();
                save();
                return publicShare(s.shared, s.shareid, s.start_time, s.end_time, c);
            }
            case "get_single_item":
            case "set_single_item": {
                String path = itemPaths(r, false).get(0);
                if (method.equals("set_single_item")) {
                    if (!c.admin()) throw new ApiError(457);
                    if (r.getBool("enable")) {
                        if (!mData.single_shares.containsKey(path)) mData.single_shares.put(path, newShareId());
                    } else {
                        mData.single_shares.remove(path);
                    }
                    save();
                }
                String shareId = mData.single_shares.get(path);
                JsonObject data = new JsonObject();
                data.addProperty("is_shared", shareId != null);
                data.addProperty("public_share_url", c.shareUrl(shareId));
                return data;
            }
            default:
                throw new ApiError(103);
        }
    }

    // ---- Cover ----

    JsonElement cover(String method, StubRequest r) throws ApiError {
        if (!r.caller.admin()) throw new ApiError(526);
        String image = mLib.media(r.get("item_id", ""));
        if (!mLib.isImage(image)) throw new ApiError(101);
        switch (method) {
            case "set": {
                if (Library.pathOfId(r.get("id")) == null) throw new ApiError(101);
                String album = mLib.album(r.get("id"));
                if (album == null || album.isEmpty()) throw new ApiError(417);
                if (!StubData.under(image, album)) throw new ApiError(527);
                mData.meta(album, true).cover = image;
                save();
                return null;
            }
            case "setsmart": {
                StubData.SmartAlbum a = mData.smartAlbum(r.get("id", ""));
                if (a == null) throw new ApiError(446);
                a.cover = image;
                save();
                return null;
            }
            default:
                throw new ApiError(103);
        }
    }
}
