/*
 * Picks a file name that no existing file in a folder uses, by inserting a counter before the
 * extension. The index starts at 0, where the name comes back unchanged, and next raises it by
 * one. determineUniqueFile calls next until the built name is free, and the index persists between
 * calls.
 */
package com.zalvono.sylib.util;

import java.io.File;

public class UniqueFileNameGenerator {
    private static final String DEFAULT_FILE_PATTERN = "%s-%d";

    private final File mTargetFolder;
    private final String mTargetFileName;
    private final boolean mWithDot;
    private final String mMainName;
    private final String mExtName;
    private String mPattern = "%s-%d";
    private int mIndex = 0;

    public UniqueFileNameGenerator(File targetFolder, String targetFileName) {
        this(targetFolder, targetFileName, UniqueFileNameGenerator.DEFAULT_FILE_PATTERN);
    }

    /**
     * Splits at the last dot: a.tar.gz gives main name a.tar and extension gz; a name without a
     * dot gets an empty extension.
     */
    public UniqueFileNameGenerator(File targetFolder, String targetFileName, String pattern) {
        // The pattern receives the main name as %s and the index as %d, in that order.
        mPattern = pattern;
        mTargetFolder = targetFolder;
        mTargetFileName = targetFileName;
        final int extPos = mTargetFileName.lastIndexOf(".");
        mWithDot = (extPos >= 0);

        if (mWithDot) {
            mMainName = mTargetFileName.substring(0, extPos);
            mExtName = mTargetFileName.substring(extPos + 1);
        } else {
            mMainName = mTargetFileName;
            mExtName = "";
        }
    }

    /**
     * Starts from the current index, so a later call continues past names already tried. E.g. with
     * a.txt and a-1.txt present, it returns a-2.txt and leaves the index at 2.
     */
    public final File determineUniqueFile() {
        String fileName = getName();
        File file = new File(mTargetFolder, fileName);
        while (file.exists()) {
            next();
            fileName = getName();
            file = new File(mTargetFolder, fileName);
        }

        return file;
    }

    public final String getName() {
        if (mIndex == 0) {
            return mTargetFileName;
        }
        // With index 2 and the default pattern, photo.jpg becomes photo-2.jpg and README becomes
        // README-2.
        if (mWithDot) {
            return String.format(mPattern, mMainName, mIndex) + "." + mExtName;
        } else {
            return String.format(mPattern, mTargetFileName, mIndex);
        }
    }

    public final void next() {
        mIndex += 1;
    }
}
