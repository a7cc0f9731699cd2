// SKELETON: placeholder so the tree compiles; the owning helper replaces this file.
package com.galsanix.antilost.activity;

public class ForgetPasswordActivity extends BaseActivity {
}
