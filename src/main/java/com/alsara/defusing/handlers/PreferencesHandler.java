/*
 * Persists the user id, the resource list, the study list and the study selections in one private
 * SharedPreferences file. Resources are stored as a JSON array through Gson, studies as the raw
 * server text and selections through StringUtils. Each write uses commit, so the value is written
 * before the method returns.
 */
package com.alsara.defusing.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsara.defusing.apputils.ResourceComparator;
import com.alsara.defusing.apputils.StringUtils;
import com.alsara.defusing.model.DefusingResource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PreferencesHandler {

    private static final String MAIN_PREF_FILE = "defusingapp";

    /**
     * Creates and stores an id on the first call, so later calls return the same value.
     */
    public static String getUserId(Context context) {
        String user = getPreferences(context, MAIN_PREF_FILE).getString("userId", "");
        if (user.length() == 0) {
            user = createUserId();
            saveUserId(context, user);
        }
        return user;
    }

    private static void saveUserId(Context context, String user) {
        getEditor(context, MAIN_PREF_FILE).putString("userId", user).commit();
    }

    /**
     * Builds the id from the time in milliseconds, an underscore and a random number from 0 to 999
     * padded to four digits; time 12345 with a random value of 7 gives "12345_0007".
     */
    private static String createUserId() {
        long time = System.currentTimeMillis();
        int rnd = new Random().nextInt(1000);
        return String.format("%d_%04d", time, rnd);
    }

    /**
     * Returns a fresh list sorted by title on every call, so callers that change it must pass it
     * back to saveResources. A missing or empty stored value makes Gson return null, which becomes
     * an empty list.
     */
    public static ArrayList<DefusingResource> getResources(Context context) {
        String cachedList = getPreferences(context, MAIN_PREF_FILE).getString("resourceList", "");
        Gson gson = new Gson();
        Type type = new TypeToken<List<DefusingResource>>(){}.getType();
        ArrayList<DefusingResource> list = gson.fromJson(cachedList, type);
        if (list == null) {
            return new ArrayList<DefusingResource>();
        }
        Collections.sort(list, new ResourceComparator());
        return list;
    }

    /**
     * Replaces the whole stored list with items; entries are written in the order given, but reads
     * sort them again.
     */
    public static void saveResources(Context context, ArrayList<DefusingResource> items) {
        Gson gson = new Gson();
        String cachedList = gson.toJson(items);
        getEditor(context, MAIN_PREF_FILE).putString("resourceList", cachedList).commit();
    }

    public static void saveStudies(Context context, String studies) {
        getEditor(context, MAIN_PREF_FILE).putString("studyList", studies).commit();
    }

    public static String getStudies(Context context) {
        return getPreferences(context, MAIN_PREF_FILE).getString("studyList", "");
    }

    public static void saveSelections(Context context, ArrayList<String> studyCodes) {
        String selections = StringUtils.joinStringArray(studyCodes);
        getEditor(context, MAIN_PREF_FILE).putString("studySelections", selections).commit();
    }

    /**
     * An empty stored value yields an empty list without calling splitString.
     */
    public static ArrayList<String> getSelections(Context context) {
        String selections = getPreferences(context, MAIN_PREF_FILE).getString("studySelections", "");
        if (selections.length() == 0) {
            return new ArrayList<String>();
        }
        return StringUtils.splitString(selections);
    }

    public static SharedPreferences.Editor getEditor(Context context, String keyPref) {
        return context.getSharedPreferences(keyPref, Context.MODE_PRIVATE).edit();
    }

    public static SharedPreferences getPreferences(Context context, String keyPref) {
        return context.getSharedPreferences(keyPref, Context.MODE_PRIVATE);
    }

}
