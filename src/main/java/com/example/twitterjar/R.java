package com.example.twitterjar;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f07000c;
        public static final int activity_vertical_margin=0x7f07000d;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020050;
    }
    public static final class layout {
        public static final int activity_main=0x7f030001;
    }
    public static final class string {
        public static final int action_settings=0x7f05001a;
        public static final int app_name=0x7f050019;
        public static final int hello_world=0x7f05001b;
        public static final int loading=0x7f05001c;
        public static final int gen_auth_request=0x7f05001d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080002;
        public static final int AppTheme=0x7f080003;
    }
}
