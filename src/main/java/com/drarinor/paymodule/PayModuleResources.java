package com.drarinor.paymodule;

public final class PayModuleResources {
    private PayModuleResources() {
    }

    public static final class StringResources {
        public static final int app_name = 2131558661;
        public static final int pay_module_net_error = 2131559028;
        public static final int pay_module_not_install_zfb = 2131559029;
        public static final int pay_module_not_pay_channel = 2131559030;
        public static final int pay_module_not_pay_type = 2131559031;
        public static final int pay_module_wait_a_moment = 2131559032;

        private StringResources() {
        }
    }
}
