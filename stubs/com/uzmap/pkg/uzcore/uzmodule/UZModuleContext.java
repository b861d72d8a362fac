// Stand-in for the APICloud engine's call context (the host program, not served by any registry):
// the JSON parameters of one JavaScript call, and the way back to its callback.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
    private final JSONObject params;

    public UZModuleContext(JSONObject params) {
        this.params = params;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public long optLong(String name) {
        return params.optLong(name);
    }

    /** Hands the result to the JavaScript callback; this stand-in has no page, so it prints it. */
    public void success(JSONObject ret, boolean delete) {
        System.out.println("callback " + ret + (delete ? " (last)" : ""));
    }
}
