/*
 * Adds nothing to PlainPageActivity, so it shows its extras as text.
 */
package com.caldanor.nmg.ui.activity;

public class AuthPassActivity extends PlainPageActivity {
}
