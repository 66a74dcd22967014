// Stand-in for the NAS photo server, written from the app's calls (net/WebApiConnectionManager,
// AlbumItem, vos/BasicItem): the photo folder seen as albums, photos and videos.
package com.zalvono.photostub;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDescriptor;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * A folder is an album, an image file in it a photo and a video file a video. Paths are relative
 * to the root with "/" between parts ("" is the root). Ids carry the path in hex, so they stay
 * URL-safe: album_HEX(path), photo_HEX(folder)_HEX(file name), video_HEX(folder)_HEX(file name).
 * Names starting with "." (the data file among them) are never listed.
 */
final class Library {
    static final Set<String> IMAGE_EXT = Set.of("jpg", "jpeg", "png", "gif", "bmp");
    static final Set<String> VIDEO_EXT = Set.of("mp4", "mov", "m4v", "3gp", "avi", "mkv", "wmv", "mpg", "mpeg", "flv", "webm", "ts", "mts", "m2ts");
    static final int THUMB_SMALL = 320;
    static final int THUMB_LARGE = 1280;
    /** A video's frames can't be decoded here: its thumbnails are drawn at this size, one plain picture. */
    static final int[] VIDEO_FRAME = {1280, 720};

    final File mRoot;
    final StubData mData;
    private final Map<String, int[]> mSizes = Collections.synchronizedMap(new LruMap<>(2000));
    private final Map<String, byte[]> mThumbs = Collections.synchronizedMap(new LruMap<>(300));
    private final Map<String, Exif> mExifs = Collections.synchronizedMap(new LruMap<>(2000));

    Library(File root) throws IOException {
        mRoot = root.getCanonicalFile();
        mData = StubData.load(mRoot);
    }

    // ---- paths and ids ----

    File file(String path) {
        return path.isEmpty() ? mRoot : new File(mRoot, path);
    }

    static String join(String folder, String name) {
        return folder.isEmpty() ? name : folder + "/" + name;
    }

