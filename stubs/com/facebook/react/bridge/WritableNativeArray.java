// Stand-in for React Native's bridge: an array whose values live in a Java list instead of native
// memory. toString() gives the array as JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    final List<Object> mValues = new ArrayList<>();

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public boolean isNull(int index) {
        return mValues.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mValues.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mValues.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mValues.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) mValues.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        return typeOf(mValues.get(index));
    }

    @Override
    public void pushNull() {
        mValues.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        mValues.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mValues.add(value);
    }

    @Override
    public void pushInt(int value) {
        mValues.add(value);
    }

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }

    @Override
    public void pushArray(WritableArray array) {
        mValues.add(array);
    }

    @Override
    public void pushMap(WritableMap map) {
        mValues.add(map);
    }

    /** The array as JSON, nested maps and arrays included. */
    public JSONArray toJSON() {
        JSONArray json = new JSONArray();
        for (Object value : mValues) {
            json.put(toJSONValue(value));
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        return ReadableType.String;
    }

    /** A bridged value (or any Java value that a module hands over) in its JSON form. */
    public static Object toJSONValue(Object value) {
        // React Native's array has no JSON conversion; this one turns the stub's maps and arrays
        // into JSONObject and JSONArray, keeps numbers and booleans, and gives any other object
        // its String.valueOf text.
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof WritableNativeMap) {
            return ((WritableNativeMap) value).toJSON();
        } else if (value instanceof WritableNativeArray) {
            return ((WritableNativeArray) value).toJSON();
        } else if (value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return String.valueOf(value);
    }

    /** A JSON value from JavaScript as a bridged value: objects become maps, arrays arrays. */
    public static Object fromJSONValue(Object value) {
        // JSON objects and arrays are copied straight into a new map's or array's backing
        // collection, and JSON null comes back as Java null; numbers keep the Number type the
        // parser chose.
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            WritableNativeMap map = new WritableNativeMap();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.mValues.put(key, fromJSONValue(json.opt(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            WritableNativeArray array = new WritableNativeArray();
            for (int i = 0; i < json.length(); i++) {
                array.mValues.add(fromJSONValue(json.opt(i)));
            }
            return array;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
