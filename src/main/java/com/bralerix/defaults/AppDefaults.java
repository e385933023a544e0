/*
 * Static defaults: a public array of two names and a mapper from message type names to int codes.
 */
package com.bralerix.defaults;

public class AppDefaults {

    /**
     * Public and not final, so any caller can replace the array or change its entries.
     */
    public static String[] names = {"Default", "System"};

    /**
     * Maps a message type name to its int code, -1 when unknown.
     */
    @Deprecated
    public static class MessageTypeMapper {
        public static int getTypeCode(final String type) {
            int code = -1;
            // A switch on a String throws NullPointerException for null; "text" gives 2, and
            // "error" or any unlisted name gives -1.
            switch (type) {
                case "right_picture":
                    code = 1;
                    break;
                case "text":
                    code = 2;
                    break;
                case "three_picture":
                    code = 3;
                    break;
                case "large_picture":
                    code = 4;
                    break;
                case "error":
                default:
                    code = -1;
                    break;
            }
            return code;
        }
    }
}
