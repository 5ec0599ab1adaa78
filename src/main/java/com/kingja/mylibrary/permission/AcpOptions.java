/*
 * Carries the permission list that Acp.request checks; the Builder collects it, and build() passes
 * it to a new AcpOptions.
 */
package com.kingja.mylibrary.permission;

/**
 * What Acp.request asks for, built with AcpOptions.Builder.
 */
public class AcpOptions {
    private final String[] mPermissions;

    private AcpOptions(Builder builder) {
        this.mPermissions = builder.mPermissions;
    }

    public String[] getPermissions() {
        // Returns a copy, so a caller cannot change the stored array.
        return mPermissions.clone();
    }

    public static class Builder {
        private String[] mPermissions = new String[0];

        /**
         * The permissions to request, such as Manifest.permission.CAMERA.
         */
        public Builder setPermissions(String... permissions) {
            // A null argument means no permissions; copying keeps later changes to the caller's
            // array out of the options.
            this.mPermissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
