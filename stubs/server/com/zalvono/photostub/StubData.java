// Stand-in for the NAS photo server, written from the app's calls (net/WebApiConnectionManager):
// the small data file that holds what a folder of photos cannot hold.
package com.zalvono.photostub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Kept in ROOT/.photostub.json. Per-item entries are keyed by the item's path relative to the
 * root ("Trip/IMG_1.jpg", "Trip" for an album) and follow the item when it is renamed or moved.
 * "moved" remembers old paths, so ids handed out before a rename still find the item. Smart
 * albums, categories and people tags have no call in the app that makes them; they are read from
 * this file as it was written before the start.
 */
final class StubData {
    static final String FILE_NAME = ".photostub.json";

    static final class Meta {
        /** Photos and videos: the title, kept apart from the file name (none: the name without extension). */
        String title;
        String description;
        Integer rating;
        Double lat;
        Double lng;
        /** Albums: public, private or password. */
        String type;
        String password;
        /** Albums: path of the cover photo. */
        String cover;
    }

    static final class Tag {
        String id;
        /** people, geo or desc. */
        String type;
        String name;
        String address;
        String lat;
        String lng;
        String place_id;
    }

    static final class Comment {
        String name;
        String email;
        String comment;
        String date;
    }

    /** A saved search: every condition that is set must hold. */
    static final class SmartAlbum {
        String id;
        String name;
        /** Matched in the name, title or description. */
        String keyword;
        String tag_id;
        /** photo or video; empty for both. */
        String item_type;
        Integer min_rating;
        String cover;
    }

    static final class Category {
        String id;
        String name;
        /** Ids of albums, smart albums and tags. */
        List<String> items = new ArrayList<>();
    }

    static final class Share {
        String id;
        String name;
        boolean is_album;
        /** Paths of the shared items (the album's path when is_album). */
        List<String> items = new ArrayList<>();
        boolean shared;
        String shareid;
        String start_time;
        String end_time;
    }

    Map<String, Meta> meta = new TreeMap<>();
    Map<String, String> moved = new TreeMap<>();
    List<Tag> tags = new ArrayList<>();
    Map<String, List<String>> item_tags = new TreeMap<>();
    Map<String, List<Comment>> comments = new TreeMap<>();
    /** Item path to share id of its single-item link. */
    Map<String, String> single_shares = new TreeMap<>();
    List<Share> shared_albums = new ArrayList<>();
    List<SmartAlbum> smart_albums = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    String home_category = "";
    /** APIs that this server lacks, as an older package does (SYNO.API.Info leaves them out). */
    List<String> missing_apis = new ArrayList<>();
    /** Whether normal users may download originals (the server's download right; admins always may). */
    boolean users_download = true;
    /** The server's settings: whether comments may be posted, and whether photo details show. */
    boolean allow_comment = true;
    boolean show_detail = true;
    int next_id = 1;

    private transient File mFile;

    static StubData load(File root) throws IOException {
        File file = new File(root, FILE_NAME);
        StubData data = null;
        if (file.exists()) {
            data = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), StubData.class);
        }
        if (data == null) data = new StubData();
        if (data.meta == null) data.meta = new TreeMap<>();
        if (data.moved == null) data.moved = new TreeMap<>();
        if (data.tags == null) data.tags = new ArrayList<>();
        if (data.item_tags == null) data.item_tags = new TreeMap<>();
        if (data.comments == null) data.comments = new TreeMap<>();
        if (data.single_shares == null) data.single_shares = new TreeMap<>();
        if (data.shared_albums == null) data.shared_albums = new ArrayList<>();
        if (data.smart_albums == null) data.smart_albums = new ArrayList<>();
        if (data.categories == null) data.categories = new ArrayList<>();
        if (data.home_category == null) data.home_category = "";
        if (data.missing_apis == null) data.missing_apis = new ArrayList<>();
        data.mFile = file;
        data.save();
        return data;
    }

    File getFile() {
        return mFile;
    }

    String toJson() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    void save() throws IOException {
        File tmp = new File(mFile.getParentFile(), FILE_NAME + ".tmp");
        Files.write(tmp.toPath(), toJson().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), mFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** A new id, past the ids that the data file already holds (one seeded by hand among them). */
    String newId(String prefix) {
        String id;
        do {
            id = prefix + (next_id++);
        } while (tag(id) != null || smartAlbum(id) != null || category(id) != null || share(id) != null);
        return id;
    }

    Meta meta(String path, boolean create) {
        Meta m = meta.get(path);
        if (m == null && create) {
            m = new Meta();
            meta.put(path, m);
        }
        return m;
    }

    Tag tag(String id) {
        for (Tag t : tags) if (t.id.equals(id)) return t;
        return null;
    }

    SmartAlbum smartAlbum(String id) {
        for (SmartAlbum a : smart_albums) if (a.id.equals(id)) return a;
        return null;
    }

    Category category(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c;
        return null;
    }

    Share share(String id) {
        for (Share s : shared_albums) if (s.id.equals(id)) return s;
        return null;
    }

    /** True when path is under (or is) the path top. */
    static boolean under(String path, String top) {
        return path != null && (path.equals(top) || path.startsWith(top + "/"));
    }

    private static String rebase(String path, String from, String to) {
        return under(path, from) ? to + path.substring(from.length()) : path;
    }

    private static <V> void rekey(Map<String, V> map, String from, String to) {
        Map<String, V> moving = new TreeMap<>();
        for (Iterator<Map.Entry<String, V>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, V> e = it.next();
            if (under(e.getKey(), from)) {
                moving.put(rebase(e.getKey(), from, to), e.getValue());
                it.remove();
            }
        }
        map.putAll(moving);
    }

    /** An item (file or folder) went from one path to another. */
    void moved(String from, String to) {
        rekey(meta, from, to);
        rekey(item_tags, from, to);
        rekey(comments, from, to);
        rekey(single_shares, from, to);
        for (Meta m : meta.values()) m.cover = rebase(m.cover, from, to);
        for (SmartAlbum a : smart_albums) a.cover = rebase(a.cover, from, to);
        for (Share s : shared_albums) s.items.replaceAll(p -> rebase(p, from, to));
        moved.replaceAll((k, v) -> rebase(v, from, to));
        moved.put(from, to);
    }

    /** An item (file or folder) was deleted. */
    void removed(String path) {
        meta.keySet().removeIf(k -> under(k, path));
        item_tags.keySet().removeIf(k -> under(k, path));
        comments.keySet().removeIf(k -> under(k, path));
        single_shares.keySet().removeIf(k -> under(k, path));
        for (Meta m : meta.values()) if (under(m.cover, path)) m.cover = null;
        for (SmartAlbum a : smart_albums) if (under(a.cover, path)) a.cover = null;
        for (Share s : shared_albums) s.items.removeIf(p -> under(p, path));
        moved.values().removeIf(v -> under(v, path));
    }
}
