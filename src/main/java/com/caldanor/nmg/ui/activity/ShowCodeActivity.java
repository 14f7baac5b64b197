package com.caldanor.nmg.ui.activity;

/**
 * The health-code types, sent as openType.
 */
public class ShowCodeActivity {
    public static final int TYPE_CORONA = 1;
    public static final int TYPE_PLAGUE = 2;
}