    static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i);
    }

    static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    static String baseName(String name) {
        int i = name.lastIndexOf('.');
        return i <= 0 ? name : name.substring(0, i);
    }

    /** "photo", "video" or null for a file name. */
    static String mediaType(String name) {
        if (name.startsWith(".")) return null;
        String ext = ext(name);
        if (IMAGE_EXT.contains(ext)) return "photo";
        if (VIDEO_EXT.contains(ext)) return "video";
        return null;
    }

    static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    static String unhex(String h) {
        if (h.length() % 2 != 0) return null;
        byte[] bytes = new byte[h.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(h.charAt(2 * i), 16);
            int lo = Character.digit(h.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) return null;
            bytes[i] = (byte) (hi * 16 + lo);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static String albumId(String path) {
        return "album_" + hex(path);
    }

    static String mediaId(String path) {
        return mediaType(name(path)) + "_" + hex(parent(path)) + "_" + hex(name(path));
    }

    String id(String path) {
        return file(path).isDirectory() ? albumId(path) : mediaId(path);
    }

    /** The path an id names (not yet checked on disk), or null when the id is malformed. */
    static String pathOfId(String id) {
        if (id == null) return null;
        if (id.startsWith("album_")) {
            String path = unhex(id.substring(6));
            return path == null || !safe(path) ? null : path;
        }
        if (id.startsWith("photo_") || id.startsWith("video_")) {
            String[] parts = id.substring(6).split("_", -1);
            if (parts.length != 2) return null;
            String folder = unhex(parts[0]);
            String name = unhex(parts[1]);
            if (folder == null || name == null || name.isEmpty() || name.contains("/")) return null;
            String path = join(folder, name);
            return safe(path) ? path : null;
        }
        return null;
    }

    /** No "..", ".", empty or hidden parts, no backslashes. */
    static boolean safe(String path) {
        if (path.isEmpty()) return true;
        if (path.contains("\\")) return false;
        for (String part : path.split("/", -1)) {
            if (part.isEmpty() || part.startsWith(".")) return false;
        }
        return true;
    }

    /**
     * The path where the item is now: the path itself if it exists, otherwise the path after the
     * renames and moves recorded in the data file. Null when it is gone.
     */
    String resolve(String path) {
        if (path == null) return null;
        for (int hop = 0; hop < 20; hop++) {
            if (file(path).exists()) return path;
            String best = null;
            for (String from : mData.moved.keySet()) {
                if (StubData.under(path, from) && (best == null || from.length() > best.length())) best = from;
            }
            if (best == null) return null;
            path = mData.moved.get(best) + path.substring(best.length());
        }
        return null;
    }

    /** The album an id names, or null. "" is the root. */
    String album(String id) {
        String path = resolve(pathOfId(id));
        return path != null && file(path).isDirectory() ? path : null;
    }

    /** The photo or video an id names, or null. */
    String media(String id) {
        String path = resolve(pathOfId(id));
        return path != null && file(path).isFile() && mediaType(name(path)) != null ? path : null;
    }

    /** A folder path as sent in dest_folder_path ("/" or "" for the root), or null. */
    String folder(String sharePath) {
        String path = sharePath.replace('\\', '/');
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (!safe(path)) return null;
        return file(path).isDirectory() ? path : null;
    }

    // ---- rights ----

    String albumType(String albumPath) {
        StubData.Meta m = mData.meta(albumPath, false);
        return m == null || m.type == null ? "public" : m.type;
    }

    /** Private albums (and what is in them) are hidden from guests. */
    boolean visible(String albumPath, Caller s) {
        for (String p = albumPath; !p.isEmpty(); p = parent(p)) {
            if ("private".equals(albumType(p)) && !s.loggedIn()) return false;
        }
        return true;
    }

    /** The password album that keeps this album shut for the session, or null. */
    String lockedBy(String albumPath, Caller s) {
        String locked = null;
        for (String p = albumPath; !p.isEmpty(); p = parent(p)) {
            if ("password".equals(albumType(p)) && !s.admin() && !s.unlocked(p)) locked = p;
        }
        return locked;
    }

    boolean open(String albumPath, Caller s) {
        return visible(albumPath, s) && lockedBy(albumPath, s) == null;
    }

    // ---- listing ----

    /** Albums, photos and videos right in an album, as the session may see them. */
    List<String> children(String albumPath, Caller s, boolean albums, boolean photos, boolean videos) {
        List<String> result = new ArrayList<>();
        String[] names = file(albumPath).list();
        if (names == null) return result;
        for (String name : names) {
            if (name.startsWith(".")) continue;
            String path = join(albumPath, name);
            if (file(path).isDirectory()) {
                if (albums && visible(path, s)) result.add(path);
            } else {
                String type = mediaType(name);
                if ("photo".equals(type) && photos || "video".equals(type) && videos) result.add(path);
            }
        }
        Collections.sort(result);
        return result;
    }

    /** Everything below an album (not itself), not entering albums shut for the session. */
    void collect(String albumPath, Caller s, boolean albums, boolean photos, boolean videos, List<String> into) {
        for (String path : children(albumPath, s, true, photos, videos)) {
            if (file(path).isDirectory()) {
                if (albums) into.add(path);
                if (lockedBy(path, s) == null) collect(path, s, albums, photos, videos, into);
            } else {
                into.add(path);
            }
        }
    }

    String title(String path) {
        if (file(path).isDirectory()) return name(path);
        StubData.Meta m = mData.meta(path, false);
        return m == null || m.title == null ? baseName(name(path)) : m.title;
    }

    String description(String path) {
        StubData.Meta m = mData.meta(path, false);
        return m == null || m.description == null ? "" : m.description;
    }

    int rating(String path) {
        StubData.Meta m = mData.meta(path, false);
        return m == null || m.rating == null ? 0 : m.rating;
    }

    boolean hasGps(String path) {
        StubData.Meta m = ExifGps.withGps(mData.meta(path, false), file(path));
        return m != null && m.lat != null && m.lng != null;
    }

    long created(String path) {
        try {
            return Files.readAttributes(file(path).toPath(), BasicFileAttributes.class).creationTime().toMillis();
        } catch (IOException e) {
            return file(path).lastModified();
        }
    }

    /** Orders albums first, then photos and videos, each by sort_by and sort_direction. */
    void sort(List<String> paths, String sortBy, String direction) {
        Comparator<String> key;
        if ("title".equals(sortBy)) {
            key = Comparator.comparing(p -> title(p).toLowerCase(Locale.ROOT));
        } else if ("takendate".equals(sortBy)) {
            key = Comparator.comparingLong(this::taken);
        } else if ("createdate".equals(sortBy)) {
            key = Comparator.comparingLong(this::created);
        } else {
            key = Comparator.comparing(p -> name(p).toLowerCase(Locale.ROOT));
        }
        key = key.thenComparing(Comparator.naturalOrder());
        if ("desc".equals(direction)) key = key.reversed();
        Comparator<String> albumsFirst = Comparator.comparing(p -> !file(p).isDirectory());
        paths.sort(albumsFirst.thenComparing(key));
    }

    // ---- items as the app reads them (vos/BasicItem) ----

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    JsonObject item(String path, Caller s, Set<String> additional) {
        return file(path).isDirectory() ? albumItem(path, s, additional) : mediaItem(path, s, additional);
    }

    JsonObject permission(Caller s) {
        JsonObject p = new JsonObject();
        p.addProperty("browse", true);
        p.addProperty("upload", s.loggedIn());
        p.addProperty("manage", s.admin());
        return p;
    }

    JsonObject albumItem(String path, Caller s, Set<String> additional) {
        JsonObject item = new JsonObject();
        item.addProperty("id", albumId(path));
        item.addProperty("type", "album");
        String cover = lockedBy(path, s) == null ? cover(path, s) : null;
        item.addProperty("thumbnail_status", cover != null ? "small,large" : "default");
        JsonObject info = new JsonObject();
        info.addProperty("name", name(path));
        info.addProperty("title", title(path));
        info.addProperty("description", description(path));
        info.addProperty("sharepath", path);
        info.addProperty("type", albumType(path));
        item.add("info", info);
        if (!additional.isEmpty()) {
            JsonObject add = new JsonObject();
            if (additional.contains("album_permission")) add.add("album_permission", permission(s));
            if (additional.contains("thumb_size")) add.add("thumb_size", thumbSize(cover, cover == null ? "" : Integer.toHexString(cover.hashCode())));
            if (additional.contains("file_location")) add.addProperty("file_location", path);
            if (additional.contains("album_createdate")) add.addProperty("album_createdate", created(path) / 1000);
            item.add("additional", add);
        }
        return item;
    }

    JsonObject mediaItem(String path, Caller s, Set<String> additional) {
        File f = file(path);
        String type = mediaType(name(path));
        boolean video = "video".equals(type);
        int[] size = video ? null : imageSize(f);
        StubData.Meta m = ExifGps.withGps(mData.meta(path, false), f);
        JsonObject item = new JsonObject();
        item.addProperty("id", mediaId(path));
        item.addProperty("type", type);
        // A file that can't be decoded has no thumbnail: "broken" keeps the app from asking for it.
        item.addProperty("thumbnail_status", size != null || video ? "small,large" : "broken");
        String shareId = mData.single_shares.get(path);
        if (shareId != null) item.addProperty("public_share_url", s.shareUrl(shareId));
        JsonObject info = new JsonObject();
        info.addProperty("name", name(path));
        info.addProperty("title", title(path));
        info.addProperty("description", description(path));
        info.addProperty("resolutionx", size != null ? size[0] : 0);
        info.addProperty("resolutiony", size != null ? size[1] : 0);
        info.addProperty("size", f.length());
        info.addProperty("rating", rating(path));
        Exif exif = video ? null : exif(f);
        info.addProperty("takendate", date(taken(path)));
        info.addProperty("createdate", date(created(path)));
        if (video) {
            info.addProperty("duration", String.valueOf(videoSeconds(f)));
            if (hasGps(path)) info.add("gps", gps(m));
        }
        item.add("info", info);
        if (!additional.isEmpty()) {
            JsonObject add = new JsonObject();
            if (additional.contains("thumb_size")) add.add("thumb_size", thumbSize(size != null || video ? path : null, ""));
            if (additional.contains("photo_exif")) {
                JsonObject photoExif = new JsonObject();
                photoExif.addProperty("takendate", date(taken(path)));
                photoExif.addProperty("camera", exif == null ? "" : exif.camera);
                photoExif.addProperty("camera_model", exif == null ? "" : exif.model);
                photoExif.addProperty("exposure", exif == null ? "" : exif.exposure);
                photoExif.addProperty("aperture", exif == null ? "" : exif.aperture);
                photoExif.addProperty("iso", exif == null ? "" : exif.iso);
                if (hasGps(path)) photoExif.add("gps", gps(m));
                add.add("photo_exif", photoExif);
            }
            if (additional.contains("file_location")) add.addProperty("file_location", path);
            if (video) {
                // The app needs both of these whenever "additional" is there.
                JsonObject codec = new JsonObject();
                codec.addProperty("container", ext(name(path)));
                codec.addProperty("video_bitrate", bitrate(f));
                codec.addProperty("resolutionx", 0);
                codec.addProperty("resolutiony", 0);
                add.add("video_codec", codec);
                JsonArray qualities = new JsonArray();
                for (File q : qualities(path)) {
                    JsonObject quality = new JsonObject();
                    quality.addProperty("id", baseName(q.getName()));
                    quality.addProperty("container", ext(q.getName()));
                    quality.addProperty("video_bitrate", bitrate(q));
                    qualities.add(quality);
                }
                add.add("video_quality", qualities);
            }
            item.add("additional", add);
        }
        return item;
    }

    static JsonObject gps(StubData.Meta m) {
        JsonObject gps = new JsonObject();
        gps.addProperty("lat", m.lat);
        gps.addProperty("lng", m.lng);
        return gps;
    }

    /** Sizes and mtime of the thumbnails made from an image or a video path (null: none). */
    JsonObject thumbSize(String imagePath, String sig) {
        JsonObject ts = new JsonObject();
        ts.addProperty("sig", sig);
        int[] size = imagePath == null ? null : isVideo(imagePath) ? VIDEO_FRAME : imageSize(file(imagePath));
        if (size != null) {
            String mtime = String.valueOf(file(imagePath).lastModified() / 1000);
            ts.add("small", thumbDims(size, THUMB_SMALL, mtime));
            ts.add("large", thumbDims(size, THUMB_LARGE, mtime));
        }
        return ts;
    }

    private static JsonObject thumbDims(int[] size, int max, String mtime) {
        double scale = Math.min(1.0, (double) max / Math.max(size[0], size[1]));
        JsonObject t = new JsonObject();
        t.addProperty("resolutionx", Math.max(1, (int) Math.round(size[0] * scale)));
        t.addProperty("resolutioy", Math.max(1, (int) Math.round(size[1] * scale)));
        t.addProperty("mtime", mtime);
        return t;
    }

    // ---- covers and thumbnails ----

    boolean isVideo(String path) {
        return path != null && file(path).isFile() && "video".equals(mediaType(name(path)));
    }

    boolean isImage(String path) {
        return path != null && file(path).isFile() && "photo".equals(mediaType(name(path))) && imageSize(file(path)) != null;
    }

    /** The album's cover photo: the one set, else the first photo in it or below it. */
    String cover(String albumPath, Caller s) {
        StubData.Meta m = mData.meta(albumPath, false);
        if (m != null && isImage(m.cover)) return m.cover;
        for (String path : children(albumPath, s, false, true, false)) if (isImage(path)) return path;
        for (String path : children(albumPath, s, true, false, false)) {
            if (lockedBy(path, s) != null) continue;
            String cover = cover(path, s);
            if (cover != null) return cover;
        }
        return null;
    }

    int[] imageSize(File f) {
        String key = f.getPath() + "|" + f.lastModified() + "|" + f.length();
        int[] size = mSizes.get(key);
        if (size != null) return size[0] > 0 ? size : null;
        size = new int[]{0, 0};
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers != null && readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    size = new int[]{reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException | RuntimeException e) {
            size = new int[]{0, 0};
        }
        mSizes.put(key, size);
        return size[0] > 0 ? size : null;
    }

    /** A JPEG of the image (a video: a plain frame drawn here) scaled so its longer side is at most max, or null. */
    byte[] thumbnail(File f, int max) throws IOException {
        String key = f.getPath() + "|" + f.lastModified() + "|" + f.length() + "|" + max;
        byte[] bytes = mThumbs.get(key);
        if (bytes != null) return bytes;
        BufferedImage src = "video".equals(mediaType(f.getName())) ? videoFrame() : ImageIO.read(f);
        if (src == null) return null;
        double scale = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(dst, "jpg", out);
        bytes = out.toByteArray();
        mThumbs.put(key, bytes);
        return bytes;
    }

    /** A video's thumbnail picture: a dark frame with a light play triangle. */
    private static BufferedImage videoFrame() {
        int w = VIDEO_FRAME[0];
        int h = VIDEO_FRAME[1];
        BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(0x37474F));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xECEFF1));
        g.fillPolygon(new int[]{w * 2 / 5, w * 2 / 5, w * 3 / 5}, new int[]{h / 3, h * 2 / 3, h / 2}, 3);
        g.dispose();
        return frame;
    }

    /**
     * A video's other qualities (conversions made beforehand): the files in FOLDER/.quality/NAME/,
     * each named after its quality id. None: an empty list.
     */
    List<File> qualities(String videoPath) {
        File[] files = new File(file(parent(videoPath)), ".quality/" + name(videoPath)).listFiles(File::isFile);
        List<File> result = new ArrayList<>(files == null ? List.of() : List.of(files));
        result.sort(Comparator.comparing(File::getName));
        return result;
    }

    /** Bits a second, from the size and the length of the video; 0 when its length is unknown. */
    static long bitrate(File video) {
        long seconds = videoSeconds(video);
        return seconds > 0 ? video.length() * 8 / seconds : 0;
    }

    /** Seconds, from the mvhd box of an MP4/MOV file; 0 when it has none. */
    static long videoSeconds(File f) {
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            return mvhdSeconds(raf, 0, raf.length());
        } catch (IOException e) {
            return 0;
        }
    }

    private static long mvhdSeconds(RandomAccessFile raf, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            raf.seek(pos);
            long size = raf.readInt() & 0xffffffffL;
            int type = raf.readInt();
            long header = 8;
            if (size == 1) {
                size = raf.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) return 0;
            if (type == 0x6d6f6f76) { // moov
                return mvhdSeconds(raf, pos + header, pos + size);
            }
            if (type == 0x6d766864) { // mvhd
                int version = raf.readUnsignedByte();
                raf.skipBytes(3);
                long timescale;
                long duration;
                if (version == 1) {
                    raf.skipBytes(16);
                    timescale = raf.readInt() & 0xffffffffL;
                    duration = raf.readLong();
                } else {
                    raf.skipBytes(8);
                    timescale = raf.readInt() & 0xffffffffL;
                    duration = raf.readInt() & 0xffffffffL;
                }
                return timescale > 0 ? duration / timescale : 0;
            }
            pos += size;
        }
        return 0;
    }

    /** What a photo's EXIF tells: camera make and model, exposure, aperture, ISO and when it was taken. */
    static final class Exif {
        String camera = "";
        String model = "";
        String exposure = "";
        String aperture = "";
        String iso = "";
        /** Milliseconds, 0 when the EXIF has no date. */
        long taken;
    }

    /** The EXIF of an image file (empty fields where it has none), read by metadata-extractor. */
    Exif exif(File f) {
        String key = f.getPath() + "|" + f.lastModified() + "|" + f.length();
        Exif exif = mExifs.get(key);
        if (exif != null) return exif;
        exif = new Exif();
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(f);
            ExifIFD0Directory ifd0 = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            if (ifd0 != null) {
                exif.camera = orEmpty(ifd0.getString(ExifIFD0Directory.TAG_MAKE));
                exif.model = orEmpty(ifd0.getString(ExifIFD0Directory.TAG_MODEL));
            }
            ExifSubIFDDirectory sub = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            if (sub != null) {
                ExifSubIFDDescriptor descriptor = new ExifSubIFDDescriptor(sub);
                exif.exposure = orEmpty(descriptor.getExposureTimeDescription());
                exif.aperture = orEmpty(descriptor.getFNumberDescription());
                exif.iso = orEmpty(sub.getString(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT));
                String taken = sub.getString(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);
                if (taken != null) {
                    Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(taken.trim());
                    exif.taken = date.getTime();
                }
            }
        } catch (ImageProcessingException | IOException | ParseException | RuntimeException e) {
            // no EXIF, or none that can be read: the fields stay empty
        }
        mExifs.put(key, exif);
        return exif;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    /** When a photo was taken: its EXIF date, else the file's time. */
    long taken(String path) {
        File f = file(path);
        long exif = "photo".equals(mediaType(name(path))) ? exif(f).taken : 0;
        return exif != 0 ? exif : f.lastModified();
    }

    // ---- changes on disk ----

    /** A name not yet taken in the folder: "name.ext", else "name_1.ext", "name_2.ext", ... */
    String freeName(String folder, String name) {
        if (!file(join(folder, name)).exists()) return name;
        String base = baseName(name);
        String ext = name.substring(base.length());
        for (int i = 1; ; i++) {
            String candidate = base + "_" + i + ext;
            if (!file(join(folder, candidate)).exists()) return candidate;
        }
    }

    /** Moves a file or folder; a folder onto an existing one is merged, files overwritten. */
    void move(String from, String to) throws IOException {
        File src = file(from);
        File dst = file(to);
        if (src.isDirectory() && dst.isDirectory()) {
            for (String name : src.list()) move(join(from, name), join(to, name));
            Files.delete(src.toPath());
        } else {
            Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        mData.moved(from, to);
    }

    void copy(String from, String to) throws IOException {
        Files.copy(file(from).toPath(), file(to).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        StubData.Meta m = mData.meta(from, false);
        if (m != null) {
            StubData.Meta c = mData.meta(to, true);
            c.title = m.title;
            c.description = m.description;
            c.rating = m.rating;
            c.lat = m.lat;
            c.lng = m.lng;
        }
    }

    void remove(String path) throws IOException {
        delete(file(path));
        mData.removed(path);
    }

    private static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        Files.deleteIfExists(f.toPath());
    }

    private static final class LruMap<K, V> extends LinkedHashMap<K, V> {
        private static final long serialVersionUID = 1L;
        private final int mMax;

        LruMap(int max) {
            super(16, 0.75f, true);
            mMax = max;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > mMax;
        }
    }
}
