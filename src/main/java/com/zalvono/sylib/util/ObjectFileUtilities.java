/*
 * Saves objects to JSON files and loads them back with Gson, which by default is built through
 * gson-fire with RFC 3339 date serialization. Each public overload turns its builder into the next
 * level (GsonFireBuilder, then GsonBuilder, then Gson), and the private Gson-level methods do the
 * I/O. Saving goes through a temp-prefixed sibling file, and loading deletes that file if it finds
 * one.
 */
package com.zalvono.sylib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.gsonfire.DateSerializationPolicy;
import io.gsonfire.GsonFireBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class ObjectFileUtilities {

    /**
     * Returns a new builder on each call, so callers can add their own settings before passing it
     * to an overload.
     */
    public static GsonFireBuilder getBaseGsonFireBuilder() {
        final GsonFireBuilder builder = new GsonFireBuilder();
        builder.dateSerializationPolicy(DateSerializationPolicy.rfc3339Date);
        return builder;
    }

    /**
     * classType is handed to toJson as the declared type, so source is serialized as that type.
     */
    public static <T> void saveObjectToJsonFile(File target, Object source, Class<T> classType) {
        saveObjectToJsonFile(getBaseGsonFireBuilder(), target, source, classType);
    }

    public static <T> void saveObjectToJsonFile(GsonFireBuilder builder, File target, Object source, Class<T> classType) {
        final GsonBuilder gsonBuilder = builder.createGsonBuilder();
        saveObjectToJsonFile(gsonBuilder, target, source, classType);
    }

    public static <T> void saveObjectToJsonFile(GsonBuilder builder, File target, Object source, Class<T> classType) {
        Gson gson = builder.create();
        saveObjectToJsonFile(gson, target, source, classType);
    }

    /**
     * Writes to temp-<name> first and renames it over the target, so a half-written file never
     * replaces the old one. The rename is skipped when writing failed, and its result is ignored.
     */
    private static <T> void saveObjectToJsonFile(Gson gson, File target, Object source, Class<T> classType) {
        File tmpFile = getTempFile(target);
        FileWriter writer = null;
        try {
            writer = new FileWriter(tmpFile);
            gson.toJson(source, classType, writer);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The partial temp file stays on disk until the next load of this target deletes it.
            return;
        } finally {
            IOUtils.closeSilently(writer);
        }
        tmpFile.renameTo(target);
    }

    /**
     * Returns null when the file is missing, unreadable, empty or not valid JSON for classType;
     * errors are only logged.
     */
    public static <T> T loadObjectByJsonFile(File target, Class<T> classType) {
        return loadObjectByJsonFile(getBaseGsonFireBuilder(), target, classType);
    }

    public static <T> T loadObjectByJsonFile(GsonFireBuilder gsonFireBuilder, File target, Class<T> classType) {
        final GsonBuilder gsonBuilder = gsonFireBuilder.createGsonBuilder();
        return loadObjectByJsonFile(gsonBuilder, target, classType);
    }

    public static <T> T loadObjectByJsonFile(GsonBuilder gsonBuilder, File target, Class<T> classType) {
        Gson gson = gsonBuilder.create();
        return loadObjectByJsonFile(gson, target, classType);
    }

    private static <T> T loadObjectByJsonFile(Gson gson, File target, Class<T> classType) {
        // A missing target returns null without touching any temp file.
        if (!target.exists()) {
            return null;
        }
        T result = null;
        InputStreamReader reader = null;
        try {
            // Reads with the platform default charset, the same one FileWriter uses when saving.
            reader = new InputStreamReader(new FileInputStream(target));
            result = gson.fromJson(reader, classType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeSilently(reader);
            // A leftover temp-<name> from an interrupted or failed save is removed after every
            // load that finds the target, whether or not parsing succeeded.
            File tmpFile = getTempFile(target);
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        return result;
    }

    /**
     * Same folder as target, e.g. data/state.json maps to data/temp-state.json.
     */
    private static File getTempFile(File target) {
        return new File(target.getParentFile(), "temp-" + target.getName());
    }

}
