/*
 * Holds the keys and class name the property configurer uses to choose between Apollo and local
 * properties.
 */
package com.tellelio.config.base;

public class Constants {
    public static final String APOLLO = "apollo";
    public static final String PROPERTIES_BASE_PROFILE = "${properties.base.profile}";
    public static final String APOLLO_PROFILES_ACTIVE = "apollo.profiles.active";
    public static final String APOLLO_CONFIG_CLASSNAME = "com.ctrip.framework.apollo.Config";
}
