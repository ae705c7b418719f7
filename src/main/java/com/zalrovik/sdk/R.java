package com.zalrovik.sdk;

public final class R {

    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static int dialog_custom = 0x7f0b0026;
        public static int activity_login = 0x7f0b001c;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int rounded_background = 0x7f07008b;
        public static int rounded_textview = 0x7f07008c;
    }

    public static final class id {
        private id() {
        }

        public static int dialog_title = 0x7f08006e;
        public static int dialog_message = 0x7f08006d;
        public static int positive_button = 0x7f08009e;
        public static int login_webview = 0x7f08008d;
    }

    public static final class style {
        private style() {
        }

        public static int CustomDialogTheme = 0x7f0f00a5;
        public static int dialog = 0x7f0f0170;
    }

    public static final class string {
        private string() {
        }

        public static int dialog_confirm = 0x7f0e0049;
        public static int dialog_message = 0x7f0e004a;
        public static int dialog_title = 0x7f0e004b;
        public static int tocat_pay_tip = 0x7f0e005f;
        public static int game_network_failure = 0x7f0e0052;
        public static int text_kind_tips = 0x7f0e005c;
        public static int text_cancel = 0x7f0e005b;
        public static int text_sure = 0x7f0e005e;
        public static int text_network_failure = 0x7f0e005d;
        public static int app_id = 0x7f0e001c;
    }
}
