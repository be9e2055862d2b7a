package com.welnotix.sdkpm.androsdk;

public final class BuildConfig {

    public static final boolean enabled = Boolean.parseBoolean("true");
}
