// Stand-in for React Native's host, whose JavaScript engine and bridge cannot run on a JVM. It
// builds every native module and view manager of the application's packages, records what native
// code sends to JavaScript, and lets a caller play JavaScript's part: call a module's @ReactMethod
// by its JS names with JSON arguments, make a view by its manager's name and set its @ReactProp
// props, and send a view a command. Each outcome is one line of getOutcomes():
// "resolve M.m: <json>", "reject M.m: <code> <message>", "callback M.m[k]: <json array>" and
// "event <name>: <json>".
package com.facebook.react;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final ReactApplicationContext mReactContext;
    private final ThemedReactContext mThemedReactContext;
    private final ViewGroup mRootView;
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private final Map<View, ViewManager> mViews = new HashMap<>();
    private final List<String> mOutcomes = Collections.synchronizedList(new ArrayList<String>());
    private final List<Integer> mEventTargets = Collections.synchronizedList(new ArrayList<Integer>());
    private int mNextViewTag = 2;

    public ReactInstanceManager(Activity activity, ViewGroup rootView, List<ReactPackage> packages) {
        mRootView = rootView;
        mReactContext = new ReactApplicationContext(activity);
        mReactContext.initializeWithInstance(this);
        mReactContext.setCurrentActivity(activity);
        mThemedReactContext = new ThemedReactContext(mReactContext, activity);
        addModule(new UIManagerModule(mReactContext));
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                addModule(module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(mReactContext)) {
                mViewManagers.put(manager.getName(), manager);
            }
        }
    }

    private void addModule(NativeModule module) {
        mModules.put(module.getName(), module);
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mReactContext;
    }

    public Map<String, NativeModule> getNativeModules() {
        return mModules;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    /** What native code sent to JavaScript, and what it gave the calls' promises and callbacks. */
    public List<String> getOutcomes() {
        return mOutcomes;
    }

    /** The views that views' events went to, in the order of those events. */
    public List<Integer> getEventTargets() {
        return mEventTargets;
    }

    /** Records a call that native code makes into JavaScript. */
    public void emit(String eventName, Object data) {
        record("event " + eventName + ": " + json(data));
    }

    private static String json(Object value) {
        Object json = WritableNativeArray.toJSONValue(value);
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    private void record(String outcome) {
        mOutcomes.add(outcome);
    }

    /**
     * Calls moduleName.methodName as JavaScript would. args holds the JSON-valued parameters in
     * order; each Promise or Callback parameter is supplied and records what it is given.
     */
    public void callMethod(String moduleName, String methodName, JSONArray args) throws Exception {
        NativeModule module = mModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                invoke(module, method, jsArguments(moduleName + "." + methodName, method, args));
                return;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
    }

    private Object[] jsArguments(final String label, Method method, JSONArray args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int json = 0;
        int callbacks = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                values[i] = new Promise() {
                    @Override
                    public void resolve(Object value) {
                        record("resolve " + label + ": " + json(value));
                    }

                    @Override
                    public void reject(String code, String message) {
                        record("reject " + label + ": " + code + " " + message);
                    }
                };
            } else if (types[i] == Callback.class) {
                final int k = callbacks++;
                values[i] = new Callback() {
                    @Override
                    public void invoke(Object... arguments) {
                        JSONArray json = new JSONArray();
                        for (Object argument : arguments) {
                            json.put(WritableNativeArray.toJSONValue(argument));
                        }
                        record("callback " + label + "[" + k + "]: " + json);
                    }
                };
            } else {
                values[i] = javaValue(args.opt(json++), types[i]);
            }
        }
        return values;
    }

    /** A JSON value from JavaScript as the Java type of a method's or setter's parameter. */
    private static Object javaValue(Object json, Class<?> type) {
        Object value = WritableNativeArray.fromJSONValue(json);
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == String.class) {
                return String.valueOf(value);
            }
        }
        if (value == null && type == boolean.class) {
            return false;
        }
        return value;
    }

    private static void invoke(Object target, Method method, Object[] values) throws Exception {
        try {
            method.invoke(target, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
        }
    }

    /** Makes a view with the manager called managerName, adds it to the root and sets its props. */
    public View createView(String managerName, JSONObject props) throws Exception {
        ViewManager manager = mViewManagers.get(managerName);
        if (manager == null) {
            throw new IllegalArgumentException("no view manager " + managerName);
        }
        View view = manager.createView(mThemedReactContext);
        view.setId(mNextViewTag++);
        mViews.put(view, manager);
        mRootView.addView(view);
        setProps(view, props);
        return view;
    }

    /** Sets the props, each through the setter that its manager marks with @ReactProp. */
    public void setProps(View view, JSONObject props) throws Exception {
        ViewManager manager = mViews.get(view);
        for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Method setter = null;
            for (Method method : manager.getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(key)) {
                    setter = method;
                }
            }
            if (setter == null) {
                throw new IllegalArgumentException("no prop " + key + " on " + manager.getName());
            }
            invoke(manager, setter, new Object[]{view, javaValue(props.opt(key), setter.getParameterTypes()[1])});
        }
    }

    /** Sends the command called name, with its arguments, to a view that createView made. */
    @SuppressWarnings("unchecked")
    public void sendCommand(View view, String name, JSONArray args) {
        ViewManager manager = mViews.get(view);
        Map<String, Integer> commands = manager.getCommandsMap();
        if (commands == null || !commands.containsKey(name)) {
            throw new IllegalArgumentException("no command " + name + " on " + manager.getName());
        }
        manager.receiveCommand(view, commands.get(name), (WritableNativeArray) WritableNativeArray.fromJSONValue(args));
    }
}
