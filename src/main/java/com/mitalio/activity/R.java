package com.mitalio.activity;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165196;
        public static final int activity_vertical_margin = 2131165197;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837584;
    }

    public static final class id {
        public static final int action_settings = 2130968734;
    }

    public static final class layout {
        public static final int activity_main = 2130903041;
    }

    public static final class menu {
        public static final int main = 2131427328;
    }

    public static final class string {
        public static final int action_settings = 2131034138;
        public static final int app_name = 2131034137;
        public static final int gen_auth_request = 2131034141;
        public static final int hello_world = 2131034139;
        public static final int loading = 2131034140;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230722;
        public static final int AppTheme = 2131230723;
        public static final int Theme_Transparent = 2131230724;
    }
}
