package fr.velvonia.game.motus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
