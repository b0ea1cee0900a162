/*
 * Lazily builds one shared Gson that writes null fields, renames camelCase fields to lower case
 * with underscores (requestDate becomes request_date) and handles Date through Gson's
 * DateTypeAdapter.
 */
package com.ralvodor.http.interceptor;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.util.Date;

public class GsonProvider {

    private static Gson gson = null;
    private GsonProvider(){}

    public static Gson getGson(){
        if(gson == null){
            gson = new GsonBuilder()
                    .serializeNulls()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).registerTypeAdapter(Date.class,new DateTypeAdapter())
                    .create();
        }
        return gson;
    }
}
