package com.synotix;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // This must match the name the JavaScript side registers its root component under, or the
        // app cannot start its UI.
        return "SynoTix";
    }
}
