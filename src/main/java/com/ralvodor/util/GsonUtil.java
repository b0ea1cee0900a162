/*
 * Wraps one static Gson instance that turns JSON into objects, lists and maps, and objects back
 * into JSON. The two date-format methods replace that shared instance with one built around the
 * given pattern. Every later call through this class, not only the current one, then uses that
 * date handling until another date-format call replaces it. Only fromJson with a Class catches
 * parse failures: it logs, records and reports them and returns null, while the other readers let
 * Gson exceptions reach the caller.
 */
package com.ralvodor.util;

import com.ralvodor.crash.CrashReporter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @desc Gson Util Class
 */
public class GsonUtil {
    /**
     * Created in the static block and reassigned by toJsonWithDateFormat and
     * fromJsonWithDateFormat; nothing sets it back to a plain Gson.
     */
    private static Gson gson = null;

    static {
        // The field is still null when this block runs at class load, so the block always creates
        // the default Gson.
        if (null == gson) {
            gson = new Gson();
        }
    }

    private GsonUtil() {
    }

    /**
     * To get the gson object.
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * To the json string convert to class object.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T t = null;
        try {
            t = gson.fromJson(json, clazz);
        } catch (Exception e) {
            // On failure the raw JSON is logged, written to LogManager with the target class name,
            // and sent to CrashReporter, and then null is returned.
            AppLogger.logVerbose("json解析错误", json, e, new Object[0]);
            LogManager.getInstance().recordError("Class=" + clazz.getName() + " Json解析错误=" + json, "GsonUtil");
            CrashReporter.report(e);
        }
        return t;
    }

    /**
     * To convert class object to json string.
     */
    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * To convert class object to json string when gson is usable.
     */
    public static String toJsonIfReady(Object src) {
        String json = null;
        if (gson != null) {
            json = gson.toJson(src);
        }
        return json;
    }

    /**
     * Converts an object to JSON notation using formatting as specified by
     * dateFormatPattern
     */
    public static String toJsonWithDateFormat(Object src,
                                              final String dateFormatPattern) {
        // Assigns the shared field, so this pattern stays in force for later toJson and fromJson
        // calls. The serializer builds a new SimpleDateFormat for each date, so no formatter
        // instance is shared between calls.
        gson = new GsonBuilder().registerTypeAdapter(Date.class,
                new JsonSerializer<Date>() {
                    @Override
                    public JsonElement serialize(Date src, Type arg1,
                                                 JsonSerializationContext arg2) {
                        SimpleDateFormat format = new SimpleDateFormat(dateFormatPattern);
                        return new JsonPrimitive(format.format(src));
                    }

                }).setDateFormat(dateFormatPattern).create();
        String json = null;
        if (gson != null) {
            json = gson.toJson(src);
        }
        return json;

    }

    /**
     * To the json string convert to type object.
     */
    public static Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * To the json string convert to List.
     */
    public static List<?> listFromJson(String json) {
        List<?> list = null;
        if (gson != null) {
            // A TypeToken of List<?> gives Gson no element type, so elements come back as Gson's
            // default types, such as maps for JSON objects and Double for numbers.
            Type type = new TypeToken<List<?>>() {
            }.getType();
            list = gson.fromJson(json, type);
        }
        return list;

    }

    /**
     * To the json string convert to List.
     */
    public static List<?> listFromJson(String json, Type type) {
        List<?> list = null;
        if (gson != null) {
            list = gson.fromJson(json, type);
        }
        return list;

    }

    /**
     * To the json string convert to Map.
     */
    public static Map<?, ?> mapFromJson(String json) {
        Map<?, ?> map = null;
        if (gson != null) {
            // With no key or value type given, values come back as Gson's default types, for
            // example Double for every number.
            Type type = new TypeToken<Map<?, ?>>() {
            }.getType();
            map = gson.fromJson(json, type);
        }
        return map;
    }

    /**
     * To the json string convert to type object.
     */
    public static Object fromJson2(String json, Class<?> clazz) {
        // Unlike fromJson with a Class, this does not catch, so malformed input throws Gson's
        // parse exception to the caller.
        return gson != null ? gson.fromJson(json, clazz) : null;
    }

    /**
     * Converts Json to an Object of type clazz with dateformatpattern for
     * dates.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonWithDateFormat(String json,
                                               Class<T> clazz,
                                               final String dateFormatPattern) {

        // Replaces the shared instance in the same way toJsonWithDateFormat does; the registered
        // deserializer reads Date fields with the given pattern.
        gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonDeserializer() {

                    @Override
                    public Object deserialize(JsonElement json,
                                              Type typeOfT,
                                              JsonDeserializationContext context)
                            throws JsonParseException {
                        return deserializeDate(json, typeOfT, context);
                    }

                    public java.util.Date deserializeDate(JsonElement json,
                                                          Type typeOfT,
                                                          JsonDeserializationContext context)
                            throws JsonParseException {
                        SimpleDateFormat format = new SimpleDateFormat(
                                dateFormatPattern);
                        String dateString = json.getAsString();
                        java.util.Date date = null;
                        try {
                            // An unparseable date string is printed and that field is set to null,
                            // instead of failing the whole parse.
                            date = format.parse(dateString);
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                        return date;
                    }
                }).setDateFormat(dateFormatPattern).create();

        if (gson != null) {
            T t = gson.fromJson(json, clazz);
            return t;
        }
        return null;
    }

    public static Object getJsonValue(String jsonString, String tag) {
        Object jsonvalue = null;
        Map<?, ?> jsonmap = mapFromJson(jsonString);
        // Returns null when the parsed map is null or empty. Otherwise it returns the value under
        // the top-level key, or null if the key is absent; for example, "{\"a\":1}" with tag "a"
        // gives 1.0.
        if (jsonmap != null && jsonmap.size() > 0) {
            jsonvalue = jsonmap.get(tag);
        }
        return jsonvalue;
    }

}
