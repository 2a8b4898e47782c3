package com.prinetro.qilin;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
