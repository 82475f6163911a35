/*
 * Holds permission names as string constants in a nested class, so code can refer to each
 * permission without repeating the literal text.
 */
package com.bj.jhwlkj.ytzc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bj.jhwlkj.ytzc.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.bj.jhwlkj.ytzc.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.bj.jhwlkj.ytzc.permission.MIPUSH_RECEIVE";
        public static final String ytzc = "getui.permission.GetuiService.com.bj.jhwlkj.ytzc";
    }
}
