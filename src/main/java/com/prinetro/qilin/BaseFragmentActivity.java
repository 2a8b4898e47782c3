package com.prinetro.qilin;

/**
 * Base of the screens that host support fragments (MainActivity). BaseActivity already is a
 * FragmentActivity, so this adds nothing to it.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
