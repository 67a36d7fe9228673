package com.teltario.livewallpaper.asusmywater;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
