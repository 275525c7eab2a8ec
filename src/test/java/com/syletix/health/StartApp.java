/*
 * Reads the step list once, then runs the steps strictly in order against a single App and a
 * single back end, so each step sees the screens and state that earlier steps left behind. The run
 * method dispatches a step on the first key it recognises. Server steps change the back end's
 * version and leave the app untouched. A step that throws prints an error line, and the run
 * carries on with the next step.
 */
package com.syletix.health;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import backend.BackEnd;

/**
 * The app's start: starts the back end's stand-in (serving examples/files), launches MainActivity
 * and plays the JavaScript side with the steps of the JSON file named by -Dcalls, printing one line
 * per outcome. Run with
 * mvn -q test -Dtest=StartApp -Dcalls=examples/start.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without the property the path defaults to examples/start.json, so the test also runs
        // when no -Dcalls is given.
        String calls = System.getProperty("calls", "examples/start.json");
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(calls)), StandardCharsets.UTF_8));
        BackEnd backEnd = BackEnd.start();
        backEnd.serve(new File("examples/files"));
        App app = new App();
        print(app.started);
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            try {
                if (step.has("server")) {
                    JSONObject version = step.getJSONObject("server");
                    // A server step names the version JSON and its apk file; only the back end
                    // changes, and nothing is printed for it.
                    backEnd.setVersion(version, new File(version.getString("apk")));
                } else {
                    print(run(app, step));
                }
            } catch (Exception e) {
                System.out.println("error " + step + ": " + e);
            }
        }
    }

    /**
     * Keys are tested in this fixed order, so a step holding both call and view runs as a call;
     * args and props default to an empty array or object when they are missing.
     */
    private static List<String> run(App app, JSONObject step) throws Exception {
        if (step.has("call")) {
            return app.call(step.getString("call"), step.optJSONArray("args") == null ? "[]" : step.getJSONArray("args").toString());
        } else if (step.has("view")) {
            List<String> lines = app.view(step.getString("view"), step.optJSONObject("props") == null ? "{}" : step.getJSONObject("props").toString());
            // png is optional; when it is given, the shown view is also saved as an image and its
            // name is printed.
            if (step.has("png")) {
                app.png(step.getString("png"));
                System.out.println("view " + step.getString("view") + ": " + step.getString("png"));
            }
            return lines;
        } else if (step.has("command")) {
            return app.command(step.getString("command"), step.optJSONArray("args") == null ? "[]" : step.getJSONArray("args").toString());
        } else if (step.has("wait")) {
            return app.waitFor(step.getLong("wait"));
        } else if (step.has("next")) {
            // Prints the class of the activity that app.next returns, then returns whatever idling
            // produces.
            Activity activity = app.next();
            System.out.println("activity " + activity.getClass().getName());
            return app.idle();
        } else if (step.has("click")) {
            return app.click(step.getString("click"));
        } else if (step.has("item")) {
            return app.item(step.getJSONArray("item").getString(0), step.getJSONArray("item").getInt(1));
        } else if (step.has("constants")) {
            return Collections.singletonList(app.constants(step.getString("constants")));
        } else if (step.has("location")) {
            return app.location(step.getJSONArray("location").getDouble(0), step.getJSONArray("location").getDouble(1));
        } else if (step.has("push")) {
            return app.push(step.getJSONObject("push"));
        } else if (step.has("picture")) {
            // The colour is a hex string, FF4A90D9 by default; parsing it as a long lets values
            // above 7FFFFFFF through, and the cast keeps the low 32 bits, so FF4A90D9 becomes a
            // negative int.
            System.out.println("picture " + app.picture(step.getString("picture"), (int) Long.parseLong(step.optString("color", "FF4A90D9"), 16)));
            return app.idle();
        } else if (step.has("camera")) {
            return app.camera();
        } else if (step.has("gallery")) {
            return app.gallery(step.getInt("gallery"));
        } else if (step.has("rotate")) {
            return app.rotate(step.getInt("rotate"));
        } else if (step.has("back")) {
            return app.back();
        }
        // A step with none of these keys ends here, and the loop reports it as an error line.
        throw new IllegalArgumentException("unknown step");
    }

    private static void print(List<String> lines) {
        for (String line : lines) {
            System.out.println(line);
        }
    }
}
