/*
 * Holds the package-scoped message permission name as a string constant.
 */
package com.DortaVel.ScopaLaSfida;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.DortaVel.ScopaLaSfida.permission.C2D_MESSAGE";
    }
}
