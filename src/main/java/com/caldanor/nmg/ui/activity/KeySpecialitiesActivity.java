/*
 * Adds nothing to PlainPageActivity and lists its extras as text.
 */
package com.caldanor.nmg.ui.activity;

public class KeySpecialitiesActivity extends PlainPageActivity {
}
