package com.drarinor.paymodule;

import com.cx580.paludina.R;

public final class PayModuleResources {
    private PayModuleResources() {
    }

    // The ids were held as numbers of an older resource table (app_name at 0x7f0d0105); they now
    // name the app's own string resources, since the string type id differs in this build.
    public static final class StringResources {
        public static final int app_name = R.string.app_name;
        public static final int pay_module_net_error = R.string.pay_module_net_error;
        public static final int pay_module_not_install_zfb = R.string.pay_module_not_install_zfb;
        public static final int pay_module_not_pay_channel = R.string.pay_module_not_pay_channel;
        public static final int pay_module_not_pay_type = R.string.pay_module_not_pay_type;
        public static final int pay_module_wait_a_moment = R.string.pay_module_wait_a_moment;

        private StringResources() {
        }
    }
}
