/*
 * Holds three fixed HTML pages that the local Server hands to a web view. The two script pages
 * define a window.sf object whose result show handlers turn their argument into JSON and pass it
 * to android.getInfo, a host object the page expects its embedding web view to provide. Each
 * script page also loads savefrom_response.html into a frame named sf_frame from localhost:8080,
 * the same origin the pages themselves come from. The third page is a bare placeholder.
 */
package com.jalmero.vdpfiles.service;

class MobileScript {

    /**
     * finishRequest and enableElement are empty, so calls to them succeed and do nothing; only the
     * two show handlers pass data on.
     */
    private static final String mMobileScript =
            "<html>\n" +
                    "<head>\n" +
                    "    <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<script type=\"text/javascript\">\n" +
                    "    window.sf = {\n"+
                    "         finishRequest:function(){},\n"+
                    "         enableElement: function(){},\n"+
                    "         audioResult : {\n"+
                    "            show:function(param){android.getInfo(JSON.stringify(param))}\n" +
                    "         },\n"+
                    "         videoResult : {\n"+
                    "            show:function(param){android.getInfo(JSON.stringify(param))}\n" +
                    "         }\n"+
                    "    }\n\n\n" +
                    "</script>\n" +
                    "<div id=\"sf_result\">hi there</div>\n" +
                    "<iframe name=\"sf_frame\" src=\"http://localhost:8080/android_asset/savefrom_response.html\"></iframe>\n" +
                    "</body>\n" +
                    "</html>";

    /**
     * Minimal page with a viewport tag and a title, which Server returns for any path it does not
     * route.
     */
    private static final String mFavicon =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1\"><title>favicon.ico (16\u00d716)</title></head><body></body></html>";

    /**
     * Same as mMobileScript, except each result object also has showRows, which ignores hosting
     * and hands rows to show, so rows reach android.getInfo as JSON.
     */
    private static final String mPlaylistsMobileScript = "<html>\n" +
            "<head>\n" +
            "    <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n" +
            "</head>\n" +
            "<body>\n" +
            "<script type=\"text/javascript\">\n" +
            "window.sf = {\n" +
            "  finishRequest:function(){},\n" +
            "  enableElement: function(){},\n" +
            "  videoResult : {\n" +
            "    showRows: function(rows, hosting) {\n" +
            "      this.show(rows);\n" +
            "    },\n" +
            "    show: function(param){\n" +
            "      android.getInfo(JSON.stringify(param));\n" +
            "    }\n" +
            "  },\n" +
            "  audioResult : {\n" +
            "    showRows: function(rows, hosting) {\n" +
            "      this.show(rows);\n" +
            "    },\n" +
            "    show: function(param){\n" +
            "      android.getInfo(JSON.stringify(param));\n" +
            "    }\n" +
            "  }\n" +
            "};\n" +
            "</script>\n" +
            "<div id=\"sf_result\">hi there</div>\n" +
            "<iframe name=\"sf_frame\" src=\"http://localhost:8080/android_asset/savefrom_response.html\"></iframe>\n" +
            "</body>\n" +
            "</html>";

    static String getMobileScript() {
        return mMobileScript;
    }

    static String getFavicon() {
        return mFavicon;
    }

    /**
     * Server returns this variant for /android_asset/mobile_script.html.
     */
    public static String getPlaylistsMobileScript() {
        return mPlaylistsMobileScript;
    }
}
