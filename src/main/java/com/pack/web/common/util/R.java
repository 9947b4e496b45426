package com.pack.web.common.util;

public final class R {
    public static final class id {

        public static final int common_status_bar_view = 0x7f080030;

        public static final int common_fake_status_bar_view = 0x7f08002f;

        public static final int common_translucent_view = 0x7f080031;
    }

    public static final class color {

        public static final int default_status_bar_color = 0x7f050035;
    }
}
