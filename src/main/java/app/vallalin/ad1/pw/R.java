package app.vallalin.ad1.pw;

public final class R {

    public static final class id {
        public static int webView = 2131230951;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623965;
        public static int com_crashlytics_android_build_id = 2131623966;
        public static int gcm_defaultSenderId = 2131624019;
        public static int google_api_key = 2131624020;
        public static int google_app_id = 2131624021;
        public static int google_crash_reporting_api_key = 2131624022;
        public static int google_storage_bucket = 2131624023;
        public static int project_id = 2131624024;

        private string() {
        }
    }

    private R() {
    }
}
