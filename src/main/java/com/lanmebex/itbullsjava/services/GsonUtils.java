/*
 * Wraps one shared Gson instance in typed helpers for users, questions, app info, system info and
 * results. The writers return Gson's JSON for the object. The readers all go through the private
 * fromJson, which turns parse failures into null, and callers such as SignUpService and
 * TestService check for that null to tell a plain server message apart from real data.
 */
package com.lanmebex.itbullsjava.services;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lanmebex.itbullsjava.models.AppInfoData;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.models.ResultData;
import com.lanmebex.itbullsjava.models.SystemInfoData;
import com.lanmebex.itbullsjava.models.UserData;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Converts the app's models to and from JSON. Reading an empty or invalid string gives null.
 */
public class GsonUtils {
    /**
     * A built Gson is thread-safe, so this one static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static UserData getUserFromJson(String json) {
        return fromJson(json, UserData.class);
    }

    public static String getJsonFromUser(UserData user) {
        return GSON.toJson(user);
    }

    public static List<QuestionData> getQuestionListFromJson(String json) {
        // The anonymous TypeToken subclass keeps the list's element type, which List.class would
        // lose to erasure, so the elements are QuestionData objects and not maps.
        return fromJson(json, new TypeToken<List<QuestionData>>() { }.getType());
    }

    public static String getJsonFromQuestionList(List<QuestionData> questions) {
        return GSON.toJson(questions);
    }

    public static String getJsonFromQuestion(QuestionData question) {
        return GSON.toJson(question);
    }

    public static List<AppInfoData> getListAppsDataFromJson(String json) {
        return fromJson(json, new TypeToken<List<AppInfoData>>() { }.getType());
    }

    public static SystemInfoData getSystemInfoDataFromJson(String json) {
        return fromJson(json, SystemInfoData.class);
    }

    public static String getJsonFromSystemInfoData(SystemInfoData systemInfoData) {
        return GSON.toJson(systemInfoData);
    }

    public static ResultData getResultFromJson(String json) {
        return fromJson(json, ResultData.class);
    }

    public static String getJsonFromResult(ResultData result) {
        return GSON.toJson(result);
    }

    public static List<ResultData> getResultListFromJson(String json) {
        return fromJson(json, new TypeToken<List<ResultData>>() { }.getType());
    }

    /**
     * Being generic in its return type, this one method serves both plain classes and TypeToken
     * types, and the result takes whatever type the caller expects.
     */
    private static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
