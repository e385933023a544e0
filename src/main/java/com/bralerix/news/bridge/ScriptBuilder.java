package com.bralerix.news.bridge;

import org.json.JSONObject;

/**
 * Builds the scripts the news pages are told things with: a call of the page's function of that
 * name, if the page has one, with the arguments as JavaScript values.
 */
public class ScriptBuilder {

    public static String buildScript(String function, Object... args) {
        StringBuilder call = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                call.append(',');
            }
            Object arg = args[i];
            call.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        return "javascript:(function(){if(typeof window." + function + "==='function'){window."
                + function + "(" + call + ");}})();";
    }
}
