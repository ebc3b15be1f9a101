package com.ixvonex.vaanibridge;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0e001c;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f070072;
        public static int ic_launcher_foreground = 0x7f070073;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
    }
    public static final class style {
        private style() {}
        public static int Theme_VaaniBridge = 0x7f0f010f;
    }
}
