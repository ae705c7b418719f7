package com.zalrovik.sdklun;

public final class R {

    public static final class string {

        public static int facebook_app_id = 0x7f0e004c;
        public static int facebook_client_token = 0x7f0e004d;
        public static int fb_login_protocol_scheme = 0x7f0e0051;

        private string() {
        }
    }


    public static final class xml {

        public static int backup_rules = 0x7f110001;
        public static int data_extraction_rules = 0x7f110003;
        public static int network_security_config = 0x7f110005;

        private xml() {
        }
    }


    private R() {
    }
}
