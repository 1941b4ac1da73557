package com.tencent.bugly.nativecrashreport;

public final class R {
    private R() {
    }

    public static final class string {

        /**
         * The resource identifier for the string "app_name".
         */
        public static final int app_name = 2131558661;

        private string() {
        }
    }
}
