/*
 * Inherits PlainPageActivity unchanged and lists its launch extras line by line.
 */
package com.caldanor.nmg.ui.activity;

public class CheckAuthenticationActivity extends PlainPageActivity {
}
