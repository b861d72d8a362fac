// Stand-in for the APICloud engine's web view (the host program, not served by any registry):
// the page whose JavaScript calls the module.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {
    public UZWebView(Context context) {
        super(context);
    }
}
