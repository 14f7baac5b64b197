/*
 * Inherits PlainPageActivity unchanged, so it lists its launch extras.
 */
package com.caldanor.nmg.ui.activity;

public class HospitalPortfolioActivity extends PlainPageActivity {
}
