package com.beldero.hear.lib.plan;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131558429;

        private string() {
        }
    }
}
