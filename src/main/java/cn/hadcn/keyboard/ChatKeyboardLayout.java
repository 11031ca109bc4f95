/*
 * Loads emoticon sets into the emoticon database and records in shared preferences whether a load
 * got through. For each EmoticonEntity, initEmoticonsDB builds the set's folder uri from its
 * Scheme. It reads that folder's emoticons.txt through EmoticonBase.open and inserts one
 * EmoticonDBHelper row per non-blank line. isEmoticonInitSuccess reads the flag back, so a caller
 * can tell whether a load has already succeeded. The flag is written only after every set has been
 * read.
 */
package cn.hadcn.keyboard;

import android.content.Context;
import android.util.Log;

import cn.hadcn.keyboard.db.EmoticonDBHelper;
import cn.hadcn.keyboard.utils.EmoticonBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The chat keyboard's emoticon setup. Each emoticon set is a folder whose "emoticons.txt" lists one
 * emoticon a line: its tag, then, after a tab, the file of its picture in that folder; a line
 * with a tag only is a text emoticon.
 */
public class ChatKeyboardLayout {

    private static final String TAG = "ChatKeyboardLayout";
    private static final String PREFS = "emoticon_keyboard";
    private static final String INIT_SUCCESS = "init_success";

    /**
     * True only after a run of initEmoticonsDB read every set without an IOException; false on a
     * fresh install.
     */
    public static boolean isEmoticonInitSuccess(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(INIT_SUCCESS, false);
    }

    /**
     * Fills the emoticon database from the given sets. isShowEmoji asks for the built-in emoji
     * set too, which this keyboard does not ship.
     */
    public static void initEmoticonsDB(Context context, boolean isShowEmoji, List<EmoticonEntity> entities) {
        EmoticonDBHelper db = new EmoticonDBHelper(context);
        try {
            for (EmoticonEntity entity : entities) {
                String folder = entity.getScheme().toUri(entity.getPath());
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        EmoticonBase.open(context, folder + "/emoticons.txt"), StandardCharsets.UTF_8));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.trim().isEmpty()) {
                            continue;
                        }
                        // For example, "smile\tsmile.png" gives the tag "smile" and the picture
                        // "<folder>/smile.png". A line without a tab keeps an empty iconUri, which
                        // the popup shows as a text emoticon. Text after a second tab is dropped.
                        String[] parts = line.split("\t");
                        EmoticonDBHelper.Emoticon emoticon = new EmoticonDBHelper.Emoticon();
                        emoticon.content = parts[0];
                        emoticon.iconUri = parts.length > 1 ? folder + "/" + parts[1] : "";
                        emoticon.set = entity.getPath();
                        db.insert(emoticon);
                    }
                } finally {
                    reader.close();
                }
            }
            // Reached only when every set was read. An IOException on any set skips this and
            // leaves the flag false, but rows of the sets read before it stay in the database.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(INIT_SUCCESS, true).commit();
        } catch (IOException e) {
            Log.e(TAG, "emoticon sets not loaded", e);
        } finally {
            // Runs on success and on failure alike, whatever rows were inserted.
            db.close();
        }
    }
}
