package ro.valtaria.app;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int activity_main = 2131492895;
        public static int activity_splash = 2131492896;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623937;
        public static int ic_launcher_background = 2131623938;
        public static int ic_launcher_foreground = 2131623939;
        public static int ic_launcher_round = 2131623940;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230892;
        public static int ic_launcher_foreground = 2131230893;
        public static int splash = 2131230980;

        private drawable() {
        }
    }

    public static final class raw {
        public static int splash = 2131755009;

        private raw() {
        }
    }

    public static final class id {
        public static int splash_video = 2131296703;

        private id() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131099762;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131820574;
        public static int title_activity_main = 2131820765;
        public static int google_storage_bucket = 2131820638;
        public static int google_app_id = 2131820636;
        public static int project_id = 2131820756;
        public static int default_web_client_id = 2131820614;
        public static int google_api_key = 2131820635;
        public static int gcm_defaultSenderId = 2131820631;
        public static int google_crash_reporting_api_key = 2131820637;
        public static int package_name = 2131820750;
        public static int custom_url_scheme = 2131820612;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int AppTheme_NoActionBar = 2131886093;
        public static int AppTheme_NoActionBarLaunch = 2131886094;
        public static int SplashVideoTheme = 2131886534;

        private style() {
        }
    }

    public static final class xml {
        public static int config = 2132017152;
        public static int file_paths = 2132017153;

        private xml() {
        }
    }
}
