/*
 * Converts an equalizer frequency list to and from JSON text for EqInfoDao's FREQ column using
 * Gson; for example, [31, 62] becomes "[31,62]" and back.
 */
package com.selviro.ggpro.other.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class EqFreqConverter implements PropertyConverter<List<Integer>, String> {

    @Override
    public List<Integer> convertToEntityProperty(String databaseValue) {
        // Null or empty input gives an empty list. EqInfoDao checks for NULL columns before calling
        // this.
        if (databaseValue == null || databaseValue.isEmpty()) {
            return new ArrayList<>();
        }
        TypeToken<List<Integer>> token = new TypeToken<List<Integer>>() {
        };
        return new Gson().fromJson(databaseValue, token.getType());
    }

    @Override
    public String convertToDatabaseValue(List<Integer> entityProperty) {
        // Null and empty lists both become an empty string, which convertToEntityProperty turns
        // back into an empty list, not null.
        if (entityProperty == null || entityProperty.size() == 0) {
            return "";
        } else {
            return new Gson().toJson(entityProperty);
        }
    }
}
