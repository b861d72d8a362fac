// Stand-in for the danmaku renderer's view (DanmakuFlameMaster, not served by any registry):
// a plain View that a layout can inflate; it renders nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library class, it has no prepare, start or show methods.
 */
public class DanmakuView extends View {
    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
