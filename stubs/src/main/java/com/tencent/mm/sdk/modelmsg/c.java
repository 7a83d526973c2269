/* Stand-in for the WeChat SDK (not served), obfuscated SendAuth: the sign-in request and response. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public final class c {

    private c() {
    }

    /** Sign-in request (obfuscated SendAuth.Req). */
    public static class a extends com.tencent.mm.sdk.modelbase.a {
        /** Scope asked for. */
        public String c;
        /** State echoed back by WeChat. */
        public String d;
    }

    /**
     * Sign-in response (obfuscated SendAuth.Resp). WeChat is never there, so a response read from
     * a bundle holds no code and keeps the cancelled error code.
     */
    public static class b extends com.tencent.mm.sdk.modelbase.b {
        /** Authorization code; null here. */
        public String e;

        public b(Bundle bundle) {
        }

        @Override
        public int a() {
            return 1;
        }
    }
}
