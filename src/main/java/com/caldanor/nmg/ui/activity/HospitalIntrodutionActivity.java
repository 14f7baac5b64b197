/*
 * Adds nothing to PlainPageActivity and shows its extras line by line.
 */
package com.caldanor.nmg.ui.activity;

public class HospitalIntrodutionActivity extends PlainPageActivity {
}
