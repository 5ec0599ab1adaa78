/*
 * Holds the MIPUSH_RECEIVE permission name as a compile-time string constant.
 */
package cn.briritor.pr.platerecognization;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "cn.briritor.pr.platerecognization.permission.MIPUSH_RECEIVE";
    }
}
