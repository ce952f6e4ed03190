/*
 * Places one AppWidget_4_2 widget through Robolectric's AppWidgetManager shadow and waits until a
 * quotation for its id is stored. It then prints the stored quotation, the widget's saved configs
 * and the visibility of six views. The server is stopped in finally, so it is released even when a
 * wait or lookup throws.
 */
package examples;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.syronor.melsavan.R;
import com.syronor.melsavan.TestSupport;
import com.syronor.melsavan.widget.AppWidget_4_2;
import com.syronor.melsavan.widget.WidgetUtils;

import example.quotes.QuotationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The widget's start: does the uni-app runtime's part (app info without VIP in its storage, the
 * bundled www files unpacked to the main path), starts the quotation server stand-in, then does the
 * launcher's part (places one widget) and prints what the widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetStartExample {

    @Test
    public void placeWidget() throws Exception {
        Application context = TestSupport.startApp();
        QuotationServer server = QuotationServer.start();
        try {
            ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));
            int id = launcher.createWidget(AppWidget_4_2.class, R.layout.widget_4_2);
            // The stored map is keyed by the widget id as a string. The wait ends as soon as that
            // key exists, whatever its value.
            TestSupport.idleUntil(() -> JSON.parseObject(WidgetUtils.getCurrentQuotationsMap(context)).containsKey(String.valueOf(id)));

            System.out.println("widget " + id + " shows: "
                    + JSON.parseObject(WidgetUtils.getCurrentQuotationsMap(context)).getJSONObject(String.valueOf(id)));
            System.out.println("widget " + id + " configs: " + WidgetUtils.getConfigs(context, id));
            View view = launcher.getViewFor(id);
            // Each view is looked up in the rendered widget by its id, and its visibility is
            // printed as a word.
            System.out.println("views: quotation_content " + shown(view, R.id.quotation_content)
                    + ", quotation_src " + shown(view, R.id.quotation_src)
                    + ", quotation_tips " + shown(view, R.id.quotation_tips)
                    + ", date_box " + shown(view, R.id.date_box)
                    + ", widget_setting " + shown(view, R.id.widget_setting)
                    + ", widget_refresh " + shown(view, R.id.widget_refresh));
        } finally {
            server.stop();
        }
    }

    /**
     * Any visibility other than VISIBLE or INVISIBLE prints as gone, which for a View means GONE.
     */
    private static String shown(View root, int id) {
        int visibility = root.findViewById(id).getVisibility();
        return visibility == View.VISIBLE ? "visible" : visibility == View.INVISIBLE ? "invisible" : "gone";
    }
}
