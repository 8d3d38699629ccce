/*
 * Declares one constant holding a custom permission name string.
 */
package com.beldebex.yieryipei;

public final class Manifest {
    public static final class permission {
        public static final String bridge =
                "cn.jallevia.app.ai.andpermission.bridge";
    }
}
