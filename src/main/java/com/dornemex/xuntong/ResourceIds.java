/*
 * Holds integer constants named after string resources, grouped in the nested StringIds class; as
 * static final ints they are copied into calling code at compile time.
 */
package com.dornemex.xuntong;

/**
 * 字符串资源ID
 */

public final class ResourceIds {
    public final static class StringIds{
        public final static int js_bridge_2 = 2131757956;
        public final static int user_status_unactived = 2131759730;
        public final static int app_name = 2131755530;
        public final static int input_params_can_not_regnize = 2131757769;
        public final static int has_no_bridge = 2131757709;
        public final static int no_permission = 2131758842;
        public final static int params_decode_error = 2131758911;
        public final static int return_result_encode_error = 2131759087;
        public final static int ext_339 = 2131756983;
    }
}
